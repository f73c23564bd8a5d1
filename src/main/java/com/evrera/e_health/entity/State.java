/*
 * Gson model for a state or province: code and name, plus a single City under "City" and a list
 * under "Citys". Each key is read on its own, so either may be null when its key is absent.
 * CountryRegion holds these, and each State holds its City entries.
 */
package com.evrera.e_health.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class State {
    @SerializedName("Code")
    private String Code;
    @SerializedName("Name")
    private String Name;
    @SerializedName("City")
    private City City;
    @SerializedName("Citys")
    private List<City> Citys;


    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public City getCity() {
        return City;
    }

    public void setCity(City city) {
        City = city;
    }

    public void setCitys(List<City> Citys) {
        this.Citys = Citys;
    }

    public List<City> getCitys() {
        return Citys;
    }
}
