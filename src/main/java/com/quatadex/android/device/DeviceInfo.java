package com.quatadex.android.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quatadex.android.net.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;

/**
 * Various methods for extracting device information.
 */
public final class DeviceInfo {

    /**
     * Returns the stored device ID. If none is stored yet, the MD5 of ANDROID_ID
     * (or a random string if ANDROID_ID is not available) is stored and returned.
     *
     * @param context an application or activity context
     * @return device ID
     * @throws IllegalArgumentException if context is null
     */
    public static String getDeviceId(Context context) {

        String deviceID = null;

        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        SharedPreferences preferences = context.getSharedPreferences("QuataDexDeviceID", Context.MODE_PRIVATE);

        if (preferences.contains("deviceID")) {
            deviceID = preferences.getString("deviceID", null);
        }

        if (deviceID == null) {
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidID == null) {
                deviceID = StringUtils.randomString();
            } else {
                deviceID = StringUtils.md5Hex(androidID);
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("deviceID", deviceID);
            editor.commit();
        }

        return deviceID;
    }

    /**
     * Returns the stored device ID prefixed with "A". If none is stored yet, the MD5 of
     * the telephony DeviceId (or a random string on failure) is stored and used.
     *
     * @param context an application or activity context
     * @return "A" followed by the device ID
     */
    public static String getDeviceIdMD5d(Context context) {
        String deviceID = null;

        SharedPreferences preferences = context.getSharedPreferences("QuataDexDeviceID", Context.MODE_PRIVATE);

        if (preferences.contains("deviceID")) {
            deviceID = preferences.getString("deviceID", null);
        } else {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                byte[] bytes = telephonyManager.getDeviceId().getBytes("UTF8");


                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(bytes);
                byte[] messageDigestValue = messageDigest.digest();

                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < messageDigestValue.length; i++) {
                    hexString.append(Integer.toString((messageDigestValue[i] & 0xff) + 0x100, 16).substring(1));
                }
                deviceID = hexString.toString();
            } catch (Exception e) {
                deviceID = StringUtils.randomString();
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("deviceID", deviceID);
            editor.commit();

        }

        return "A" + deviceID;
    }


    /**
     * Gets a system property.
     * Utilizes a system SystemProperties class via reflection.
     *
     * @param context an application context or an activity context
     * @param key     property name
     * @return property value or null if property is not available or it's not possible to get property
     * @throws IllegalArgumentException if context is null
     */
    public static String getSystemProperty(Context context, String key) {

        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        String value = null;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> systemPropertiesClass = classLoader.loadClass("android.os.SystemProperties");
            Method method = systemPropertiesClass.getMethod("get", String.class);
            value = (String) method.invoke(systemPropertiesClass, key);
        } catch (SecurityException ignored) {
        } catch (IllegalArgumentException ignored) {
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        }
        return value;
    }


    /**
     * Returns true if application launched on Android emulator, false otherwise.
     * Checks build properties, the ro.kernel.qemu system property and the network operator name.
     *
     * @param context an application or activity context
     * @return boolean value indicates emulator status
     * @throws IllegalArgumentException if context is null
     */
    public static boolean isEmulator(Context context) {

        for (String product : new String[]{"google_sdk", "sdk", "generic"}) {
            if (Build.PRODUCT.equals(product)) {
                return true;
            }
        }
        if (Build.BRAND != null && Build.BRAND.equals("generic")) {
            return true;
        }
        if (Build.FINGERPRINT.startsWith("generic")) {
            return true;
        }

        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        String qemu = getSystemProperty(context, "ro.kernel.qemu");
        if (qemu != null && qemu.length() != 0) {
            try {
                int qemuNum = Integer.parseInt(qemu);
                if (qemuNum == 1) {
                    return true;
                }
            } catch (NumberFormatException ignored) {
            }
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephonyManager.getNetworkOperatorName();
        if (carrier != null && carrier.equals("Android")) {
            return true;
        }

        return false;
    }

    public static boolean supportsApiVersion(int api) {
        return Build.VERSION.SDK_INT >= api;
    }
}
