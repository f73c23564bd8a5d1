package com.evrera.e_health.result;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrera.e_health.R;
import com.evrera.e_health.event.SportDataCountEvent;
import com.evrera.e_health.event.SportDataEvent;
import com.evrera.e_health.host.FakeServer;
import com.evrera.e_health.host.Host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the result tests share: a clean start with a user on the server, the way from the
 * launcher to the hub, and a record of the sport-data events the app posts.
 */
final class ResultFlow {
    static final String EMAIL = "rita@example.com";
    static final String PASSWORD = "secret1";

    private ResultFlow() {
    }

    /**
     * Host.boot() with a new default EventBus (earlier tests' screens are still subscribed to the
     * old one) and a user registered on the server, as another phone would have done.
     */
    static FakeServer boot() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        FakeServer server = Host.boot();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", EMAIL).addFormDataPart("password", PASSWORD)
                .addFormDataPart("nickName", "Rita").addFormDataPart("gender", "f")
                .addFormDataPart("height", "165").addFormDataPart("weight", "55.0")
                .addFormDataPart("birthday", "0").addFormDataPart("region", "CN,11,8").build();
        Request request = new Request.Builder().url(server.getUrl() + "user/register").post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
        return server;
    }

    /**
     * From the launcher to the hub, logged in as EMAIL.
     */
    static Activity hub() throws Exception {
        Activity splash = Host.launch();
        Host.idle(2100);
        Activity login = Host.follow(splash);
        ((TextView) login.findViewById(R.id.mEmailTextView)).setText(EMAIL);
        ((TextView) login.findViewById(R.id.mPasswordTextView)).setText(PASSWORD);
        login.findViewById(R.id.mLoginButton).performClick();
        return next(login);
    }

    /**
     * Taps the hub's page that shows this device name.
     */
    static void tapDevice(Activity hub, String name) {
        ViewPager pager = (ViewPager) hub.findViewById(R.id.mViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (name.equals(((TextView) page.findViewById(R.id.textView)).getText().toString())) {
                page.performClick();
                return;
            }
        }
        throw new AssertionError(name + " not shown");
    }

    /**
     * Taps the row of a list or grid that shows this text.
     */
    static void tapRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError(text + " not listed");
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
     * Waits until the screen starts another, then opens that one.
     */
    static Activity next(final Activity from) throws Exception {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Host.follow(from);
    }

    /**
     * Runs the clock on in 100 ms steps, giving HTTP answers time to come in real time, until
     * the condition holds; fails after 10 s of real time.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            Thread.sleep(5);
            Host.idle(100);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The number of medals the result screen shows.
     */
    static int medals(Activity result) {
        int[] ids = {R.id.mMedalImageView1, R.id.mMedalImageView2, R.id.mMedalImageView3,
                R.id.mMedalImageView4, R.id.mMedalImageView5, R.id.mMedalImageView6};
        int shown = 0;
        for (int id : ids) {
            shown += result.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    /**
     * Records the sport-data events posted on the default EventBus.
     */
    public static class Events {
        final List<SportDataEvent> data = new ArrayList<>();
        final List<SportDataCountEvent> counts = new ArrayList<>();

        Events() {
            EventBus.getDefault().register(this);
        }

        public void onEventMainThread(SportDataEvent event) {
            data.add(event);
        }

        public void onEventMainThread(SportDataCountEvent event) {
            counts.add(event);
        }
    }
}
