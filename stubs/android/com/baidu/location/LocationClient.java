// Stand-in for the Baidu location SDK's LocationClient (the Baidu location service is not rebuilt). start() reports
// the device's newest last known location from Android's LocationManager (GPS only when the option opens it, then
// network and passive providers) to the registered listeners on the main thread, again every scanSpan ms (>= 1000)
// until stop(). With no known location (or no location permission) nothing is reported. The coordinates are the
// device's own (WGS-84): the coorType asked for is not converted.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable reportTask = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			Location location = lastKnownLocation();
			if (location != null) {
				BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude(),
						location.getAccuracy());
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(bdLocation);
				}
			}
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(reportTask);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(reportTask);
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		List<String> providers = new ArrayList<String>();
		if (option.openGps) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		providers.add(LocationManager.PASSIVE_PROVIDER);
		Location newest = null;
		for (String provider : providers) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				// no location permission: nothing to report
			} catch (IllegalArgumentException e) {
				// provider not present on this device
			}
		}
		return newest;
	}
}
