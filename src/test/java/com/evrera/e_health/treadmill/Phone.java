package com.evrera.e_health.treadmill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.host.machines.Machines;
import com.evrera.e_health.host.machines.TreadmillMachine;
import com.evrera.e_health.view.CustomModuleView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.widget.WheelView;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task of screens as a phone keeps it: each screen started is created over the one below,
 * which is paused and stopped (destroyed once it finished itself); CLEAR_TOP brings back the one
 * already open; back resumes the one below.
 */
final class Phone {
    private final List<ActivityController<? extends Activity>> mTask = new ArrayList<>();

    /**
     * Journey.boot(), then frames come on a timer, as a phone's vsync does: else a view animation
     * that never stops (the recovery screen's heart) gets frame after frame without the looper's
     * time ever passing the end of an idle.
     */
    static void boot() throws Exception {
        Journey.boot();
        ShadowChoreographer.setPaused(true);
    }

    /**
     * boot(), then the launcher.
     */
    static Phone start() throws Exception {
        boot();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo.name;
        Phone phone = new Phone();
        phone.mTask.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup());
        return phone;
    }

    /**
     * Lets the given time pass, 10 ms at a time: a long idle of the looper jumps to its end (and
     * runs what fell due on the way late) while a frame is pending, which on these screens is
     * nearly always.
     */
    static void idle(long millis) {
        for (long t = 0; t < millis; t += 10) {
            Host.idle(Math.min(10, millis - t));
        }
    }

    TreadmillMachine machine() {
        return Machines.get(Machines.TREADMILL);
    }

    Activity top() {
        return mTask.get(mTask.size() - 1).get();
    }

    /**
     * From the launcher as a visitor to the treadmill's home, linked with the stand-in treadmill.
     */
    Activity home() throws Exception {
        idle(2100);
        next();
        click(R.id.mVisitorButton);
        Activity hub = next();
        Journey.tapPage(hub, hub.getString(R.string.treadmill));
        Activity scan = next();
        idle(500);
        Journey.chooseMachine(scan, Machines.TREADMILL);
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            idle(100);
        }
        return next();
    }

    /**
     * Opens the screen started last, as the system would, and lets it draw its first frame.
     */
    Activity next() throws Exception {
        Activity next = open();
        idle(20);
        return next;
    }

    private Activity open() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started over " + top().getClass().getSimpleName(), intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = mTask.size() - 1; i >= 0; i--) {
                if (mTask.get(i).get().getClass() == type) {
                    while (mTask.size() > i + 1) {
                        mTask.remove(mTask.size() - 1).pause().stop().destroy();
                    }
                    mTask.get(i).newIntent(intent).restart().resume();
                    return top();
                }
            }
        }
        ActivityController<? extends Activity> below = mTask.get(mTask.size() - 1);
        below.pause();
        mTask.add(Robolectric.buildActivity(type, intent).setup());
        below.stop();
        if (below.get().isFinishing()) {
            below.destroy();
            mTask.remove(below);
        }
        return top();
    }

    /**
     * The top screen destroyed and built again from its saved state, as on rotation (by hand:
     * ActivityController.recreate waits for a frame, which the timed frames don't give it), and
     * its first frame drawn.
     */
    Activity recreate() {
        ActivityController<? extends Activity> old = mTask.remove(mTask.size() - 1);
        Bundle state = new Bundle();
        old.pause().stop().saveInstanceState(state).destroy();
        mTask.add(Robolectric.buildActivity(old.get().getClass(), old.get().getIntent()).setup(state));
        idle(20);
        return top();
    }

    /**
     * The back key on the top screen; when it closes, the one below comes back.
     */
    Activity back() {
        top().onBackPressed();
        return closeFinished();
    }

    /**
     * Closes the top screen if it finished itself and resumes the one below.
     */
    Activity closeFinished() {
        if (top().isFinishing()) {
            ActivityController<? extends Activity> closing = mTask.remove(mTask.size() - 1);
            closing.pause();
            mTask.get(mTask.size() - 1).restart().resume();
            closing.stop().destroy();
        }
        return top();
    }

    void click(int id) {
        View view = top().findViewById(id);
        assertTrue(view.getId() + " disabled", view.isEnabled());
        view.performClick();
    }

    /**
     * Opens an item of the top screen's grid (the home's modules, the sports, the programs).
     */
    Activity open(int name) throws Exception {
        return open(top().getString(name));
    }

    Activity open(String name) throws Exception {
        Journey.tapRow(top(), R.id.mGridView, name);
        return next();
    }

    /**
     * Drags the wheel of the top screen until it shows this digit (index).
     */
    void spin(int id, int index) {
        spin(top().getWindow().getDecorView(), id, index);
    }

    /**
     * The same on a page of the top screen's pager.
     */
    void spin(int page, int id, int index) {
        spin(page(page), id, index);
    }

    View page(int page) {
        return ((ViewGroup) top().findViewById(R.id.mViewPager)).getChildAt(page);
    }

    private static void spin(View root, int id, int index) {
        WheelView wheel = (WheelView) root.findViewById(id);
        float rowHeight = ReflectionHelpers.callInstanceMethod(wheel, "itemHeight");
        float y = wheel.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        y -= (index - wheel.getSelectedIndex()) * rowHeight;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, y, 0));
    }

    int digit(int id) {
        return digit(top().getWindow().getDecorView(), id);
    }

    static int digit(View root, int id) {
        return ((WheelView) root.findViewById(id)).getSelectedIndex();
    }

    /**
     * The dialog now showing that holds this view.
     */
    static Dialog dialog(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Draws bars on the personal program's view as a finger would, touching each at its middle at
     * the height of its value (the view places its bars when it is first drawn).
     */
    static void draw(CustomModuleView view, int[] values) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        float[] x = ReflectionHelpers.getField(view, "barStartX");
        float[] y = ReflectionHelpers.getField(view, "barStartY");
        float width = ReflectionHelpers.getField(view, "perW");
        for (int i = 0; i < values.length; i++) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x[i] + width / 2, y[values[i]], 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x[i] + width / 2, y[values[i]], 0));
        }
    }

    /**
     * The text of a view in the dialog now showing.
     */
    static String shown(int id) {
        return Journey.text(dialog(id).getWindow().getDecorView(), id);
    }

    static void press(int id) {
        View view = dialog(id).findViewById(id);
        assertTrue(view.isEnabled());
        view.performClick();
    }
}
