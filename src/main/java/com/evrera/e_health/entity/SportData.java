/*
 * Holds one sports session: ids, calories, heart rate, duration, distance, speed, power, sport
 * type, strokes, start and end times, and readings whose meaning depends on the equipment. Gson
 * maps id from "sid", userId from "uid", startTime from "stime" and endTime from "etime". Under
 * Gson's default naming, the other fields read keys equal to their names, whether or not they are
 * annotated. The class is Serializable, and clone gives a copy that can be changed on its own.
 * Each accessor stores or returns one field with no checks or conversions.
 */
package com.evrera.e_health.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SportData implements Serializable, Cloneable {
    /**
     * Fixed so that data serialized before a compatible change to the fields still deserializes.
     * Changing it makes older serialized data unreadable.
     */
    private static final long serialVersionUID = -5318537235567128692L;

    @SerializedName("sid")
    private String id;//数据id
    @SerializedName("uid")
    private String userId;//用户id
    @SerializedName("calory")
    private int calory;//卡路里
    private int bmp;//心率
    /**
     * timeMinute, timeSecond and sportTime are separate fields and nothing here derives one from
     * another. Whoever sets one must keep the others in step if they are read together.
     */
    private int timeMinute;//运动时间（分钟）
    private int timeSecond;//运动时间（秒）
    @SerializedName("distance")
    private double distance;//运动距离(米)
    @SerializedName("speed")
    private double speed;
    private int watt;//功率
    private int hrc;
    private int etype;//运动类型
    @SerializedName("strokes")
    private int strokes;//挥拍/击球次数
    @SerializedName("stime")
    private long startTime;//运动开始时间
    @SerializedName("etime")
    private long endTime;//运动结束时间
    @SerializedName("sportTime")
    private int sportTime;//运动时间
    /**
     * spm, rpm and level hold different quantities per machine, as their notes list, so a value
     * means something only together with the machine that produced it.
     */
    private int spm;//单车（速度，踏频）半沉浸式单车（计时，踏频）
    private int rpm;//立式单车（分速，转速）坐式单车（卡路里，转速）
    private int level;//立式单车（等级）椭圆机（等级）划船（等级）跑步机(速度)赛艇(桨频)
    private int incline;//倾斜椭圆机
    private int pace;//椭圆机（步长）
    private int paceFrequency;//椭圆机（步频）

    /**
     * super.clone() copies every field as is. All fields are primitives or immutable Strings, so
     * the copy shares no mutable state with the original. The method still declares
     * CloneNotSupportedException, so callers must catch it even though the class implements
     * Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getSpm() {
        return spm;
    }

    public void setSpm(int spm) {
        this.spm = spm;
    }

    public int getSportTime() {
        return sportTime;
    }

    public void setSportTime(int sportTime) {
        this.sportTime = sportTime;
    }

    public int getRpm() {
        return rpm;
    }

    public void setRpm(int rpm) {
        this.rpm = rpm;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getHrc() {
        return hrc;
    }

    public void setHrc(int hrc) {
        this.hrc = hrc;
    }

    public int getWatt() {
        return watt;
    }

    public void setWatt(int watt) {
        this.watt = watt;
    }

    public int getStrokes() {
        return strokes;
    }

    public void setStrokes(int strokes) {
        this.strokes = strokes;
    }

    public int getBmp() {
        return bmp;
    }

    public void setBmp(int bmp) {
        this.bmp = bmp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCalory() {
        return calory;
    }

    public void setCalory(int calory) {
        this.calory = calory;
    }

    public int getTimeMinute() {
        return timeMinute;
    }

    public void setTimeMinute(int timeMinute) {
        this.timeMinute = timeMinute;
    }

    public int getTimeSecond() {
        return timeSecond;
    }

    public void setTimeSecond(int timeSecond) {
        this.timeSecond = timeSecond;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getEtype() {
        return etype;
    }

    public void setEtype(int etype) {
        this.etype = etype;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getIncline() {
        return incline;
    }

    public void setIncline(int incline) {
        this.incline = incline;
    }

    public int getPace() {
        return pace;
    }

    public void setPace(int pace) {
        this.pace = pace;
    }

    public int getPaceFrequency() {
        return paceFrequency;
    }

    public void setPaceFrequency(int paceFrequency) {
        this.paceFrequency = paceFrequency;
    }

    /**
     * Lists every instance field in declaration order and quotes only the two String ids. A null
     * id prints as null inside the quotes.
     */
    @Override
    public String toString() {
        return "SportData{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", calory=" + calory +
                ", bmp=" + bmp +
                ", timeMinute=" + timeMinute +
                ", timeSecond=" + timeSecond +
                ", distance=" + distance +
                ", speed=" + speed +
                ", watt=" + watt +
                ", hrc=" + hrc +
                ", etype=" + etype +
                ", strokes=" + strokes +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", sportTime=" + sportTime +
                ", spm=" + spm +
                ", rpm=" + rpm +
                ", level=" + level +
                ", incline=" + incline +
                ", pace=" + pace +
                ", paceFrequency=" + paceFrequency +
                '}';
    }
}
