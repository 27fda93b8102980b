/*
 * Loads bitmaps for ImageViews on one background HandlerThread, trying an in-memory LruCache, then
 * a disk cache, then a fresh decode. displayImage tags the view with its URL and pushes an
 * ImageRequest onto a stack. processNext sends the top request to the worker only when none is in
 * flight, and records it in a FIFO queue. The worker stores the result in memory and posts it
 * back. The UI handler then pops the matching request, binds the bitmap only if the view's tag
 * still equals that URL, and starts the next request.
 */
package com.draroren.pm.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.draroren.pm.PMApplication;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

public class ImageLoader {

	/**
	 * Application context captured by the first from() call. The constructor and urlToFilePath use
	 * it to reach the cache directory.
	 */
	private static PMApplication appContext;
	private static ImageLoader singleInstance;

	/**
	 * Stack of requests, so the most recently queued one is served first. queueImage keeps at most
	 * one entry per view.
	 */
	private Stack<ImageRequest> pendingTasks = new Stack<ImageRequest>();
	/**
	 * Holds the requests sent to the worker in send order. Because only one is out at a time,
	 * removing the head on each reply pairs that reply with its request.
	 */
	private Queue<ImageRequest> inFlightTasks = new LinkedList<ImageRequest>();
	private Handler workerHandler;
	private Handler uiHandler;
	/**
	 * Set false in processNext when a request is sent, and set back to true by every message the
	 * UI handler receives.
	 */
	private boolean workerIdle = true;

	/**
	 * When true, the next delivered bitmap cross-fades in. It is cleared after that delivery and
	 * set again by the worker after cropping a thumbnail.
	 */
	private boolean crossFade = true;
	public LruCache<String, Bitmap> memoryCache;
	public DiskCache diskCache;
	private String currentUrl;
	private Bitmap currentBitmap;
	private ImageView currentView;
	private int currentWidth;
	private int currentHeight;
	
	/**
	 * Must run on the main thread, because the first call builds the UI Handler, which binds to
	 * the calling thread's looper. Later calls return the same instance whatever Context is
	 * passed.
	 */
	public static ImageLoader from(Context context) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		}

		if (appContext == null) {
			appContext = ((PMApplication) context.getApplicationContext());
		}

		if (singleInstance == null) {
			singleInstance = new ImageLoader(appContext);
		}

		return singleInstance;
	}

	private ImageLoader(final Context context) {
		this.uiHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				if (msg != null) {
					switch (msg.what) {
						case 2:
							final ImageRequest request = ImageLoader.this.inFlightTasks.remove();
							if (request != null && request.view != null && request.view.getTag() != null) {
								if (request.url != null && msg.obj instanceof Bitmap && msg.obj != null) {
									final Bitmap bitmap = (Bitmap) msg.obj;
									// The tag check skips views rebound to another URL while the
									// load ran, as with recycled list rows.
									if (request.url.equals((String) request.view.getTag())) {
										ImageLoader.this.setImage(request.view, bitmap, ImageLoader.this.crossFade);
										ImageLoader.this.crossFade = false;
									}
								}
							}
							break;
					}
				}

				// Look for more!
				ImageLoader.this.workerIdle = true;
				// Every reply frees the worker, so the next pending request goes out even when
				// nothing was displayed.
				if (ImageLoader.this.workerHandler != null) {
					ImageLoader.this.processNext();
				}

			}
		};

		// Use 1/8th of the available memory for memory cache.
		final int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// memClass is in megabytes and capped at 32, so a 64 MB class gives 1024*1024*32/8 =
		// 4194304. sizeOf reports bytes, so this limit is in bytes too.
		final int cacheSize = 1024 * 1024 * (memClass > 32 ? 32 : memClass) / 8;
		this.memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(final String key, final Bitmap value) {
				return this.bitmapSize(key, value);
			}

			protected int bitmapSize(final String key, final Bitmap bitmap) {
				// Row bytes times height equals the pixel buffer size, matching the byte units of
				// cacheSize.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};

		// openCache returns null when the directory is not a writable directory, so the worker
		// checks diskCache before using it.
		this.diskCache = DiskCache.openCache(context,
				DiskCache.getDiskCacheDir(context, "thumbnails"),
				1024 * 1024 * 8);
	}

	/**
	 * Unlike the three-argument form, this reloads even when the tag already holds the URL. It
	 * keys the memory cache by URL, width and height joined, so "a.png" at 100x200 becomes
	 * "a.png100200".
	 */
	public void displayImage(final ImageView img, final String imageUrl,
			final int defaultResId, final int width, final int height) throws IOException {
		if (img != null) {
			this.currentView = img;
			this.currentUrl = imageUrl;
			this.currentWidth = width;
			this.currentHeight = height;

			// A negative defaultResId leaves the view untouched. Otherwise the placeholder becomes
			// the background if none is set, and the old image is cleared.
			if (defaultResId >= 0) {
				if (img.getBackground() == null) {
					img.setBackgroundResource(defaultResId);
				}
				img.setImageDrawable(null);
			}

			if (imageUrl != null && !imageUrl.equals("")) {
				this.currentView.setTag(this.currentUrl);
				this.currentBitmap = this.memoryCache.get(imageUrl + width + height);
				if (this.currentBitmap != null) {
					this.setImage(this.currentView, this.currentBitmap, false);
				} else {
					final String filePath = this.urlToFilePath(this.currentUrl);
					// Only URLs containing a '.' get a file path, so URLs without one are never
					// queued.
					if (filePath != null) {
						this.queueImage(new ImageRequest(this.currentView,
								this.currentUrl, filePath, defaultResId, width, height));
					}
				}
			}

		} 
	}
	
	public void displayImage(final ImageView img, final String imageUrl,
			final int defaultResId) {

		// Skips all work when the view's tag already equals the URL, so rebinding the same row
		// neither reloads nor flashes the placeholder.
		if (img != null
				&& (img.getTag() == null
						||  !img.getTag().toString().equals(imageUrl))) {
			if (defaultResId >= 0) {
				if (img.getBackground() == null) {
					img.setBackgroundResource(defaultResId);
				}
				img.setImageDrawable(null);
			}

			if (imageUrl != null && !imageUrl.equals("")) {
				img.setTag(imageUrl);
				final Bitmap bitmap = this.memoryCache.get(imageUrl);
				if (bitmap != null) {
					this.setImage(img, bitmap, false);
				} else {
					final String filePath = this.urlToFilePath(imageUrl);
					if (filePath != null) {
						this.queueImage(new ImageRequest(img, imageUrl,
								filePath, defaultResId));
					}
				}
			}
		} 
	}

	/**
	 * Earlier pending requests for the same view are dropped, so only the latest URL asked for
	 * that view gets loaded.
	 */
	public void queueImage(final ImageRequest request) {
		final Iterator<ImageRequest> iterator = this.pendingTasks.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().view == request.view) {
				iterator.remove();
			}
		}

		// Use a stack collection to add the top priority task at the head.
		this.pendingTasks.push(request);

		// Kick off the next task processing if needed.
		this.processNext();
	}

	private void processNext() {
		// The worker thread is created on first use and then kept. The UI handler checks
		// workerHandler for null before calling back here.
		if (this.workerHandler == null) {
			// 工作线程只能通过消息与主线程通信
			final HandlerThread imageThread = new HandlerThread("image_loader");
			imageThread.start();
			this.workerHandler = new ImageLoadHandler(imageThread.getLooper());
		}
		// Sending at most one request at a time keeps inFlightTasks in step with the replies.
		if (this.workerIdle && this.pendingTasks.size() > 0) {
			final ImageRequest request = this.pendingTasks.pop();
			final Message message = this.workerHandler.obtainMessage(1, request);
			this.workerHandler.sendMessage(message);
			this.workerIdle = false;
			this.inFlightTasks.add(request);
		}
	}

	/**
	 * Binds the bitmap to the view, optionally with a cross-fade.
	 */
	private void setImage(final ImageView view, final Bitmap bitmap,
			final boolean fade) {
		if (fade) {
			final TransitionDrawable transition = new TransitionDrawable(
					new Drawable[] {
							new ColorDrawable(Color.TRANSPARENT),
							new BitmapDrawable(bitmap) });

			transition.setCrossFadeEnabled(true);
			view.setImageDrawable(transition);
			// The transition fades from transparent to the bitmap over 300 ms.
			transition.startTransition(300);
		} else {
			view.setImageBitmap(bitmap);
		}
	}

	/**
	 * Builds a path in the app cache directory from the URL's MD5 followed by the text after the URL's
	 * last '.', e.g. ".png". Returns null when the URL has no '.'.
	 */
	public String urlToFilePath(final String url) {
		final int dotPos = url.lastIndexOf('.');
		if (dotPos == -1) {
			return null;
		}

		final StringBuilder filePath = new StringBuilder();
		filePath.append(ImageLoader.appContext.getCacheDir().toString())
				.append('/');
		filePath.append(StringUtils.md5(url)).append(url.substring(dotPos));

		return filePath.toString();
	}

	/**
	 * Drops only queued requests. A request already sent to the worker still completes and is
	 * delivered.
	 */
	public void stop() {
		this.pendingTasks.clear();
	}

	public ImageView setBitmapToImageView(final ImageView img,
			final String imageUrl) {
		this.currentUrl = imageUrl;
		this.currentView = img;
		return this.currentView;
	}

	/**
	 * Returns the bitmap held in the memory cache for the given key.
	 */
	public Bitmap getBitmapFromMemory(final String url) {
		return this.memoryCache.get(url);
	}

	/**
	 * Keys must follow the loader's form: the URL alone, or the URL followed by width and height
	 * for sized requests.
	 */
	public void setBitmapToMemory(final String key, final Bitmap bitmap) {
		this.memoryCache.put(key, bitmap);
	}
	
	/**
	 * A width or height of 0 means the worker keeps the decoded bitmap uncropped.
	 */
	class ImageRequest {
		String url;
		String filePath;
		ImageView view;
		int placeholderRes;
		int requestWidth = 0;
		int requestHeight = 0;

		ImageRequest(final ImageView view, final String url,
				final String filePath, final int defaultRes) {
			this.view = view;
			this.url = url;
			this.filePath = filePath;
			this.placeholderRes = defaultRes;
		}

		ImageRequest(final ImageView view, final String url,
				final String filePath, final int defaultRes,
				final int requestWidth, final int requestHeight) {
			this.view = view;
			this.url = url;
			this.filePath = filePath;
			this.placeholderRes = defaultRes;
			this.requestWidth = requestWidth;
			this.requestHeight = requestHeight;
		}
	}
	
	/**
	 * Runs on the image_loader thread. Message 1 carries an ImageRequest to load, and message 3
	 * quits the thread's looper.
	 */
	class ImageLoadHandler extends Handler {

		public ImageLoadHandler(final Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(final Message msg) {
			if (msg == null) {
				return;
			}
			ImageRequest request = null;
			Bitmap bitmap = null;
			switch (msg.what) {
			case 1:
				if (msg.obj != null && msg.obj instanceof ImageRequest) {
					request = (ImageRequest) msg.obj;
					final String url = request.url;
					if (url == null) {
						break;
					}

					bitmap = ImageLoader.this.diskCache != null
							? ImageLoader.this.diskCache.get(url) : null;
					if (bitmap == null) {
						final BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 1;
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(url, options);  
						// The bounds-only decode above fills outWidth and outHeight. For example,
						// a 1000x1000 image gives 1000*1000*4/2000000 = 2, which halves each side,
						// and BitmapFactory treats results below 1 as 1.
						options.inSampleSize = (options.outHeight * options.outWidth * 4)
								/ 2000000;
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(url, options);
						// Cropping recycles the full-size decode and turns the cross-fade back on
						// for the next delivery.
						if (request.requestWidth != 0 && request.requestHeight != 0) {
							bitmap = ThumbnailUtils.extractThumbnail(
									bitmap,
									request.requestWidth,
									request.requestHeight,
									ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							ImageLoader.this.crossFade = true;
						}
					}
					if (bitmap != null) {
						if (request.requestWidth != 0 && request.requestHeight != 0) {
							// Sized results go under the URL+width+height key and plain ones under
							// the URL alone. An existing entry is never replaced.
							if (ImageLoader.this.memoryCache.get(url
									+ request.requestWidth
									+ request.requestHeight) == null) {
								ImageLoader.this.memoryCache.put(url
										+ request.requestWidth
										+ request.requestHeight, bitmap);
							}
						} else if (ImageLoader.this.memoryCache.get(url) == null) {
							ImageLoader.this.memoryCache.put(url, bitmap);
						}
					}

				}

				// The reply is posted even when bitmap is null, so the UI handler still pops the
				// request and frees the worker.
				if (ImageLoader.this.uiHandler != null) {
					final Message m = ImageLoader.this.uiHandler.obtainMessage(2,
							bitmap);
					ImageLoader.this.uiHandler.sendMessage(m);
				}

				break;

			case 3:
				Looper.myLooper().quit();
				break;
			}

		}
	}
}
