/*
 * Serializable set of workout goals: time, distance, heart rate (hrc), calories and power (watt).
 * All are ints with plain getters and setters and no Gson mapping. time is set to 0 explicitly,
 * the same value the other fields get by default, so any goal that is never set reads as zero.
 */
package com.evrera.e_health.entity;

import java.io.Serializable;

public class SportTarget implements Serializable {

    private static final long serialVersionUID = -760788321602935874L;
    private int time = 0;
    private int distance;
    private int hrc;
    private int calories;
    private int watt;

    public int getWatt() {
        return watt;
    }

    public void setWatt(int watt) {
        this.watt = watt;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getHrc() {
        return hrc;
    }

    public void setHrc(int hrc) {
        this.hrc = hrc;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

}
