package com.evrera.e_health.hub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrera.e_health.Journey;
import com.evrera.e_health.host.FakeServer;
import com.evrera.e_health.host.Host;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the hub tests' own: a user with workouts on the server, the way from the launcher to
 * the hub with the screens opened on the way (destroyed once they finish, as the system does),
 * and the icons a row shows.
 */
final class Hub {
    static final String EMAIL = "ann@example.com";

    private static final Map<Activity, ActivityController<? extends Activity>> sOpen = new LinkedHashMap<>();

    private Hub() {
    }

    /**
     * Journey.boot() with no screen left open from an earlier test in this sandbox.
     */
    static FakeServer boot() throws Exception {
        sOpen.clear();
        return Journey.boot();
    }

    /**
     * Registers Ann (China, Beijing, Haidian) on the server, as another phone would, and returns
     * her token.
     */
    static String user(FakeServer server) throws Exception {
        JsonObject reply = Journey.register(server, EMAIL, "Ann", "CN,11,8");
        assertEquals(0, reply.get("code").getAsInt());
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

    private static void call(Request.Builder request) throws Exception {
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
            assertEquals(0, reply.get("code").getAsInt());
        }
    }

    /**
     * From the launcher through the login screen to the hub.
     */
    static Activity hub() throws Exception {
        Activity login = follow(Journey.splash());
        Journey.tapLogIn(login, EMAIL);
        Journey.awaitNext(login);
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
     * From the hub's page through the scan screen's row of that machine to the screen the link
     * opens.
     */
    static Activity connect(Activity hub, int page, String machine) throws Exception {
        Journey.tapPage(hub, page);
        Activity scan = follow(hub);
        Host.idle(100);
        Journey.chooseMachine(scan, machine);
        Host.idle(1000);
        return follow(scan);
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
