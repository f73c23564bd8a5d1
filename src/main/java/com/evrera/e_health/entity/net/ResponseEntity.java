package com.evrera.e_health.entity.net;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of every server reply: "code" (Constant.Values.RESPONSE_SUCCESS on success, -1000
 * for an unknown or expired token) and "text", the server's message.
 */
public class ResponseEntity {

    @SerializedName("code")
    private int code;
    @SerializedName("text")
    private String text;

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
