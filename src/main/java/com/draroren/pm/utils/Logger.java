package com.draroren.pm.utils;

import android.util.Log;

/**
 * 日志工具：android.util.Log 的简单封装
 */
public class Logger {

	private static final String DEFAULT_TAG = "pm";

	public static String getTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	public static void i(String msg) {
		Log.i(DEFAULT_TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
