package com.draroren.pm;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The application: keeps the open activities (weakly, so that a finished one is let go) so that
 * the app can exit at once, and sets up the image loader once.
 */
public class PMApplication extends Application {

	private Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

	@Override
	public void onCreate() {
		super.onCreate();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void clearActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
