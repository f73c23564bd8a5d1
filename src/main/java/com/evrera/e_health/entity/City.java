/*
 * Gson model for a city, with its code and name read from the JSON keys "Code" and "Name". State
 * holds these as its single city or its list of cities.
 */
package com.evrera.e_health.entity;

import com.google.gson.annotations.SerializedName;

public class City {
    @SerializedName("Code")
    private String Code;
    @SerializedName("Name")
    private String Name;

    public void setCode(String Code) {
        this.Code = Code;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getCode() {
        return Code;
    }

    public String getName() {
        return Name;
    }
}
