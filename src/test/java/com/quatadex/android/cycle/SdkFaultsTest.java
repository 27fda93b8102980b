package com.quatadex.android.cycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.quatadex.android.QuataDex;
import com.quatadex.android.Sdk;
import com.quatadex.android.SdkExample;
import com.quatadex.android.client.ConditionHub;
import com.quatadex.android.conditions.location.GpsCondition;
import com.quatadex.android.conditions.location.LocationMonitor;
import com.quatadex.android.conditions.network.NetworkCondition;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkFaultsTest {
    private Application app;

    @Before
    public void startSdk() {
        app = RuntimeEnvironment.getApplication();
        SdkExample.start(app, "http://127.0.0.1:9", Sdk.Mode.QA);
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
    public void coarsePermissionAloneAsksForNetworkFixesButNotGps() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new LocationMonitor(app).hook();
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
