package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services (a service that can't be had here): a result still to come.
 * The stand-in services hand it in with setResult, from any thread; it reaches the callback on the
 * main looper.
 */
public class PendingResult<R> {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private R mResult;
    private ResultCallback<? super R> mCallback;

    public void setResultCallback(ResultCallback<? super R> callback) {
        mCallback = callback;
        deliver();
    }

    public void setResult(final R result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mResult = result;
                deliver();
            }
        });
    }

    private void deliver() {
        if (mResult != null && mCallback != null) {
            ResultCallback<? super R> callback = mCallback;
            mCallback = null;
            callback.onResult(mResult);
        }
    }
}
