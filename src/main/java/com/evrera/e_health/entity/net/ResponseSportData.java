package com.evrera.e_health.entity.net;

import com.google.gson.annotations.SerializedName;
import com.evrera.e_health.entity.SportData;

import java.util.List;

/**
 * Reply whose "data" array holds the workouts asked for.
 */
public class ResponseSportData extends ResponseEntity {

    @SerializedName("data")
    private List<SportData> data;

    public List<SportData> getData() {
        return data;
    }
}
