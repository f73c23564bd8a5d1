/*
 * Replacement for com.litesuits.bluetooth.exception.BleException (android-lite-bluetoothLE), a
 * library not served by any registry: why a connection or a write failed.
 */
package com.litesuits.bluetooth.exception;

public class BleException extends Exception {

    public BleException(String message) {
        super(message);
    }
}
