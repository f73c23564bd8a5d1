/*
 * Event reporting the outcome of sport-count queries by day, week or month.
 */
package com.evrera.e_health.event;

import com.evrera.e_health.entity.SportDataCount;

import java.util.List;

public class SportDataCountEvent {
    /**
     * Each success code is even and its failure code is the next odd number, for example week 4/5.
     */
    public static final int ACTION_QUERY_BY_DAY_SUCCESS = 0;
    public static final int ACTION_QUERY_BY_DAY_FAILED = 1;
    public static final int ACTION_QUERY_BY_MONTH_SUCCESS = 2;
    public static final int ACTION_QUERY_BY_MONTH_FAILED = 3;
    public static final int ACTION_QUERY_BY_WEEK_SUCCESS = 4;
    public static final int ACTION_QUERY_BY_WEEK_FAILED = 5;
    public int action;
    public String message;
    public List<SportDataCount> sportDataCountList;

    /**
     * Used for failures: sportDataCountList stays null.
     */
    public SportDataCountEvent(int action, String message) {
        this.action = action;
        this.message = message;
    }

    /**
     * Sets the list first. Field order has no effect on the result.
     */
    public SportDataCountEvent(int action, String message, List<SportDataCount> sportDataCountList) {
        this.sportDataCountList = sportDataCountList;
        this.action = action;
        this.message = message;
    }
}
