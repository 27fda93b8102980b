package com.quatadex.android.conditions.location;

import android.Manifest;
import android.location.LocationManager;

import com.quatadex.android.conditions.PermissionUtils;
import com.quatadex.android.logging.ClientLog;

class LocationRequestTask implements Runnable {
    final LocationMonitor monitor;

    LocationRequestTask(LocationMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        // requesting network location updates
        if (PermissionUtils.hasPermission(monitor.context, Manifest.permission.ACCESS_COARSE_LOCATION) && monitor.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            monitor.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300000L, 0, monitor.locationListener);
        } else {
            ClientLog.warning(LocationMonitor.TAG, "network Permission denied for requesting location updates (ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION)");
        }

        // requesting GPS location updates
        if (monitor.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && PermissionUtils.hasPermission(monitor.context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            monitor.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000L, 0, monitor.locationListener);
        } else {
            ClientLog.warning(LocationMonitor.TAG, "gps Permission denied for requesting location updates (ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION)");
        }
    }
}
