/*
 * Event for querying sport data by date and for uploading it, with an optional result list.
 */
package com.evrera.e_health.event;

import com.evrera.e_health.entity.SportData;

import java.util.List;

public class SportDataEvent {
    public static final int ACTION_QUERY_BY_DATE_SUCCESS = 1;
    public static final int ACTION_QUERY_BY_DATE_FAILED = 2;
    public static final int ACTION_UPLOAD_SPORT_DATA_SUCCESS = 3;
    public static final int ACTION_UPLOAD_SPORT_DATA_FAILED = 4;
    public int action;
    public String message;
    public List<SportData> sportDataList;

    /**
     * sportDataList stays null here, so subscribers must check it before reading it on success
     * actions too.
     */
    public SportDataEvent(int action, String message) {
        this.action = action;
        this.message = message;
    }

    public SportDataEvent(int action, String message, List<SportData> sportDataList) {
        this.action = action;
        this.message = message;
        this.sportDataList = sportDataList;
    }
}
