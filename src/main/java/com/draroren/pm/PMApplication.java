package com.draroren.pm;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: keeps the open activities so that the app can exit at once, and sets up the
 * image loader once.
 */
public class PMApplication extends Application {

	private List<Activity> activities = new LinkedList<Activity>();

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
