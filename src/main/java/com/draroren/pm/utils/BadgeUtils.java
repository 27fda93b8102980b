/*
 * Sets or clears the numeric badge on the app's launcher icon through the ShortcutBadger library.
 */
package com.draroren.pm.utils;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 桌面角标工具类
 */
public class BadgeUtils {

	public static void setBadgeCount(Context context, int count){
		ShortcutBadger.applyCount(context,count);
	}

	public static void removeBadge(Context context){
		ShortcutBadger.removeCount(context);
	}
}
