package com.draroren.pm.utils;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 日志工具：android.util.Log 的简单封装
 */
public class Logger {

	private static final String DEFAULT_TAG = "pm";
	/** 日志开关，关闭后不再输出 */
	public static final AtomicBoolean enabled = new AtomicBoolean(true);

	public static String getTag(Class<?> cls) {
		return cls.getSimpleName();
	}

	public static void i(String msg) {
		if (enabled.get())
			Log.i(DEFAULT_TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (enabled.get())
			Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (enabled.get())
			Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (enabled.get())
			Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (enabled.get())
			Log.w(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		if (enabled.get())
			Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (enabled.get())
			Log.e(tag, String.valueOf(msg), tr);
	}
}
