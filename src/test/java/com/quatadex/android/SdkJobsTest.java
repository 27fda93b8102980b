package com.quatadex.android;

import static com.quatadex.android.SdkExample.await;
import static com.quatadex.android.SdkExample.click;
import static com.quatadex.android.SdkExample.listen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quatadex.android.conditions.location.LocationMonitor;
import com.quatadex.android.conditions.network.ConnectivityHook;
import com.quatadex.android.config.Config;
import com.quatadex.android.cycle.Attachment;
import com.quatadex.android.cycle.LoginUiTask;
import com.quatadex.android.cycle.SessionController;
import com.quatadex.android.cycle.SessionStorage;
import com.quatadex.android.device.DeviceInfo;
import com.quatadex.android.h.response.LoginResponse;
import com.quatadex.android.lifecycle.ActivityMonitor;
import com.quatadex.android.lifecycle.WindowViews;
import com.quatadex.android.net.ApiEnums.ReportEnums.ReportType;
import com.quatadex.android.net.ShakeDetector;
import com.quatadex.android.report.ConditionMessage;
import com.quatadex.android.report.CrashReport;
import com.quatadex.android.report.ReportSession;
import com.quatadex.android.ui.overlay.EditorOverlay;
import com.quatadex.server.SdkServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    private SdkServer server;
    private Application app;

    @Before
    public void startSdk() throws Exception {
        server = new SdkServer();
        app = RuntimeEnvironment.getApplication();
        SdkExample.start(app, server.url(), Sdk.Mode.QA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String packets() throws Exception {
        StringBuilder text = new StringBuilder();
        for (File packet : QuataDex.client.getSessionController().getStorage().getMessageFiles()) {
            text.append(new String(Files.readAllBytes(packet.toPath()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    @Test
    public void keyThatFailsTheChecksumIsKeptByTheBasicRuleWithItsModeAndServer() {
        Config config = SdkExample.start(app, server.url(), Sdk.Mode.MARKET);
        assertTrue(config.isValid());
        assertFalse(config.betaMode);
        assertEquals(Sdk.Mode.MARKET, config.mode);
        assertEquals(server.url(), config.serverUrl);
        assertFalse(new Config.Builder(app).withAPIKey("").build().isValid());
    }

    @Test
    public void testerLoginIsRefusedWithTheLicenceServersStatus() throws Exception {
        final List<LoginResponse.LoginStatus> statuses = new ArrayList<>();
        LoginUiTask task = new LoginUiTask(app, QuataDex.client);
        task.setOnLoginFinishedListener((context, status) -> statuses.add(status));
        task.login("tester", "secret");
        assertTrue(await(() -> !statuses.isEmpty()));
        assertEquals(LoginResponse.LoginStatus.BAD_APPLICATION, statuses.get(0));
    }

    @Test
    public void sessionPacketsAreWrittenAndRotated() throws Exception {
        SessionController session = SessionController.fromApi(app);
        StringBuilder big = new StringBuilder("{\"custom\":\"");
        for (int i = 0; i < 300 * 1024; i++) {
            big.append('x');
        }
        String tree = big.append("\"}").toString();
        for (int i = 0; i < 4; i++) {
            assertTrue(session.putMessage(new ConditionMessage(tree)));
        }
        File[] packets = session.getStorage().getMessageFiles();
        assertEquals(2, packets.length);
        String first = new String(Files.readAllBytes(packets[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(first.startsWith("{\"group\":\"condition\""));
        assertTrue(first.endsWith("}},"));
        assertTrue(packets[0].length() + packets[1].length() > 4 * 300 * 1024);
    }

    @Test
    public void issueReportUploadsItsMergedScreenshotThenSendsTheFeedback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File shot = SdkExample.screenshot(activity, new File(app.getCacheDir(), "shot.png"));
        Bitmap mark = Bitmap.createBitmap(BitmapFactory.decodeFile(shot.getPath()).getWidth(), 40, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.RED);
        File overlay = new File(app.getCacheDir(), "mark.png");
        FileOutputStream out = new FileOutputStream(overlay);
        mark.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // the file the SDK's own merge writes from the same screenshot and overlay
        File merged = new File(app.getCacheDir(), "merged.png");
        Files.copy(shot.toPath(), merged.toPath());
        assertTrue(new Attachment(merged, overlay).mergeOverlay());
        ReportSession session = ReportSession.getInstance();
        session.clear();
        session.title = "标题";
        session.message = "描述";
        ReportSession.Attachment attachment = new ReportSession.Attachment();
        attachment.path = shot.getPath();
        attachment.extraPath = overlay.getPath();
        session.add(attachment);
        String tree = "{\"custom\":\"" + new String(new char[300 * 1024]).replace('\0', 'x') + "\"}";
        for (int i = 0; i < 4; i++) {
            QuataDex.client.putMessage(new ConditionMessage(tree));
        }

        QuataDex.client.putMessage(session.getIssueMessageForProblem(ReportType.FEEDBACK));

        // every packet of the session is handed on with the issue, which is sent once
        assertTrue(await(() -> QuataDex.client.getSessionController().getStorage().getMessageFiles().length == 0
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getSimpleName().equals("SendFeedbackThread"))));
        assertEquals(1, server.feedback.size());
        assertEquals("[shot1.png]", server.uploads.keySet().toString());
        assertArrayEquals(Files.readAllBytes(merged.toPath()), server.uploads.get("shot1.png"));
        JSONObject data = new JSONObject(server.feedback.get(0)).getJSONArray("messages").getJSONObject(0).getJSONObject("data");
        assertEquals("标题", data.getString("title"));
        assertEquals(server.url() + "/files/shot1.png", data.getJSONObject("keys").getJSONArray("modified").getString(0));
    }

    @Test
    public void crashReportMarksItsSessionAsCrashed() throws Exception {
        CrashReport report = new CrashReport();
        report.setMessage(new IllegalStateException("boom"));
        QuataDex.client.putMessage(report);
        QuataDex.client.getSessionController().getStorage().createCrashFile();
        File[] crashed = SessionStorage.listCrashedSessions(app);
        assertEquals(1, crashed.length);
        assertEquals(QuataDex.client.getSessionController().getSessionInfo().getSessionKey(), crashed[0].getName());
        assertTrue(packets().contains("java.lang.IllegalStateException -> boom"));
    }

    @Test
    public void networkAndLocationConditionsGoIntoTheSession() throws Exception {
        new ConnectivityHook(app).hook();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        new LocationMonitor(app).hook();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.2304);
        location.setLongitude(121.4737);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        String packets = packets();
        assertTrue(packets, packets.contains("{\"networking\":{\"active-interface\":\"none\"}}"));
        assertTrue(packets, packets.contains("{\"location\":{\"cell\":{\"type\":\"gsm\",\"cell-id\":20941"));
        assertTrue(packets, packets.contains("{\"location\":{\"geo\":{\"latitude\":31.2304,\"longitude\":121.4737"));
    }

    @Test
    public void shakeOverTheSpeedLimitReachesTheListenersAndOpensTheShakeDialog() throws Exception {
        // the detector is a process-wide singleton: make it anew with this test's activity
        Field instance = ShakeDetector.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        final int[] shakes = {0};
        ShakeDetector.getInstance(activity).addOnDeviceShakenListener(() -> ++shakes[0] > 0);
        FeedbackManager.setShakeStatus(app, true);

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 0f}).build());
        // the listener takes the next sample only 150 ms after the one it kept
        final ShakeDetector detector = ShakeDetector.getInstance(activity);
        assertTrue(await(() -> System.currentTimeMillis() - (long) ReflectionHelpers.getField(detector, "lastSampleTime") > 150));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 30f, 30f}).build());

        assertEquals(1, shakes[0]);
        android.app.Dialog shakeDialog = ShadowDialog.getLatestDialog();
        assertTrue(shakeDialog.isShowing());
        assertTrue(click(shakeDialog.getWindow().getDecorView(), "截图反馈"));
        assertFalse(shakeDialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.quatadex_feedback_overlay) != null);
    }

    @Test
    public void editorOverlayDrawsOverAScreenshotAndTheDrawingIsSavedIntoIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File shot = SdkExample.screenshot(activity, new File(app.getCacheDir(), "shot.png"));
        final EditorOverlay editor = new EditorOverlay(activity);
        editor.setBitmaps(shot.getPath(), null);
        assertTrue(await(() -> editor.getOverlayBitmap() != null));
        assertEquals(BitmapFactory.decodeFile(shot.getPath()).getHeight(), editor.getOverlayBitmap().getHeight());
        long time = SystemClock.uptimeMillis();
        editor.overlayView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 20, 0));
        editor.overlayView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, 20, 0));
        editor.overlayView.dispatchTouchEvent(MotionEvent.obtain(time, time + 90, MotionEvent.ACTION_UP, 100, 20, 0));
        // the pen's stroke as the drawing layer's canvas recorded it
        ShadowCanvas.LinePaintHistoryEvent stroke = shadowOf((Canvas) ReflectionHelpers.getField(editor.overlayView, "layerCanvas")).getDrawnLine(0);
        assertEquals("10.0,20.0 100.0,20.0", stroke.startX + "," + stroke.startY + " " + stroke.stopX + "," + stroke.stopY);
        assertEquals(Color.RED, stroke.paint.getColor());

        File overlay = new File(app.getCacheDir(), "overlay.png");
        FileOutputStream out = new FileOutputStream(overlay);
        editor.getOverlayBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertTrue(shot.setLastModified(0));
        assertTrue(new Attachment(shot, overlay).mergeOverlay());
        assertTrue(shot.lastModified() > 0); // the merged image is written over the screenshot
    }

    @Test
    public void lifecycleListenersHearForegroundAndBackgroundAfterTheDebounce() throws Exception {
        final List<String> events = listen(new ActivityMonitor(app, new WindowViews(app)));
        final long resumedBefore = System.nanoTime();
        org.robolectric.android.controller.ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(await(() -> events.size() == 1));
        assertTrue(System.nanoTime() - resumedBefore >= 500_000_000L);
        controller.pause();
        assertTrue(await(() -> events.size() == 2));
        assertEquals("[foreground, background]", events.toString());
    }

    @Test
    public void deviceIdStaysTheSameAcrossCalls() {
        String id = DeviceInfo.getDeviceId(app);
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertEquals(id, DeviceInfo.getDeviceId(app));
    }
}
