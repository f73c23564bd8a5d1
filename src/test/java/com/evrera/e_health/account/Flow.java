package com.evrera.e_health.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.host.FakeServer;
import com.evrera.e_health.host.Host;
import com.ns.mutiphotochoser.ChoosePhotoActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the account tests share: a clean start, a user already on the server, the way from the
 * launcher to the login screen and to the hub.
 */
final class Flow {
    static final String EMAIL = "ann@example.com";
    static final String PASSWORD = "secret1";

    private Flow() {
    }

    /**
     * Host.boot() with a new default EventBus: the screens of earlier tests in this sandbox are
     * still subscribed to the old one.
     */
    static FakeServer boot() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        return Host.boot();
    }

    /**
     * A user Ann (PASSWORD) registered on the server with the given region codes, as another
     * phone would have done.
     */
    static void registerOnServer(FakeServer server, String email, String region) throws Exception {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", email).addFormDataPart("password", PASSWORD)
                .addFormDataPart("nickName", "Ann").addFormDataPart("gender", "f")
                .addFormDataPart("height", "165").addFormDataPart("weight", "55.0")
                .addFormDataPart("birthday", "0").addFormDataPart("region", region).build();
        Request request = new Request.Builder().url(server.getUrl() + "user/register").post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }

    /**
     * The launcher, its 2 s ring, then the screen it opens.
     */
    static Activity start() throws Exception {
        Activity splash = Host.launch();
        Host.idle(2100);
        return Host.follow(splash);
    }

    /**
     * Waits (HTTP answers come in real time) until the screen starts another, then opens that one.
     */
    static Activity next(final Activity from) throws Exception {
        Host.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
        return Host.follow(from);
    }

    /**
     * Logs in from the login screen with EMAIL and PASSWORD and returns the hub.
     */
    static Activity logIn(Activity login) throws Exception {
        type(login, R.id.mEmailTextView, EMAIL);
        type(login, R.id.mPasswordTextView, PASSWORD);
        click(login, R.id.mLoginButton);
        return next(login);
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
        click(pre, R.id.mContinueButton);
        return next(pre);
    }

    /**
     * Picks China, Shanghai, Pudong in the location dialog and confirms.
     */
    static void chooseLocation(Activity activity) {
        click(activity, R.id.mLocationLayout);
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
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChoosePhotoActivity.class.getName(), activity.getPackageManager()
                .resolveActivity(request, 0).activityInfo.name);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File photo = new File(dir, "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("com.ns.mutiphotochoser.extra.PHOTO_PATHS", paths));
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Taps the dialog's positive button and lets the main looper run its click message.
     */
    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
    }

    /**
     * Taps the row showing this text in a wheel of the location dialog.
     */
    private static void pick(AlertDialog dialog, int wheelId, String name) {
        ViewGroup wheel = (ViewGroup) dialog.findViewById(wheelId);
        for (int i = 0; i < wheel.getChildCount(); i++) {
            View row = wheel.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE && name.equals(text(row, R.id.textView))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
