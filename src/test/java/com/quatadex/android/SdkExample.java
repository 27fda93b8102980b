package com.quatadex.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quatadex.android.api.ApiClient;
import com.quatadex.android.client.BaseClient;
import com.quatadex.android.conditions.location.LocationMonitor;
import com.quatadex.android.conditions.network.ConnectivityHook;
import com.quatadex.android.config.Config;
import com.quatadex.android.device.DeviceInfo;
import com.quatadex.android.h.request.AppInfoRequest;
import com.quatadex.android.lifecycle.ActivityMonitor;
import com.quatadex.android.lifecycle.LifecycleMonitor;
import com.quatadex.android.lifecycle.WindowViews;
import com.quatadex.android.net.ApiEnums.ReportEnums.ReportType;
import com.quatadex.android.net.ShakeDetector;
import com.quatadex.android.net.Utils;
import com.quatadex.android.report.ReportSession;
import com.quatadex.server.SdkServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * A host app's part: start the SDK against the SDK server stand-in (whose licence check refuses
 * identify), hook its monitors, and file an issue report with a screenshot. Run: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /** Not a checksum key (its last part is no Adler-32 of the rest): the basic rule decides. */
    public static final String API_KEY = "1gexampleg0g2g0";

    /** Builds the config, checks the key and sets QuataDex's fields as the SDK reads them. */
    public static Config start(Application context, String serverUrl, Sdk.Mode mode) {
        // the device: the manifest's permissions granted, on a GSM cell, connected over wifi
        shadowOf(context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4113, 20941);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(wifi);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Config config = new Config.Builder(context).withAPIKey(API_KEY).withServerURL(serverUrl)
                .withDeviceID(DeviceInfo.getDeviceId(context)).withMode(mode).build();
        if (!config.isValid()) {
            throw new IllegalStateException("QuataDex key refused");
        }
        QuataDex.config = QuataDex.Config = config;
        QuataDex.appInfo = new AppInfo(config.apiKey, Utils.getApplicationVersion(context));
        QuataDex.client = new BaseClient(context);
        return config;
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.call();
    }

    /** Clicks the first button under the view that shows the text, as a person would. */
    public static boolean click(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Registers a listener on the monitor; the list gets "foreground" and "background" as it hears them. */
    public static List<String> listen(LifecycleMonitor monitor) {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        monitor.register(new LifecycleMonitor.ForegroundListener() {
            @Override
            public void wentToBackground() {
                events.add("background");
            }

            @Override
            public void wentToForeground() {
                events.add("foreground");
            }
        });
        return events;
    }

    /** Draws the activity's window into a PNG, as a screenshot. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(Math.max(decor.getWidth(), 120), Math.max(decor.getHeight(), 160), Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.WHITE);
        decor.draw(new Canvas(shot));
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void hostAppStartsTheSdkAndFilesAnIssueWithAScreenshot() throws Exception {
        final SdkServer server = new SdkServer();
        Application app = RuntimeEnvironment.getApplication();
        start(app, server.url(), Sdk.Mode.QA);
        System.out.println("identify: " + ApiClient.getInstance().identify(app, new AppInfoRequest()).getResult());
        new ActivityMonitor(app, new WindowViews(app));
        new ConnectivityHook(app).hook();
        new LocationMonitor(app).hook();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShakeDetector.getInstance(activity).enable();

        ReportSession session = ReportSession.getInstance();
        session.clear();
        session.title = "登录后列表为空";
        session.message = "打开项目列表后没有数据";
        ReportSession.Attachment attachment = new ReportSession.Attachment();
        attachment.path = screenshot(activity, new File(app.getCacheDir(), "shot.png")).getPath();
        attachment.extraPath = null;
        session.add(attachment);
        QuataDex.client.putMessage(session.getIssueMessageForProblem(ReportType.FEEDBACK));

        await(() -> !server.feedback.isEmpty());
        System.out.println("SDK server stand-in at " + server.url());
        System.out.println("screenshots uploaded: " + server.uploads.keySet());
        System.out.println("feedback received: " + new JSONObject(server.feedback.get(0)).getJSONArray("messages").getJSONObject(0).getJSONObject("data"));
        server.stop();
    }
}
