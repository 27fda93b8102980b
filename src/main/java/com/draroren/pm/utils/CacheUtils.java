/*
 * Measures and clears the app's internal cache directory and, only when external storage is
 * mounted, its external cache directory too. The combined byte count is reported as a rounded size
 * string.
 */
package com.draroren.pm.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {
	
	/**
	 * 获取缓存大小
	 */
	public static String getTotalCacheSize(Context context) {
		// A failure partway through keeps the size summed so far, so the result can undercount.
		long size = 0;
		try {
			size = getFolderSize(context.getCacheDir());
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				size += getFolderSize(context.getExternalCacheDir());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getFormatSize(size);
	}
	
	/**
	 * 清除所有缓存
	 */
	public static void clearAllCache(Context context) {
		deleteRecursively(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteRecursively(context.getExternalCacheDir());
		}
	}
	
	/**
	 * Deletes children depth first and returns false at the first failure, which leaves the
	 * directory in place. A null argument also returns false.
	 */
	private static boolean deleteRecursively(File f) {
		if (f != null) {
			if (f.isDirectory()) {
				for (String child : f.list()) {
					if (!deleteRecursively(new File(f, child))) {
						return false;
					}
				}
			}
			return f.delete();
		}
		return false;
	}
	
	/**
	 * 取得文件夹大小
	 */
	public static long getFolderSize(File f) {
		long size = 0;
		try {
			// listFiles returns null for a plain file or an unreadable path, and the exception
			// this causes is caught. The method then returns 0 or the partial sum.
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					size = size + getFolderSize(files[i]);
				} else {
					size = size + files[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return size;
	}
	
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		// Anything under 1024 bytes, including 0, is reported as "0K". For example, 1536 bytes
		// gives 1.5, which returns "1.50KB".
		if (kiloByte < 1) {
			return "0K";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "KB";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "MB";		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
					.toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
				+ "TB";
	}
	
}
