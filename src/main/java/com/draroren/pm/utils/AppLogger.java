package com.draroren.pm.utils;

import android.util.Log;

/**
 * 应用日志
 */
public class AppLogger {

	private static final String TAG = "AppLogger";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
