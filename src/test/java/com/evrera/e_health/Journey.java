package com.evrera.e_health;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrera.e_health.biz.DeviceBizImpl;
import com.evrera.e_health.entity.BluetoothInfo;
import com.evrera.e_health.event.UserInfoEvent;
import com.evrera.e_health.host.FakeServer;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.util.BluetoothController;
import com.evrera.e_health.util.BluetoothTmController;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the job tests share: a clean start, a user on the server, the way from the launcher to
 * the hub (as a visitor or logged in), the hub's pages, the scan list and the link to a machine,
 * and the taps and reads on the screens.
 */
public final class Journey {
    public static final String PASSWORD = "secret1";

    private Journey() {
    }

    /**
     * Host.boot() with a new default EventBus and no link controller left from an earlier test in
     * this sandbox.
     */
    public static FakeServer boot() throws Exception {
        freshBus();
        BluetoothController.resetController();
        BluetoothTmController.resetController();
        return Host.boot();
    }

    /**
     * A new default EventBus: the screens of earlier tests in this sandbox are still subscribed to
     * the old one.
     */
    public static void freshBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /**
     * A user (PASSWORD) registered on the server with the given region codes, as another phone
     * would have done; the server's reply.
     */
    public static JsonObject register(FakeServer server, String email, String nickName, String region)
            throws Exception {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", email).addFormDataPart("password", PASSWORD)
                .addFormDataPart("nickName", nickName).addFormDataPart("gender", "f")
                .addFormDataPart("height", "165").addFormDataPart("weight", "55.0")
                .addFormDataPart("birthday", "0").addFormDataPart("region", region).build();
        Request request = new Request.Builder().url(server.getUrl() + "user/register").post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    /**
     * The launcher after its 2 s ring.
     */
    public static Activity splash() throws Exception {
        Activity splash = Host.launch();
        Host.idle(2100);
        return splash;
    }

    /**
     * The launcher, its 2 s ring, then the screen it opens.
     */
    public static Activity start() throws Exception {
        return Host.follow(splash());
    }

    /**
     * From the launcher through the login screen as a visitor: the hub.
     */
    public static Activity visitorHub() throws Exception {
        Activity login = start();
        click(login, R.id.mVisitorButton);
        return Host.follow(login);
    }

    /**
     * Fills the login screen with email and PASSWORD and taps login.
     */
    public static void tapLogIn(Activity login, String email) {
        type(login, R.id.mEmailTextView, email);
        type(login, R.id.mPasswordTextView, PASSWORD);
        click(login, R.id.mLoginButton);
    }

    /**
     * Logs in from the login screen and returns the hub.
     */
    public static Activity logIn(Activity login, String email) throws Exception {
        final Refresh refresh = new Refresh();
        EventBus.getDefault().register(refresh);
        try {
            tapLogIn(login, email);
            Activity hub = next(login);
            // the hub's user-info refresh, so that its answer can't land after a later change
            Host.idleUntil(() -> refresh.answered, 5000);
            return hub;
        } finally {
            EventBus.getDefault().unregister(refresh);
        }
    }

    /**
     * Notes the answer to the hub's user-info refresh.
     */
    public static class Refresh {
        public volatile boolean answered;

        public void onEvent(UserInfoEvent event) {
            answered |= event.action == UserInfoEvent.ACTION_GET_USER_INFO_SUCCESS
                    || event.action == UserInfoEvent.ACTION_GET_USER_INFO_FAILED;
        }
    }

    /**
     * Waits (HTTP answers come in real time) until the screen starts another.
     */
    public static void awaitNext(final Activity from) throws Exception {
        Host.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
    }

    /**
     * Waits until the screen starts another, then opens that one.
     */
    public static Activity next(Activity from) throws Exception {
        awaitNext(from);
        return Host.follow(from);
    }

    /**
     * Taps the hub's page that shows this name.
     */
    public static void tapPage(Activity hub, String name) {
        tapText((ViewGroup) hub.findViewById(R.id.mViewPager), name);
    }

    /**
     * Swipes the hub's pager to this page and taps it.
     */
    public static void tapPage(Activity hub, int position) {
        ((ViewPager) hub.findViewById(R.id.mViewPager)).setCurrentItem(position, false);
        Host.idle(100);
        tapPage(hub, new DeviceBizImpl().getAvailableDeviceList().get(position).getDeviceName());
    }

    /**
     * The names the scan screen lists.
     */
    public static List<String> listed(Activity scan) {
        ListView list = (ListView) scan.findViewById(R.id.mDeviceListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((BluetoothInfo) list.getAdapter().getItem(i)).getDeviceName());
        }
        return names;
    }

    /**
     * Scrolls the scan screen's list to the machine's row and taps it.
     */
    public static void chooseMachine(Activity scan, String machine) {
        ListView list = (ListView) scan.findViewById(R.id.mDeviceListView);
        int row = listed(scan).indexOf(machine);
        assertTrue(machine + " not listed", row >= 0);
        list.setSelection(row);
        Host.idle(100);
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
    }

    /**
     * From the hub's page of this name through the scan screen's row of that machine to the screen
     * the link opens.
     */
    public static Activity connect(Activity hub, String page, String machine) throws Exception {
        tapPage(hub, page);
        return link(hub, machine);
    }

    /**
     * From the scan screen the hub started through the row of that machine to the screen the link
     * opens.
     */
    public static Activity link(Activity hub, String machine) throws Exception {
        Activity scan = Host.follow(hub);
        Host.idle(500);
        chooseMachine(scan, machine);
        Host.idle(3000);
        Activity next = Host.follow(scan);
        assertNotNull("no screen after linking " + machine, next);
        return next;
    }

    /**
     * Taps the row of a list or grid that shows this text.
     */
    public static void tapRow(AdapterView<?> list, String text) {
        View row = childShowing(list, text);
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
        list.performItemClick(row, position, position);
    }

    public static void tapRow(Activity activity, int listId, String text) {
        tapRow((AdapterView<?>) activity.findViewById(listId), text);
    }

    /**
     * Clicks the child of a group that shows this text.
     */
    public static void tapText(ViewGroup group, String text) {
        childShowing(group, text).performClick();
    }

    /**
     * The child of a group that shows this text.
     */
    private static View childShowing(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (shows(group.getChildAt(i), text)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not shown");
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A console frame: 0xf2, the command, the payload's length, the payload and the sum of them all.
     */
    public static byte[] frame(int command, int... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) 0xf2;
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[i + 3] = (byte) payload[i];
        }
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i] & 0xff;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        View view = root.findViewById(id);
        assertTrue(view instanceof TextView);
        return ((TextView) view).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Taps the dialog's positive button and lets the main looper run its click message.
     */
    public static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
    }
}
