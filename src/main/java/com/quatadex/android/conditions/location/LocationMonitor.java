package com.quatadex.android.conditions.location;

import android.Manifest;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quatadex.android.QuataDex;
import com.quatadex.android.conditions.Condition;
import com.quatadex.android.conditions.PermissionUtils;
import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.api.JsonUtils;
import com.quatadex.android.h.model.Configuration;

import org.json.JSONObject;

public class LocationMonitor {

    static final String TAG = LocationMonitor.class.getSimpleName();

    Runnable requestUpdatesTask = new LocationRequestTask(this);
    final LocationListener locationListener = new LocationChangeListener(this);
    Context context;
    LocationManager locationManager;
    TelephonyManager telephonyManager;
    private final PhoneStateListener phoneStateListener = new CellStateListener(this);

    Handler handler = new Handler();

    public LocationMonitor(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    void publish(Condition condition) {
        JSONObject result = new JSONObject();
        JsonUtils.safePut(result, "location", condition.toJson());
        QuataDex.client.putCondition(result, Configuration.ConditionType.LOCATION);
    }

    boolean isProviderEnabled(String providerName) {
        return locationManager.getAllProviders().contains(providerName);
    }

    public void hook() {
        handler.post(requestUpdatesTask);

        if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION);
        } else {
            ClientLog.warning(TAG, "Permission denied for requesting cell location updates (ACCESS_COARSE_LOCATION)");
        }
    }

    public void unhook() {
        locationManager.removeUpdates(locationListener);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
}
