package com.draroren.pm;

/**
 * Values the screens share while the app runs: the signed-in user's token, the screen size, and
 * whether a list must reload when its screen shows again.
 */
public class AppConfig {

	public static String token;

	public static boolean needRefresh;

	public static int screenWidth;

	public static int screenHeight;
}
