package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (a service that can't be had here): receives a PendingResult.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
