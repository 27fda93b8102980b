package com.quatadex.android.conditions.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.quatadex.android.Sdk;
import com.quatadex.android.QuataDex;
import com.quatadex.android.conditions.Condition;
import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.api.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class GpsCondition implements Condition {
    private static final String TAG = GpsCondition.class.getSimpleName();
    JSONObject json = new JSONObject();
    Location location = null;
    LocationManager locationManager;

    public GpsCondition(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public GpsCondition(Location location) {
        this.location = location;
    }

    Location fetchLastKnownLocation() {
        Location location = null;

        try {
            List<String> providers = locationManager.getProviders(true);

            for (int i = providers.size() - 1; i >= 0; i--) {
                Location l = locationManager.getLastKnownLocation(providers.get(i));
                if (l != null) {
                    location = l;
                    break;
                }
            }
        } catch (SecurityException e) {
            ClientLog.warning(TAG, "Permission denied for fetching last known GPS location (ACCESS_FINE_LOCATION)");
        }

        return location;
    }

    void addLocation(Location location) {
        if (location != null) {
            JSONObject geo = new JSONObject();
            JsonUtils.safePut(json, "geo", geo);

            if (QuataDex.config.mode == Sdk.Mode.QA) {
                JsonUtils.safePut(geo, "latitude", location.getLatitude());
                JsonUtils.safePut(geo, "longitude", location.getLongitude());
                if (location.hasAltitude())
                    JsonUtils.safePut(geo, "altitude", location.getAltitude());
                if (location.hasAccuracy()) {
                    JSONObject accuracy = new JSONObject();
                    float accuracyVal = location.getAccuracy();
                    JsonUtils.safePut(accuracy, "horizontal", accuracyVal);
                    JsonUtils.safePut(accuracy, "vertical", accuracyVal);

                    JsonUtils.safePut(geo, "accuracy", accuracy);
                }
            } else {
                double lat = Math.round(location.getLatitude() * 1000) / 1000.0;
                double lng = Math.round(location.getLongitude() * 1000) / 1000.0;
                JsonUtils.safePut(geo, "latitude", lat);
                JsonUtils.safePut(geo, "longitude", lng);
            }
        }
    }

    @Override
    public void acquire(Context context) {
        if (this.location == null) {
            this.location = fetchLastKnownLocation();
        }

        addLocation(this.location);
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
