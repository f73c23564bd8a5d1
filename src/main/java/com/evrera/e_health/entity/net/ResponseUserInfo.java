package com.evrera.e_health.entity.net;

import com.google.gson.annotations.SerializedName;
import com.evrera.e_health.entity.UserInfo;

/**
 * Reply whose "data" object is the user's profile.
 */
public class ResponseUserInfo extends ResponseEntity {

    @SerializedName("data")
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }
}
