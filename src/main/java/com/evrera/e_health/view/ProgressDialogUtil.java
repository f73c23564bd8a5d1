package com.evrera.e_health.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal spinner for the whole app.
 */
public class ProgressDialogUtil {
    private static ProgressDialog sDialog;

    /**
     * Shows the spinner over the given screen, closing one still open elsewhere.
     */
    public static void showProgressDialog(Context context) {
        dismissProgressDialog();
        sDialog = new ProgressDialog(context);
        sDialog.setIndeterminate(true);
        sDialog.setCancelable(false);
        sDialog.show();
    }

    /**
     * Does nothing when no spinner is open.
     */
    public static void dismissProgressDialog() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
    }
}
