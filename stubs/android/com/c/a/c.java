// Stand-in for the analytics agent (its served jars lack updateOnlineConfig): the static calls the app makes, doing nothing.
package com.c.a;

import android.content.Context;

public class c {
	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
