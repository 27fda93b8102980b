/*
 * Static helpers that read device state for reports: network type, memory, storage, battery,
 * location, display orientation, operator code, recent system log and whether an su binary is
 * present. Each method queries a system service, a file or a process on its own. Many swallow
 * failures and return a fallback such as an empty string, 0, 0.5 or null instead of throwing. The
 * only shared state is shakeOrientation, which setShakeOrientation fills in and
 * getShakeOrientation prefers over the live display.
 */
package com.quatadex.android.net;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.List;
import java.util.regex.Pattern;

public class DeviceInfo {
    private static final int NETWORK_TYPE_4G = 4;
    private static final int NETWORK_TYPE_GSM = 2;
    private static final int NETWORK_TYPE_UNKNOWN = 0;
    private static final int NETWORK_TYPE_WIFI = 1;
    private static final int NETWORK_TYPE_3G = 3;
    /**
     * Holds 1, 2 or 3 as computed by setShakeOrientation; -1 means not set yet, so
     * getShakeOrientation falls back to measuring the display.
     */
    private static int shakeOrientation = -1;

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        try {
            // Any failure, such as a missing service, is swallowed and returned as null, which the
            // callers below treat as having no connection.
            networkInfo = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception e) {
        }
        return networkInfo;
    }

    public static long getAvailMemory(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Bytes of memory the system reports as available right now, not total RAM.
        return memoryInfo.availMem;
    }

    public static String getDiskFreeSpace() {
        String str = "";
        try {
            File dir = Environment.getDataDirectory();
            StatFs statFs = new StatFs(dir.getPath());
            // StatFs gives int counts here, so the product is taken in BigInteger: 1,000,000
            // blocks of 4096 bytes is 4,096,000,000, beyond the int range. Any failure leaves the
            // result empty.
            BigInteger blocks = BigInteger.valueOf(statFs.getAvailableBlocks());
            BigInteger blockSize = BigInteger.valueOf(statFs.getBlockSize());
            str = blocks.multiply(blockSize).toString();
        } catch (Exception e) {
        }
        return str;
    }

    public static String getDiskTotalSpace() {
        String str = "";
        try {
            File dir = Environment.getDataDirectory();
            StatFs statFs = new StatFs(dir.getPath());
            BigInteger blocks = BigInteger.valueOf(statFs.getBlockCount());
            BigInteger blockSize = BigInteger.valueOf(statFs.getBlockSize());
            str = blocks.multiply(blockSize).toString();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(str)) {
            str = "";
        }
        return str;
    }
    
    public static double getLastBattery(Context context) {
        // Returned unchanged when the battery broadcast is missing, lacks level or scale, or
        // reports level 0.
        double fraction = 0.5D;
        try {
            // Registering a null receiver just returns the last sticky battery broadcast without
            // subscribing. A null result makes getIntExtra throw, and the catch turns that into
            // the 0.5 default.
            Intent intent = context.registerReceiver(null,
                    new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            int level = intent.getIntExtra("level", -1);
            double scale = intent.getIntExtra("scale", -1);
            if ((level > 0) && (scale > 0)) {
                // scale is a double, so this divides in floating point: level 37 of scale 100 gives
                // 0.37.
                fraction = level / scale;
            }
        } catch (Exception e) {
        }
        return fraction;
    }

    public static Location getLocation(Context context) {
        Location location = null;
        LocationManager locationManager = (LocationManager) context
                .getSystemService("location");
        // Only a SecurityException, raised when location permission is missing, is caught; it
        // yields null.
        try {
            List providers = locationManager.getProviders(true);
            // Walks the enabled providers from last to first and stops at the first one holding a
            // cached fix. No new fix is requested, so the result can be stale or null.
            for (int i = -1 + providers.size(); (location == null)
                    && (i >= 0); i--)
                location = locationManager.getLastKnownLocation(
                        (String) providers.get(i));
        } catch (SecurityException e) {
        }
        return location;
    }

    public static String getNetWorkOperatorCode(Context context) {
        String str = ((TelephonyManager) context
                .getSystemService("phone")).getNetworkOperator();
        // An unavailable operator code, null or empty, is reported as "0", so the result is never
        // empty.
        if ((str == null) || (str.equals("")))
            str = "0";
        return str;
    }

    public static String getNetWorkType(Context context) {
        String str = "";
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Produces "1/<subtype>" for Wi-Fi and "0/<subtype>" for any other transport, such as
        // "0/13" for a mobile link with subtype 13. With no connected network the result stays
        // empty.
        if ((networkInfo != null) && (networkInfo.isConnected()))
            str = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    ? "1"
                    : "0") + "/" + networkInfo.getSubtype();
        return str;
    }

    public static int getNetworkMainType(Context context) {
        int i = NETWORK_TYPE_UNKNOWN;
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if ((networkInfo != null) && (networkInfo.isConnected())) {
            // Wi-Fi maps to NETWORK_TYPE_WIFI, and only TYPE_MOBILE goes through the subtype
            // switch. Any other connected transport stays NETWORK_TYPE_UNKNOWN.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                i = NETWORK_TYPE_WIFI;
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Subtype values are TelephonyManager network type codes, grouped into the GSM, 3G
                // and 4G constants; codes not listed, including 0, give NETWORK_TYPE_UNKNOWN.
                switch (networkInfo.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        i = NETWORK_TYPE_GSM;
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        i = NETWORK_TYPE_3G;
                        break;
                    case 13:
                    	i = NETWORK_TYPE_4G;
                        break;
                    default:
                        i = NETWORK_TYPE_UNKNOWN;
                        break;
                }
            }
        }
        return i;
    }

    public static int getOrientation(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context
                .getSystemService("window"))
                .getDefaultDisplay().getMetrics(displayMetrics);
        int i;
        // 1 when wider than tall, 2 when taller than wide and 3 when square; setShakeOrientation
        // uses the same encoding.
        if (displayMetrics.widthPixels > displayMetrics.heightPixels)
            i = 1;
        else if (displayMetrics.heightPixels > displayMetrics.widthPixels)
            i = 2;
        else
            i = 3;
        return i;
    }

    public static String getSdCardFreeSpace() {
        String str = "";
        try {
            // Same computation as getDiskFreeSpace but on external storage; with no storage
            // mounted or on any StatFs failure the result is empty.
            File dir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(dir.getPath());
            BigInteger blocks = BigInteger
                    .valueOf(statFs.getAvailableBlocks());
            BigInteger blockSize = BigInteger.valueOf(statFs
                    .getBlockSize());
            str = blocks.multiply(blockSize).toString();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(str)) {
            str = "";
        }
        return str;
    }

    public static String getSdCardTotalSpace() {
        String str = "";
        try {
            File dir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(dir.getPath());
            BigInteger blocks = BigInteger.valueOf(statFs.getBlockCount());
            BigInteger blockSize = BigInteger.valueOf(statFs.getBlockSize());
            str = blocks.multiply(blockSize).toString();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(str)) {
            str = "";
        }
        return str;
    }

    public static int getShakeOrientation(Context context) {
        int i;
        // Prefers the size recorded by setShakeOrientation; until that is called, the current
        // display is measured on every call.
        if (shakeOrientation == -1) {
            i = getOrientation(context);
        } else {
            i = shakeOrientation;
        }
        return i;
    }

    public static String getSysLogInfo() {
        BufferedReader bufferedReader = null;
        String str = "";
        Process process = null;
        try {
            // Captures the last 100 log lines with timestamps; only IOException is caught, so
            // other failures propagate.
            process = Runtime.getRuntime().exec("logcat -t 100 -v time");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(),"UTF-8"));
            StringBuilder logBuilder = new StringBuilder();
            String line = "";
            int count = 0;
            while ((line = bufferedReader.readLine()) != null) {
                // Drops the first two lines read and keeps the rest, each ending with a newline.
                if (++count > 2) {
                    logBuilder.append(line).append("\n");
                }
            }
            // Base64.DEFAULT inserts line breaks into long output. If anything fails before this
            // step, the method returns an empty string.
            str = Base64.encodeToString(logBuilder.toString().getBytes("UTF-8"),Base64.DEFAULT);
        } catch (IOException e) {
        } finally {
            try {
                if (process != null) {
                    // exitValue throws while the process is still running, and that is the signal
                    // to destroy it so no logcat process is left behind.
                    try {
                        process.exitValue();
                    } catch (IllegalThreadStateException itse) {
                        process.destroy();
                    }
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
            }
        }
        return str;
    }

    public static String getTotalMemory() {
        String digits = "";
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            String firstLine;
            try {
                firstLine = reader.readLine();
            } finally {
                reader.close();
            }
            // Keeps only the digits of the first line, so "MemTotal: 3891234 kB" becomes
            // "3891234". The appended "000" then scales that kB figure by 1000, giving
            // "3891234000".
            digits = Pattern.compile("[^0-9]").matcher(firstLine).replaceAll("");
        } catch (IOException e) {
        }
        // On an IOException, digits is still empty, so the result is just "000".
        return digits + "000";
    }

    public static boolean isCharging(Context context) {
        boolean bool = false;
        try {
            int i = context.registerReceiver(null,
                    new IntentFilter("android.intent.action.BATTERY_CHANGED"))
                    .getIntExtra("status", -1);
            // 2 and 5 are the BatteryManager status codes for charging and full, so a full battery
            // on a charger also counts. A missing broadcast or extra leaves the result false.
            if ((i == 2) || (i == 5))
                bool = true;
        } catch (Exception e) {
        }
        return bool;
    }

    public static boolean isRooted() {
        boolean bool = false;
        String[] suDirs = {
                "/sbin/",
                "/system/bin/",
                "/system/xbin/",
                "/data/local/xbin/",
                "/data/local/bin/",
                "/system/sd/xbin/",
                "/system/bin/failsafe/",
                "/data/local/" };
        // Returns true as soon as a file named su exists in any listed directory; it checks only
        // that the file exists, not whether it can run.
        for (String str : suDirs)
            if (new File(str + "su").exists()) {
                bool = true;
                break;
            }
        return bool;
    }

    public static void setShakeOrientation(int width, int height) {
        // Same encoding as getOrientation, so equal sides keep 3.
        int i = 3;
        if (width > height)
            i = 1;
        else if (height > width)
            i = 2;
        shakeOrientation = i;
    }
}
