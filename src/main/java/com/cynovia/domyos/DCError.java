package com.cynovia.domyos;

/**
 * An error reported by a command or an equipment.
 * Codes: 101 command not available in the equipment's mode, 102 parameter out of range,
 * 103 no expected reply after every retry, 104 write not queued.
 */
public class DCError {

    private final int mCode;
    private final String mMessage;

    public DCError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
