/*
 * Gson model for a sports summary: distance, gtime, scount, sportTime, calories, speeds, strokes
 * and etype, each read from the JSON key of the same name. It repeats the fields of SportDataCount
 * and adds types, an integer list with no @SerializedName that Gson's default naming reads from a
 * "types" key.
 */
package com.evrera.e_health.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SportAllDataCount {
    /**
     * The counts are ints, so Gson rejects a JSON value with a fractional part rather than
     * truncating it.
     */
    @SerializedName("distance")
    private int distance;
    @SerializedName("gtime")
    private String gtime;
    @SerializedName("scount")
    private int scount;
    @SerializedName("sportTime")
    private int sportTime;
    @SerializedName("calories")
    private int calories;
    @SerializedName("speeds")
    private int speeds;
    @SerializedName("strokes")
    private int strokes;
    @SerializedName("etype")
    private int etype;//运动类型

    /**
     * Starts as an empty list, so getTypes does not return null when nothing was set or the key
     * was missing. getTypes and setTypes hand over the list itself, not a copy.
     */
    private ArrayList<Integer> types = new ArrayList<>();

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setGtime(String gtime) {
        this.gtime = gtime;
    }

    public void setScount(int scount) {
        this.scount = scount;
    }

    public void setSportTime(int sportTime) {
        this.sportTime = sportTime;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setSpeeds(int speeds) {
        this.speeds = speeds;
    }

    public int getDistance() {
        return distance;
    }

    public String getGtime() {
        return gtime;
    }

    public int getScount() {
        return scount;
    }

    public int getSportTime() {
        return sportTime;
    }

    public int getCalories() {
        return calories;
    }

    public int getSpeeds() {
        return speeds;
    }

    public int getStrokes() {
        return strokes;
    }

    public void setStrokes(int strokes) {
        this.strokes = strokes;
    }

    public int getEtype() {
        return etype;
    }

    public void setEtype(int etype) {
        this.etype = etype;
    }

    public ArrayList<Integer> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<Integer> types) {
        this.types = types;
    }
}
