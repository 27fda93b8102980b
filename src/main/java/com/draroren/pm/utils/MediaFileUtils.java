/*
 * Builds files for photos, zip archives and temporary data on storage, and resolves a file or
 * content Uri to a File on disk. Timestamped names use the current second. Temporary names come
 * from a shared Random and are retried until an unused one is created.
 */
package com.draroren.pm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class MediaFileUtils {

	private static String tempDirPath;
	private static final Random random = new Random();
	
	/**
	 * 返回一个新的jpeg File 文件用于存储下一张照片
	 */
	public static File getNewJpegFile() throws IOException {
		// Only the directory is created here, not the jpg file itself. Two calls within the same
		// second return the same path.
		File dir = new File(Environment.getExternalStorageDirectory() + "/loulilouwai/Pictures/");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
		String filename = timeStampFormat.format(new Date());
		return new File(dir + "/" + filename + ".jpg");
	}
	
	/**
	 * 在手机内存卡中生成一个Zip压缩文件 
	 */
	public static File getNewZipFile() throws IOException {
		// The erdaopm subdirectory is created before createNewFile is called.
		File dir = new File(Environment.getExternalStorageDirectory() + "/Pictures/");
		if (!dir.exists()) {
			dir.mkdir();
		}
		
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
		String filename = timeStampFormat.format(new Date());
		File newZip = new File(dir + "/erdaopm/" + filename + ".zip");
		newZip.getParentFile().mkdirs();
		// If the file already exists, createNewFile returns false and the same path is returned
		// anyway.
		newZip.createNewFile();		
		return newZip;
	}

	/**
	 * 返回一个位于默认临时目录下的 File 用于存储一张新照片.
	 */
	public static File getNewTemporaryFile(Context context) throws IOException {
		return MediaFileUtils.createTempFile("erdaopm/", null, null, context);
	}

	/**
	 * 为应用的临时数据创建一个 File
	 */
	public static File createTempFile(String prefix, String suffix, File directory, Context context)
			throws IOException {
		// The prefix doubles as the subdirectory name under external storage or the files
		// directory, for example "erdaopm/".
		if (prefix.length() < 3) {
			throw new IllegalArgumentException("prefix must be at least 3 characters");
		}
		if (suffix == null) {
			suffix = ".jpg";
		}

		// A caller-supplied directory is used as given and is not created. tempDirPath changes
		// only on this branch.
		if (directory == null) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				tempDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + prefix;
			} else {
				// 如果SD卡不可用，就存在应用的files目录下
				tempDirPath = context.getFilesDir().getAbsolutePath() + File.separator + prefix;
			}
			directory = new File(tempDirPath);
			if (!directory.exists()) {
				directory.mkdirs();
			}
		}
		File result;
		do {
			// createNewFile fails when the name already exists, so the loop retries with another
			// random int. Names can be negative, such as "-42.jpg".
			result = new File(directory, random.nextInt() + suffix);
		} while (!result.createNewFile());
		return result;
	}

	/**
	 * 获取绝对路径从Uri
	 */
	@SuppressLint("NewApi")
	public static File getFileByUri(Context context, Uri uri) {
		File file = null;
		String uriScheme = uri.getScheme();
		if (uriScheme.equals("file")) {
			file = new File(uri.getPath());
		} else if (uriScheme.equals("content")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
					&& DocumentsContract.isDocumentUri(context, uri)) {
				// The part after the first colon is used as a MediaStore image _ID, so "image:42"
				// gives "42". An id with no colon is used whole, since indexOf returns -1.
				String wholeID = DocumentsContract.getDocumentId(uri);
				// Split at colon, use second item in the array
				String id = wholeID.substring(wholeID.indexOf(':') + 1);
				String[] column = { MediaStore.Images.Media.DATA };
				// where id is equal to
				String sel = MediaStore.Images.Media._ID + "=?";
				Cursor cursor = context.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { id },
						null);
				if (cursor != null) {
					try {
						int columnIndex = cursor.getColumnIndex(column[0]);
						if (cursor.moveToFirst()) {
							String filePath = cursor.getString(columnIndex);
							file = new File(filePath);
						}
					} finally {
						cursor.close();
					}
				}
			} else {
				// Other content URIs are queried directly for their DATA column, reading the first
				// row.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = context.getContentResolver()
						.query(uri, filePathColumn, null, null, null);
				try {
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String filePath = cursor.getString(columnIndex);
					file = new File(filePath);
				} finally {
					cursor.close();
				}
			}
		}
		// Stays null for schemes other than file and content, or when the document query finds no
		// row.
		return file;
	}
	

}
