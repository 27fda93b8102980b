package com.quatadex.android.cycle;

import static com.quatadex.android.SdkExample.await;
import static com.quatadex.android.SdkExample.click;
import static com.quatadex.android.SdkExample.listen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.quatadex.android.FeedbackManager;
import com.quatadex.android.QuataDex;
import com.quatadex.android.R;
import com.quatadex.android.Sdk;
import com.quatadex.android.SdkExample;
import com.quatadex.android.client.ConditionHub;
import com.quatadex.android.conditions.location.GpsCondition;
import com.quatadex.android.conditions.location.LocationMonitor;
import com.quatadex.android.conditions.network.NetworkCondition;
import com.quatadex.android.dialog.ReportDialogLauncher;
import com.quatadex.android.lifecycle.ActivityMonitor;
import com.quatadex.android.lifecycle.WindowViews;
import com.quatadex.android.net.ShakeDetector;
import com.quatadex.android.report.LogReport;
import com.quatadex.server.SdkServer;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SdkFaultsTest {
    private Application app;

    @Before
    public void startSdk() {
        app = RuntimeEnvironment.getApplication();
        SdkExample.start(app, "http://127.0.0.1:9", Sdk.Mode.QA);
    }

    @Test
    public void textOnlyFeedbackFromTheShakeDialogOfAnApplicationWideDetectorReachesTheServer() throws Exception {
        SdkServer server = new SdkServer();
        try {
            SdkExample.start(app, server.url(), Sdk.Mode.QA);
            // both are process-wide singletons: make them anew, as a host does, with the application context
            for (Class<?> singleton : new Class<?>[]{ShakeDetector.class, ReportDialogLauncher.class}) {
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            Robolectric.buildActivity(Activity.class).setup();
            ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
            Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
            sensors.addSensor(accelerometer);
            FeedbackManager.setShakeStatus(app, true);
            final float[] shake = {0f};
            assertTrue(await(() -> {
                shake[0] += 30f;
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{shake[0], shake[0], shake[0]}).build());
                return ShadowDialog.getLatestDialog() != null;
            }));
            assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "反馈"));
            View report = ShadowDialog.getLatestDialog().findViewById(R.id.quatadex_feedback_overlay_report);
            report.performClick();
            View form = shadowOf(app).getLatestPopupWindow().getContentView();
            ((EditText) form.findViewById(R.id.quatadex_report_title)).setText("标题");
            ((EditText) form.findViewById(R.id.quatadex_report_message_edit)).setText("描述");
            report.performClick();

            assertTrue(await(() -> !server.feedback.isEmpty()));
            assertTrue(server.uploads.isEmpty());
            JSONObject data = new JSONObject(server.feedback.get(0)).getJSONArray("messages").getJSONObject(0).getJSONObject("data");
            assertEquals("标题", data.getString("title"));
            assertEquals("描述", data.getString("message"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void activityMonitorStartedOverTheFirstScreenHearsItGoToTheBackground() throws Exception {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        List<String> events = listen(new ActivityMonitor(app, new WindowViews(app)));
        screen.pause();
        assertTrue(await(() -> !events.isEmpty()));
        assertEquals("[background]", events.toString());
    }

    @Test
    public void marketModeRoundsTheGpsFixToThreeDecimals() throws Exception {
        QuataDex.config.mode = Sdk.Mode.MARKET;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2304);
        location.setLongitude(121.4737);
        GpsCondition condition = new GpsCondition(location);
        condition.acquire(null);
        assertEquals(31.23, condition.toJson().getJSONObject("geo").getDouble("latitude"), 1e-9);
        assertEquals(121.474, condition.toJson().getJSONObject("geo").getDouble("longitude"), 1e-9);
    }

    @Test
    public void marketModeSendsOnlyThatBluetoothIsThere() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        NetworkCondition qa = new NetworkCondition(app);
        qa.acquire(app);
        assertTrue(qa.toJson().getJSONObject("interfaces").get("bluetooth") instanceof JSONObject);
        QuataDex.config.mode = Sdk.Mode.MARKET;
        NetworkCondition market = new NetworkCondition(app);
        market.acquire(app);
        assertEquals(Boolean.TRUE, market.toJson().getJSONObject("interfaces").get("bluetooth"));
    }

    @Test
    public void initialConditionHoldsTheCellOnce() throws Exception {
        JSONObject cell = ConditionHub.getFullCondition(app).getJSONObject("location").getJSONObject("cell");
        assertEquals("gsm", cell.getString("type"));
        assertFalse(cell.has("cell"));
    }

    @Test
    public void losingTheCellDoesNotCrashTheLocationMonitor() {
        new LocationMonitor(app).hook();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coarsePermissionAloneAsksForNetworkFixesButNotGps() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new LocationMonitor(app).hook();
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void aLogReportWithoutALevelIsWrittenAtInfo() throws Exception {
        assertEquals("info", new LogReport().toDataJson().getString("level"));
    }
}
