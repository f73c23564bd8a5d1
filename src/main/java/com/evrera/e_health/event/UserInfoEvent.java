/*
 * Event reporting the success or failure of register, pre-register, login, logout and user-info
 * fetch or update calls.
 */
package com.evrera.e_health.event;

public class UserInfoEvent {
    /**
     * Codes come in pairs: each odd value is a success and the even value after it is the matching
     * failure, for example login 5/6.
     */
    public static final int ACTION_REGISTER_SUCCESS=1;
    public static final int ACTION_REGISTER_FAILED=2;
    public static final int ACTION_PRE_REGISTER_SUCCESS=3;
    public static final int ACTION_PRE_REGISTER_FAILED=4;
    public static final int ACTION_LOGIN_SUCCESS=5;
    public static final int ACTION_LOGIN_FAILED=6;
    public static final int ACTION_LOGOUT_SUCCESS=7;
    public static final int ACTION_LOGOUT_FAILED=8;
    public static final int ACTION_GET_USER_INFO_SUCCESS=9;
    public static final int ACTION_GET_USER_INFO_FAILED=10;
    public static final int ACTION_MODIFY_USER_INFO_SUCCESS=11;
    public static final int ACTION_MODIFY_USER_INFO_FAILED=12;
    public int action;
    /**
     * Free text shown with the result.
     */
    public String message;
    public UserInfoEvent(int action,String message){
        this.action = action;
        this.message = message;
    }
}
