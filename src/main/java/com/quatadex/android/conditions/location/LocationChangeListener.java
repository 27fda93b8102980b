package com.quatadex.android.conditions.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.quatadex.android.conditions.Condition;

/**
 * Publishes every new location as a GPS condition.
 */
class LocationChangeListener implements LocationListener {
    final LocationMonitor monitor;

    LocationChangeListener(LocationMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onLocationChanged(Location location) {
        Condition condition = new GpsCondition(location);
        condition.acquire(null);
        monitor.publish(condition);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
