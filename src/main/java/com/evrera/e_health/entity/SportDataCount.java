/*
 * Gson model for aggregated sports counts: distance, gtime, scount, sportTime, calories, speeds,
 * strokes and etype, each read from the JSON key of the same name. It has the same fields as
 * SportAllDataCount without the types list. The two share no code, so a field meant for both must
 * be added to each.
 */
package com.evrera.e_health.entity;

import com.google.gson.annotations.SerializedName;

public class SportDataCount {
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
}
