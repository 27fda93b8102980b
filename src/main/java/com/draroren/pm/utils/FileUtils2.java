package com.draroren.pm.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 文件类型工具
 */
public class FileUtils2 {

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
		if (dot < 0 || dot == name.length() - 1) {
			return "*/*";
		}
		String ext = name.substring(dot + 1).toLowerCase(Locale.US);
		for (String[] entry : MIME_TABLE) {
			if (entry[0].equals(ext)) {
				return entry[1];
			}
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type != null ? type : "*/*";
	}
}
