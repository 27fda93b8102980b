package com.draroren.pm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmap cache on disk, one file per key named "cache_" plus the URL-encoded key. The map tracks
 * known entries in access order, so its first entry is the least recently used.
 */
public class DiskCache {

	private final File directory;

	/**
	 * Maximum number of entries in the cache.
	 */
	private final int maxEntries = 64;

	/**
	 * Running count of cache's entries.
	 */
	private int entryCount = 0;

	/**
	 * Maximum size of the cache in bytes.
	 */
	private long maxSize = 1024 * 1024 * 5;

	/**
	 * Running total size of the cache in bytes.
	 */
	private int totalSize = 0;

	/**
	 * The format to use when writing bitmap data.
	 */
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

	/**
	 * The image compression quality.
	 */
	private int quality = 70;

	/**
	 * Size of individual read/write buffers.
	 */
	private final int bufferSize = 4096;

	/**
	 * Accept only cache files.
	 */
	private static final FilenameFilter CACHE_FILTER;

	/**
	 * Contains all the cache's entries.
	 */
	private final Map<String, String> entries = Collections
			.synchronizedMap(new LinkedHashMap<String, String>(32, .75f, true));

	/**
	 * Initialize filter.
	 */
	static {
		CACHE_FILTER = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// Only files with the cache_ prefix count as entries, so deleteCacheFiles leaves
				// other files in the directory alone.
				return filename.startsWith("cache_");
			}
		};
	}

	/**
	 * Private constructor used to initialize instance variables.
	 * <p/>
	 * To create an instance of this class, use the openCache() wrapper.
	 *
	 * @param dir     The directory in use by the cache.
	 * @param maxSize The maximum cache size in bytes.
	 */
	private DiskCache(final File dir, final long maxSize) {
		this.directory = dir;
		this.maxSize = maxSize;
	}

	/**
	 * Opens a cache in the given directory. Creates the cache if needed.
	 *
	 * @param context         A context to access directories.
	 * @param directory       The directory to hold cache files.
	 * @param maxSize         The maximum cache size in bytes.
	 * @return The cache or NULL if problems arise (invalid directory, ...).
	 */
	public static DiskCache openCache(final Context context,
									  final File directory, final long maxSize) {
		// mkdir creates only the last path segment; if a parent is missing, the check below
		// returns null.
		if (!directory.exists()) {
			directory.mkdir();
		}

		if (!directory.isDirectory() || !directory.canWrite()) {
			return null;
		}
		return new DiskCache(directory, maxSize);
	}

	/**
	 * Writes only when the key has no entry yet, so an existing entry is never overwritten. Write,
	 * record and trim all run under the map lock. I/O failures are dropped and leave no entry
	 * recorded.
	 */
	public void put(final String key, final Bitmap data) {
		synchronized (this.entries) {
			if (this.entries.get(key) == null) {
				try {
					final String file = createFilePath(this.directory, key);
					if (writeBitmap(data, file)) {
						this.recordEntry(key, file);
						this.trimToSize();
					}
				} catch (final FileNotFoundException e) {
				} catch (final IOException e) {
				}
			}
		}
	}

	private void recordEntry(final String key, final String value) {
		this.entries.put(key, value);
		this.entryCount = this.entries.size();
		this.totalSize += new File(value).length();

	}

	/**
	 * Evicts least recently accessed entries while over maxEntries or maxSize, but at most four
	 * per call, so the cache can stay over its limits until later puts trim it further.
	 */
	private void trimToSize() {
		int i = 0;
		while (i < 4
				&& (this.entryCount > this.maxEntries || this.totalSize > this.maxSize)) {
			final Map.Entry<String, String> eldest = this.entries.entrySet()
					.iterator().next();
			final File toBeDeleted = new File(eldest.getValue());
			// The length is read before the delete because a deleted file reports length 0.
			final long length = toBeDeleted.length();
			this.entries.remove(eldest.getKey());
			toBeDeleted.delete();
			this.entryCount = this.entries.size();
			this.totalSize -= length;
			i++;
		}
	}

	/**
	 * With no map entry, falls back to a matching file already on disk, for example one written by
	 * an earlier instance, and records it. An OutOfMemoryError while decoding returns null.
	 */
	public Bitmap get(final String key) {
		synchronized (this.entries) {
			try {
				final String file = this.entries.get(key);
				if (file != null) {
					return BitmapFactory.decodeFile(file);
				} else {
					final String existingFile = createFilePath(
							this.directory, key);
					if (new File(existingFile).exists()) {
						this.recordEntry(key, existingFile);
						return BitmapFactory.decodeFile(existingFile);
					}
				}
			} catch (final OutOfMemoryError e) {
			}
			return null;
		}
	}

	/**
	 * Like get, a matching file found on disk is recorded as an entry.
	 */
	public boolean containsKey(final String key) {
		synchronized (this.entries) {
			boolean found = false;
			if (this.entries.containsKey(key)) {
				found = true;
			} else {
				final String existingFile = createFilePath(this.directory, key);
				if (new File(existingFile).exists()) {
					this.recordEntry(key, existingFile);
					found = true;
				}
			}
			return found;
		}
	}

	public void clearCache() {
		synchronized (this.entries) {
			DiskCache.deleteCacheFiles(this.directory);
			this.entries.clear();
			this.entryCount = 0;
			this.totalSize = 0;
		}
	}

	/**
	 * Clears (deletes) the cache.
	 *
	 * @param context
	 *            A context.
	 * @param uniqueName
	 *            The cache.
	 */
	public static void clearCache(final Context context, final String uniqueName) {
		DiskCache.deleteCacheFiles(getDiskCacheDir(context, uniqueName));
	}

	/**
	 * Delete all files of the cache in the given directory.
	 *
	 * @param dir
	 *            The directory to clear.
	 */
	private static void deleteCacheFiles(final File dir) {
		final File[] files = dir.listFiles(DiskCache.CACHE_FILTER);
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	/**
	 * A safe place to put new files.
	 *
	 * @param uniqueName
	 *            Is used to create a unique directory.
	 * @return the directory to hold cache files.
	 */
	public static File getDiskCacheDir(final Context context,
                                       final String uniqueName) {
		// The cache directory is a subdirectory of the app's internal cache directory.
		final String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	public static String createFilePath(final File parentDirectory,
										final String key) {
		String path = null;
		try {
			// "*" is stripped before encoding, so keys that differ only in "*" share one file.
			// Example: key "a/b*" gives "cache_a%2Fb".
			path = parentDirectory.getAbsolutePath() + File.separator
					+ "cache_"
					+ URLEncoder.encode(key.replace("*", ""), "UTF-8");
		} catch (final UnsupportedEncodingException e) { // 对编码格式的异常进行捕获
		}
		// UTF-8 is a required charset, so the null path is not expected in practice.
		return path;
	}

	public String createFilePath(final String key) {
		return DiskCache.createFilePath(this.directory, key);
	}

	/**
	 * Set compression parameters.
	 *
	 * @param format
	 *            The format to use when compressing bitmap data.
	 * @param quality
	 *            Hint for compression.
	 */
	public void setCompressParams(final Bitmap.CompressFormat format, final int quality) {
		// Affects later writes only; files already written keep their format.
		this.compressFormat = format;
		this.quality = quality;
	}

	/**
	 * The stream is closed even when compress throws. put records the entry only when this returns
	 * true.
	 */
	private boolean writeBitmap(final Bitmap bitmap, final String path)
			throws IOException {
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(path),
					this.bufferSize);
			return bitmap.compress(this.compressFormat, this.quality, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
