/*
 * Stand-in for com.umeng.socialize.utils.SocializeUtils of the Umeng share SDK (a social network
 * service that cannot be reached here): showing and closing a dialog only when that changes
 * something.
 */
package com.umeng.socialize.utils;

import android.app.Dialog;

public class SocializeUtils {

    public static void safeShowDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
