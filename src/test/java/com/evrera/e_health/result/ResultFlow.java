package com.evrera.e_health.result;

import android.app.Activity;
import android.view.View;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.event.SportDataCountEvent;
import com.evrera.e_health.event.SportDataEvent;
import com.evrera.e_health.host.FakeServer;
import com.evrera.e_health.host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/**
 * Steps of the result tests' own: a clean start with a user on the server, the clock run until a
 * condition holds, the medals shown, and a record of the sport-data events the app posts.
 */
final class ResultFlow {
    static final String EMAIL = "rita@example.com";
    static final String PASSWORD = Journey.PASSWORD;

    private ResultFlow() {
    }

    /**
     * Journey.boot() and a user Rita registered on the server, as another phone would have done.
     */
    static FakeServer boot() throws Exception {
        FakeServer server = Journey.boot();
        Journey.register(server, EMAIL, "Rita", "CN,11,8");
        return server;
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
