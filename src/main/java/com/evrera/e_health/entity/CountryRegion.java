/*
 * Gson model for one country or region: code and name, plus a single State under "State" and a
 * list under "States". Each key is read on its own, so either may be null when its key is absent.
 * LocationInfo holds a list of these, and each State holds its cities in turn.
 */
package com.evrera.e_health.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryRegion {
    @SerializedName("Code")
    private String Code;
    @SerializedName("Name")
    private String Name;
    @SerializedName("State")
    private State State;
    @SerializedName("States")
    private List<State> States;

    public List<State> getStates() {
        return States;
    }

    public void setStates(List<State> states) {
        States = states;
    }

    public void setState(State State) {
        this.State = State;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public State getState() {
        return State;
    }

    public String getCode() {
        return Code;
    }

    public String getName() {
        return Name;
    }
}
