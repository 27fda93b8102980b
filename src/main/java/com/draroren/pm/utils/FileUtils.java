/*
 * Sizes and deletes directory trees, formats byte counts as B, KB, MB, GB or TB strings, and maps
 * file extensions to MIME types. getFileSize chains getFolderSize into getFormatSize.
 */
package com.draroren.pm.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.math.BigDecimal;
import java.util.Locale;

public class FileUtils {

	/**
	 * 获取文件夹大小
	 */
	public static long getFolderSize(File f) {
		long size = 0;
		try {
			// A null from listFiles, for a plain file or an unreadable directory, ends the walk
			// through the caught exception and keeps the sum so far.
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
		// A null or empty path does nothing.
		if (!TextUtils.isEmpty(directoryPath)) {
			try {
				File dir = new File(directoryPath);
				if (dir.isDirectory()) {
					File[] files = dir.listFiles();
					for (int i = 0; i < files.length; i++) {
						// Children are always deleted with true, so subdirectories are emptied and
						// removed. Only the root depends on the flag.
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
			// Below 1024 bytes the raw double is printed, so 512 gives "512.0B". For comparison,
			// 5242880 bytes passes the KB check and gives "5.00MB".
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

	/** 常见附件的扩展名与MIME类型 */
	private static final String[][] MIME_TABLE = {
			{ "doc", "application/msword" },
			{ "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ "xls", "application/vnd.ms-excel" },
			{ "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ "ppt", "application/vnd.ms-powerpoint" },
			{ "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ "pdf", "application/pdf" },
			{ "txt", "text/plain" },
			{ "htm", "text/html" },
			{ "html", "text/html" },
			{ "jpg", "image/jpeg" },
			{ "jpeg", "image/jpeg" },
			{ "png", "image/png" },
			{ "gif", "image/gif" },
			{ "mp3", "audio/mpeg" },
			{ "mp4", "video/mp4" },
			{ "zip", "application/zip" },
			{ "rar", "application/x-rar-compressed" },
			{ "apk", "application/vnd.android.package-archive" } };

	/**
	 * 按扩展名取文件的MIME类型，未知时为任意类型
	 */
	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// A name with no dot, or one ending in a dot, has no extension and maps to the wildcard
		// type.
		if (dot < 0 || dot == name.length() - 1) {
			return "*/*";
		}
		// Lowercasing in Locale.US lets "Report.DOCX" match the "docx" entry whatever the device
		// locale is.
		String ext = name.substring(dot + 1).toLowerCase(Locale.US);
		for (String[] entry : MIME_TABLE) {
			if (entry[0].equals(ext)) {
				return entry[1];
			}
		}
		// Extensions missing from MIME_TABLE fall back to the platform MimeTypeMap, and then to
		// the wildcard type.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type != null ? type : "*/*";
	}
}
