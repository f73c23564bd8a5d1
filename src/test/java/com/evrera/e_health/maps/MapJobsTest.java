package com.evrera.e_health.maps;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.evrera.e_health.Journey;
import com.evrera.e_health.R;
import com.evrera.e_health.activity.SportResultActivity;
import com.evrera.e_health.activity.modular.BikeBaiduMapActivity;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.fragment.TreadmillMapButtonsFragment;
import com.evrera.e_health.host.FakeServer;
import com.evrera.e_health.host.Host;
import com.evrera.e_health.host.machines.Machines;
import com.evrera.e_health.host.machines.TreadmillMachine;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.evrera.e_health.maps.MapFlow.field;
import static com.evrera.e_health.maps.MapFlow.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J20, J21, J26 and J27: the treadmill's and the bike's map runs, Google and Baidu, from the
 * launcher through the real screens against the server stand-in and the machine stand-ins; then
 * the route rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    private static final double EARTH_RADIUS = 6371009;

    /**
     * The route planned last, in metres: the Google route's length, the Baidu route's legs.
     */
    private double length;
    private double east;
    private double north;
    private com.baidu.mapapi.model.LatLng baiduStart;
    private com.baidu.mapapi.model.LatLng baiduEnd;

    @Test
    public void j20TreadmillGoogleRun() throws Exception {
        googleRun(MapFlow.openMap("Treadmill", Machines.TREADMILL, 0));
    }

    @Test
    public void j26BikeGoogleRide() throws Exception {
        googleRun(MapFlow.openMap("Bike", Machines.BIKE, 0));
    }

    @Test
    public void j21TreadmillBaiduRun() throws Exception {
        baiduRun(MapFlow.openMap("Treadmill", Machines.TREADMILL, 1));
    }

    @Test
    public void j27BikeBaiduRide() throws Exception {
        baiduRun(MapFlow.openMap("Bike", Machines.BIKE, 1));
    }

    /**
     * Directions with no route, then refused, then a refused snap: each closes the spinner with
     * an error, and after Reset the next two presses plan a route.
     */
    @Test
    public void j20TreadmillGoogleNoRouteOrRefused() throws Exception {
        Activity map = MapFlow.openMap("Treadmill", Machines.TREADMILL, 0);
        Host.idle(100);
        View mapView = ((ViewGroup) map.findViewById(R.id.mMapViewFrameLayout)).getChildAt(0);
        FakeServer server = FakeServer.shared();
        for (String refused : new String[]{null, "/maps/directions/json", "/maps/snapToRoads"}) {
            server.noRoute = refused == null;
            server.refused = refused;
            press(mapView, -30, 0, true);
            press(mapView, 30, 0, true);
            Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
            assertEquals(map.getString(R.string.error), Journey.toast());
            map.findViewById(R.id.mResetButton).performClick();
        }
        server.refused = null;
        planGoogle(map, 30);
    }

    /**
     * Cancel on the route dialog clears the route, and the next two presses plan another; once a
     * route is planned a third press plans nothing; Stop before the route's end opens the result
     * with the distance ridden so far.
     */
    @Test
    public void googleRouteCancelThirdPressAndStop() throws Exception {
        Activity map = MapFlow.openMap("Bike", Machines.BIKE, 0);
        Host.idle(100);
        planGoogle(map, 30).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(100);
        assertNull(field(map, "mStartMarker"));
        android.app.AlertDialog routeDialog = planGoogle(map, 60);
        routeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        press(((ViewGroup) map.findViewById(R.id.mMapViewFrameLayout)).getChildAt(0), 0, 40, true);
        Host.idle(500);
        assertSame(routeDialog, ShadowDialog.getLatestDialog());

        runUntil(map, () -> finishedMetres(map) > 30);
        map.findViewById(R.id.mStopButton).performClick();
        SportData result = runToResult(map);
        assertTrue(result.getDistance() * 1000 > 30 && result.getDistance() * 1000 < length);
    }

    /**
     * Before a route, the machine's data moves and ends nothing; Cancel clears the route and the
     * next two taps plan another; the rider starts at the route's start, stays there while paused,
     * and Stop opens the result with the distance ridden so far.
     */
    @Test
    public void baiduBeforeARouteCancelPauseAndStop() throws Exception {
        BikeBaiduMapActivity map = (BikeBaiduMapActivity) MapFlow.openMap("Bike", Machines.BIKE, 1);
        SportData ridden = new SportData();
        ridden.setDistance(0.05);
        map.updatePosition(ridden);
        assertFalse(map.isFinishing());

        planBaidu(map).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(100);
        assertNull(field(field(map, "mapFragment"), "mLockedStartMarker"));
        planBaidu(map).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertEquals(baiduStart.latitude, baiduMarker(map, "mRunningMarker").latitude, 1e-9);
        assertEquals(baiduStart.longitude, baiduMarker(map, "mRunningMarker").longitude, 1e-9);

        runUntil(map, () -> finishedMetres(map) > 20);
        map.findViewById(R.id.mPauseButton).performClick();
        Host.idle(1000);
        com.baidu.mapapi.model.LatLng rider = baiduMarker(map, "mRunningMarker");
        double paused = finishedMetres(map);
        Host.idle(5000);
        assertEquals(paused, finishedMetres(map), 0);
        assertEquals(rider.latitude, baiduMarker(map, "mRunningMarker").latitude, 0);
        assertEquals(rider.longitude, baiduMarker(map, "mRunningMarker").longitude, 0);
        map.findViewById(R.id.mStopButton).performClick();
        assertEquals(paused, runToResult(map).getDistance() * 1000, 1e-6);
    }

    /**
     * The bike's Baidu map keeps one location client however often it resumes, and stops it when
     * closed; a refused location permission is asked for once.
     */
    @Test
    public void bikeBaiduLocationClientAndRefusal() throws Exception {
        Activity map = MapFlow.openMap("Bike", Machines.BIKE, 1);
        LocationManager phone = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        resume(map);
        resume(map);
        assertEquals(1, shadowOf(phone).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        refuseLocation(map);

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        map.finish();
        instrumentation.callActivityOnPause(map);
        instrumentation.callActivityOnStop(map);
        instrumentation.callActivityOnDestroy(map);
        assertTrue(shadowOf(phone).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    /**
     * While the treadmill runs a Baidu route, a tap on the incline preset 6 and one at once on +
     * set 7; a refused location permission is asked for once.
     */
    @Test
    public void treadmillBaiduPresetAndRefusal() throws Exception {
        Activity map = MapFlow.openMap("Treadmill", Machines.TREADMILL, 1);
        planBaidu(map).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(6000);
        ((TreadmillMapButtonsFragment) field(map, "mTreadmillMapButtonsFragment")).getmInclineButton().performClick();
        Dialog incline = ShadowDialog.getLatestDialog();
        incline.findViewById(R.id.mIncline6Btn).performClick();
        incline.findViewById(R.id.mInclineAddBtn).performClick();
        Host.idle(1000);
        assertEquals("7", ((TextView) incline.findViewById(R.id.mInclineValue)).getText().toString());
        assertEquals(7, ((TreadmillMachine) Machines.get(Machines.TREADMILL)).getIncline());
        refuseLocation(map);
    }

    /**
     * The location permission withdrawn, the next resume asks for it; once the user refuses,
     * the resumes that follow (the request's dialog closing, the screen coming back) ask no more.
     */
    private static void refuseLocation(Activity map) {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        resume(map);
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        assertNotNull(asked);
        map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        resume(map);
        resume(map);
        assertSame(asked, shadowOf(map).getLastRequestedPermission());
    }

    private static void resume(Activity map) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(map);
        instrumentation.callActivityOnResume(map);
    }

    /**
     * A location fix; taps 80 px left of and 60 px below it, then as far right and above (zoom 17),
     * OK on the route dialog; Pause is offered while running, the marker follows the machine's
     * distance round the route's corner to its end, and the result opens there.
     */
    private void baiduRun(Activity map) throws Exception {
        android.support.v7.app.AlertDialog routeDialog = planBaidu(map);
        routeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        runUntil(map, () -> finishedMetres(map) > east + 10 && finishedMetres(map) < east + north - 10);
        assertEquals(View.VISIBLE, map.findViewById(R.id.mPauseButton).getVisibility());
        com.baidu.mapapi.model.LatLng rider = baiduMarker(map, "mRunningMarker");
        assertEquals(baiduEnd.longitude, rider.longitude, 1e-6);
        assertEquals((finishedMetres(map) - east) / north,
                (rider.latitude - baiduStart.latitude) / (baiduEnd.latitude - baiduStart.latitude), 0.01);

        assertEnd(runToResult(map), east + north);
    }

    /**
     * The map centres on the phone's fix; a search for an unknown text finds nothing, one for
     * "olympic" lists the three Olympic parks and the second moves the camera there; long-press
     * 30 px left and right of it (zoom 16), start on the route dialog; Pause is offered while
     * running, the marker follows the machine's distance to the route's end, and the result opens
     * there.
     */
    private void googleRun(Activity map) throws Exception {
        Host.idle(100);
        GoogleMap googleMap = field(map, "mGoogleMap");
        assertEquals(39.9, googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(116.4, googleMap.getCameraPosition().target.longitude, 1e-9);
        search(map, "nowhere");
        assertEquals(map.getString(R.string.find_nothing), Journey.toast());
        search(map, "olympic");
        ShadowAlertDialog places = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Beijing Olympic Park|Queen Elizabeth Olympic Park|Sydney Olympic Park",
                String.join("|", places.getItems()));
        places.clickOnItem(1);
        Host.idle(100);
        assertEquals(51.543, googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-0.016, googleMap.getCameraPosition().target.longitude, 1e-9);

        planGoogle(map, 30).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        runUntil(map, () -> finishedMetres(map) > 30 && finishedMetres(map) < length - 10);
        assertEquals(View.VISIBLE, map.findViewById(R.id.mPauseButton).getVisibility());
        LatLng start = googleMarker(map, "mStartMarker");
        LatLng end = googleMarker(map, "mEndMarker");
        LatLng rider = googleMarker(map, "mUserMarker");
        assertEquals(start.latitude, rider.latitude, 1e-6);
        assertEquals(finishedMetres(map) / length, (rider.longitude - start.longitude) / (end.longitude - start.longitude), 0.01);

        assertEnd(runToResult(map), length);
    }

    private static void search(Activity map, String text) {
        ((TextView) map.findViewById(R.id.mKeyWordsEditText)).setText(text);
        map.findViewById(R.id.mSearchButton).performClick();
        Host.idle(100);
    }

    /**
     * Long-presses dx px left and right of the map's centre and waits for the route from the
     * server; the route dialog shows its length (kept in length).
     */
    private android.app.AlertDialog planGoogle(Activity map, float dx) throws Exception {
        View mapView = ((ViewGroup) map.findViewById(R.id.mMapViewFrameLayout)).getChildAt(0);
        final Dialog before = ShadowDialog.getLatestDialog();
        press(mapView, -dx, 0, true);
        press(mapView, dx, 0, true);
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 20000);
        android.app.AlertDialog routeDialog = ShadowAlertDialog.getLatestAlertDialog();
        LatLng start = googleMarker(map, "mStartMarker");
        LatLng end = googleMarker(map, "mEndMarker");
        length = metres(start.latitude, start.longitude, end.latitude, end.longitude);
        assertEquals(map.getString(R.string.planning_the_route_string) + String.format("%.2fkm", length / 1000),
                shadowOf(routeDialog).getMessage().toString());
        return routeDialog;
    }

    /**
     * A fix at 39.9, 116.4 centres the map; taps 80 px left of and 60 px below it, then as far
     * right and above; the walking route goes east, then north (kept in east, north), and the
     * route dialog shows its length.
     */
    private android.support.v7.app.AlertDialog planBaidu(Activity map) {
        MapFlow.fix(39.9, 116.4);
        Host.idle(100);
        BaiduMap baiduMap = field(field(map, "mapFragment"), "mBaiduMap");
        assertEquals(39.9, baiduMap.getMapStatus().target.latitude, 1e-9);
        assertEquals(116.4, baiduMap.getMapStatus().target.longitude, 1e-9);

        View mapView = map.findViewById(R.id.mTextureMapView);
        press(mapView, -80, 60, false);
        press(mapView, 80, -60, false);
        Host.idle(100);
        baiduStart = baiduMarker(map, "mStartMarker");
        baiduEnd = baiduMarker(map, "mEndMarker");
        east = metres(baiduStart.latitude, baiduStart.longitude, baiduStart.latitude, baiduEnd.longitude);
        north = metres(baiduStart.latitude, baiduEnd.longitude, baiduEnd.latitude, baiduEnd.longitude);
        android.support.v7.app.AlertDialog routeDialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format("%.2fkm", (east + north) / 1000),
                ((TextView) routeDialog.findViewById(android.R.id.message)).getText().toString());
        return routeDialog;
    }

    private static LatLng googleMarker(Activity map, String name) {
        return ((Marker) field(map, name)).getPosition();
    }

    private static com.baidu.mapapi.model.LatLng baiduMarker(Activity map, String name) {
        return ((com.baidu.mapapi.map.Marker) field(field(map, "mapFragment"), name)).getPosition();
    }

    /**
     * The workout ended at the route's end: on the first report at or past it (the machine
     * reports every half second, in steps of 10 m).
     */
    private static void assertEnd(SportData result, double length) {
        assertTrue(result.getDistance() * 1000 + " m for " + length,
                result.getDistance() * 1000 >= length && result.getDistance() * 1000 < length + 20);
    }

    /**
     * Great-circle distance by the spherical law of cosines.
     */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.toRadians(lat1);
        double b = Math.toRadians(lat2);
        return EARTH_RADIUS * Math.acos(Math.min(1, Math.sin(a) * Math.sin(b)
                + Math.cos(a) * Math.cos(b) * Math.cos(Math.toRadians(lng2 - lng1))));
    }

    private static double finishedMetres(Activity map) {
        return 1000 * Double.parseDouble(((TextView) map.findViewById(R.id.mFinishedDistanceTextView)).getText().toString());
    }

    /**
     * Lets the machine run, a second at a time, until the condition holds (at most 20 minutes).
     */
    private static void runUntil(Activity map, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int second = 0; second == 0 || !condition.call(); second++) {
            assertTrue("not reached in 20 minutes", second < 1200);
            assertTrue(shadowOf(map).peekNextStartedActivity() == null);
            Host.idle(1000);
        }
    }

    /**
     * Runs until the map screen opens the result, opens it, and returns the workout it shows.
     */
    private static SportData runToResult(Activity map) throws Exception {
        for (int second = 0; shadowOf(map).peekNextStartedActivity() == null; second++) {
            assertTrue("no result in 20 minutes", second < 1200);
            Host.idle(1000);
        }
        Intent next = shadowOf(map).peekNextStartedActivity();
        assertEquals(SportResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(map.isFinishing());
        SportData data = (SportData) next.getSerializableExtra("param_sport_data");
        assertNotNull(Host.follow(map));
        return data;
    }
}
