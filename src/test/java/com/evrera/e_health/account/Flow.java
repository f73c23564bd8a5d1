/*
 * Helpers for steps the account tests repeat: pre-registration up to the profile screen, the
 * three-wheel location dialog and the photo chooser's answer. All of them drive real views through
 * Journey's helpers. The location picked here is stored as "CN,31,15" and shown as China,
 * Shanghai, Pudong. answerPhotoChooser must run after a screen has started the chooser for a
 * result.
 */
package com.evrera.e_health.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.host.Host;
import com.ns.mutiphotochoser.ChoosePhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.evrera.e_health.Journey.click;
import static com.evrera.e_health.Journey.dialog;
import static com.evrera.e_health.Journey.next;
import static com.evrera.e_health.Journey.ok;
import static com.evrera.e_health.Journey.text;
import static com.evrera.e_health.Journey.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the account tests' own: the way through pre-registration, the location dialog and the
 * photo chooser.
 */
final class Flow {
    /**
     * The address the tests register with Journey.register and then log in or pre-register with.
     */
    static final String EMAIL = "ann@example.com";
    /**
     * Uses Journey's password, so Journey and these helpers type the same one.
     */
    static final String PASSWORD = Journey.PASSWORD;

    /**
     * Only static helpers; never instantiated.
     */
    private Flow() {
    }

    /**
     * From the login screen through pre-registration (password PASSWORD) to the profile screen.
     */
    static Activity registerScreen(Activity login, String email) throws Exception {
        click(login, R.id.mRegisterButton);
        Activity pre = Host.follow(login);
        type(pre, R.id.mEmailTextView, email);
        type(pre, R.id.mPasswordTextView, PASSWORD);
        type(pre, R.id.mConfirmPasswordTextView, PASSWORD);
        // Every field passes the pre-registration checks, so continuing opens the profile screen,
        // which next returns.
        click(pre, R.id.mContinueButton);
        return next(pre);
    }

    /**
     * Picks China, Shanghai, Pudong in the location dialog and confirms.
     */
    static void chooseLocation(Activity activity) {
        click(activity, R.id.mLocationLayout);
        // Picks from the top wheel down; pick only taps visible rows, so each wheel is searched
        // after the one above it is set.
        AlertDialog dialog = dialog();
        pick(dialog, R.id.wheelView1, "China");
        pick(dialog, R.id.wheelView2, "Shanghai");
        pick(dialog, R.id.wheelView3, "Pudong");
        ok(dialog);
    }

    /**
     * Answers the photo chooser the screen started with a 1600x1200 picture from Pictures.
     */
    static void answerPhotoChooser(Activity activity) throws Exception {
        // Takes the intent the screen started for a result; fails if none was started.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The request must resolve to the library's ChoosePhotoActivity.
        assertEquals(ChoosePhotoActivity.class.getName(), activity.getPackageManager()
                .resolveActivity(request, 0).activityInfo.name);
        // The picture is written as a real PNG in public Pictures, so the screen can load it from
        // the returned path.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File photo = new File(dir, "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        // Replies RESULT_OK with a one-entry path list under the chooser's extra key.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("com.ns.mutiphotochoser.extra.PHOTO_PATHS", paths));
    }

    /**
     * Taps the row showing this text in a wheel of the location dialog.
     */
    private static void pick(AlertDialog dialog, int wheelId, String name) {
        // Scans the wheel's current child rows, comparing the text of each visible row's textView.
        ViewGroup wheel = (ViewGroup) dialog.findViewById(wheelId);
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View row = wheel.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE && name.equals(text(row, R.id.textView))) {
                row.performClick();
                return;
            }
        }
        // Fails the test when no visible row shows the name.
        throw new AssertionError(name + " not shown");
    }
}
