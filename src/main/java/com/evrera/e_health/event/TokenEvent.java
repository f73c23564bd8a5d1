/*
 * Event posted when the server rejects the token, carrying the server's message text.
 */
package com.evrera.e_health.event;

public class TokenEvent {
    public static final int  ACTION_SIGNATURE_VERIFICATION_FAILED=1;
    public int action;
    public String message;
    public TokenEvent(int action,String message){
        this.action = action;
        this.message = message;
    }
}
