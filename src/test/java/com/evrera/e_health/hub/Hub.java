package com.evrera.e_health.hub;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.biz.DeviceBizImpl;
import com.evrera.e_health.entity.BluetoothInfo;
import com.evrera.e_health.host.FakeServer;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.util.BluetoothController;
import com.evrera.e_health.util.BluetoothTmController;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the hub tests share: a clean start, a user with workouts on the server, the way from the
 * launcher to the hub, the screens opened on the way (destroyed once they finish, as the system
 * does), and the taps on pages and rows.
 */
final class Hub {
    static final String EMAIL = "ann@example.com";
    static final String PASSWORD = "secret1";

    private static final Map<Activity, ActivityController<? extends Activity>> sOpen = new LinkedHashMap<>();

    private Hub() {
    }

    /**
     * Host.boot() with a new default EventBus and no screen or controller left from an earlier
     * test in this sandbox.
     */
    static FakeServer boot() throws Exception {
        sOpen.clear();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        BluetoothController.resetController();
        BluetoothTmController.resetController();
        return Host.boot();
    }

    /**
     * Registers Ann (China, Beijing, Haidian) on the server, as another phone would, and returns
     * her token.
     */
    static String user(FakeServer server) throws Exception {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", EMAIL).addFormDataPart("password", PASSWORD)
                .addFormDataPart("nickName", "Ann").addFormDataPart("gender", "f")
                .addFormDataPart("height", "165").addFormDataPart("weight", "55.0")
                .addFormDataPart("birthday", "0").addFormDataPart("region", "CN,11,8").build();
        JsonObject reply = call(new Request.Builder().url(server.getUrl() + "user/register").post(body));
        return reply.getAsJsonObject("data").get("token").getAsString();
    }

    /**
     * A finished workout uploaded to the server as the report screen sends it (metres, seconds).
     */
    static void workout(FakeServer server, String token, int etype, long start, int meters, int seconds, int kcal)
            throws Exception {
        String json = "{\"etype\":" + etype + ",\"stime\":" + start + ",\"distance\":" + meters
                + ",\"sportTime\":" + seconds + ",\"calory\":" + kcal + "}";
        call(new Request.Builder().url(server.getUrl() + "sport/upload").header("token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)));
    }

    private static JsonObject call(Request.Builder request) throws Exception {
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
            assertEquals(0, reply.get("code").getAsInt());
            return reply;
        }
    }

    /**
     * From the launcher through the login screen to the hub.
     */
    static Activity hub() throws Exception {
        Activity splash = Host.launch();
        Host.idle(2100);
        Activity login = follow(splash);
        ((TextView) login.findViewById(R.id.mEmailTextView)).setText(EMAIL);
        ((TextView) login.findViewById(R.id.mPasswordTextView)).setText(PASSWORD);
        login.findViewById(R.id.mLoginButton).performClick();
        Host.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
        return follow(login);
    }

    /**
     * Opens the screen that from started last, after destroying the screens that finished.
     */
    static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started by " + from.getClass().getSimpleName(), next);
        for (Iterator<Map.Entry<Activity, ActivityController<? extends Activity>>> it = sOpen.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Activity, ActivityController<? extends Activity>> open = it.next();
            if (open.getKey().isFinishing()) {
                open.getValue().pause().stop().destroy();
                it.remove();
            }
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
        sOpen.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * The simple class name of the screen that from started last, which is not opened.
     */
    static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /**
     * Swipes the hub's pager to the page and taps it.
     */
    static void tapPage(Activity hub, int position) {
        ViewPager pager = (ViewPager) hub.findViewById(R.id.mViewPager);
        pager.setCurrentItem(position, false);
        String name = new DeviceBizImpl().getAvailableDeviceList().get(position).getDeviceName();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (name.equals(text(page, R.id.textView))) {
                page.performClick();
                return;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    /**
     * The names the scan screen lists.
     */
    static List<String> listed(Activity scan) {
        ListView list = (ListView) scan.findViewById(R.id.mDeviceListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((BluetoothInfo) list.getAdapter().getItem(i)).getDeviceName());
        }
        return names;
    }

    /**
     * From the hub's page through the scan screen's row of that machine to the screen the link
     * opens.
     */
    static Activity connect(Activity hub, int page, String machine) throws Exception {
        tapPage(hub, page);
        Activity scan = follow(hub);
        Host.idle(100);
        ((ListView) scan.findViewById(R.id.mDeviceListView)).performItemClick(null, listed(scan).indexOf(machine), 0);
        Host.idle(1000);
        return follow(scan);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The drawable names of the images in a row of icons.
     */
    static List<String> icons(View row) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            ImageView icon = (ImageView) ((ViewGroup) row).getChildAt(i);
            names.add(row.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        return names;
    }
}
