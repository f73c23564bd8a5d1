/*
 * Shows short toasts from either a literal string or a string resource id. Both overloads build
 * the toast on the passed context's application context.
 */
package com.evrera.e_health.otaUpdate.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtil {
    private static View view;

    public static void toast(Context context, String info) {
        Toast toast = Toast.makeText(context.getApplicationContext(), info, Toast.LENGTH_SHORT);

        toast.show();
    }

    public static void toast(Context context, int res) {
        Toast toast = Toast.makeText(context.getApplicationContext(), res, Toast.LENGTH_SHORT);

        toast.show();
    }
}
