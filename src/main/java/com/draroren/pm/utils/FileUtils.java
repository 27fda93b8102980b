package com.draroren.pm.utils;

import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

public class FileUtils {

	/**
	 * 获取文件夹大小
	 */
	public static long getFolderSize(File f) {
		long size = 0;
		try {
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
	
	/**
	 * 删除指定目录下文件
	 * @param directoryPath
	 * @param isDeleteRootDir
	 */
	public static void deleteFolderFile(String directoryPath, boolean isDeleteRootDir) {
		if (!TextUtils.isEmpty(directoryPath)) {
			try {
				File dir = new File(directoryPath);
				if (dir.isDirectory()) {
					File[] files = dir.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFolderFile(files[i].getAbsolutePath(), true);
					}
				}
				if (isDeleteRootDir) {
					if (!dir.isDirectory()) {
						dir.delete();
					} else if (dir.listFiles().length == 0) {
						dir.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getFileSize(File f) {
		return FileUtils.getFormatSize(FileUtils.getFolderSize(f));
	}
	
	/**
	 * 格式化文件大小
	 */
	public static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return size + "B";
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
