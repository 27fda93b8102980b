package com.draroren.pm.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片压缩：把一张图片（本地文件，或已显示过的网络图片的地址）缩小并按JPEG重新编码，写到应用缓存目录的 compress/ 下。
 * 挡位越高压得越狠：3挡及以上最长边不超过1280像素、质量60，其余最长边1920像素、质量80。
 * 压缩在后台线程，结果回到主线程的 CompressListener。
 * 用法：ImageCompressor.get(context).load(file).putGear(3).setCompressListener(listener).launch()
 */
public class ImageCompressor {

	private final File cacheDir;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private File source;
	private int gear = 3;
	private CompressListener listener;

	private ImageCompressor(Context context) {
		cacheDir = new File(context.getCacheDir(), "compress");
	}

	public static ImageCompressor get(Context context) {
		return new ImageCompressor(context);
	}

	public ImageCompressor load(File file) {
		source = file;
		return this;
	}

	public ImageCompressor putGear(int gear) {
		this.gear = gear;
		return this;
	}

	public ImageCompressor setCompressListener(CompressListener listener) {
		this.listener = listener;
		return this;
	}

	/** 开始压缩 */
	public void launch() {
		if (listener != null) {
			listener.onStart();
		}
		final File input = source;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File output = compress(input);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSuccess(output);
							}
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onError(e);
							}
						}
					});
				}
			}
		}, "ImageCompressor").start();
	}

	private File compress(File input) throws IOException {
		int maxSide = gear >= 3 ? 1280 : 1920;
		int quality = gear >= 3 ? 60 : 80;
		// 网络图片的地址（new File 把 "//" 并成了 "/"）：取图片加载器显示它时缓存的文件
		if (input.getPath().matches("https?:/[^/].*")) {
			input = ImageLoader.getInstance().getDiskCache().get(input.getPath().replaceFirst(":/", "://"));
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(input.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("不是图片文件：" + input.getPath());
		}
		int longest = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (longest / (sampleSize * 2) >= maxSide) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(input.getAbsolutePath(), options);
		if (bitmap == null) {
			throw new IOException("图片解码失败：" + input.getPath());
		}

		// 缩放到最长边不超过 maxSide
		float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			bitmap.recycle();
			bitmap = scaled;
		}

		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			throw new IOException("无法创建目录：" + cacheDir.getPath());
		}
		File output = new File(cacheDir, System.currentTimeMillis() + "_" + input.getName().replaceAll("\\.\\w+$", "") + ".jpg");
		OutputStream out = new FileOutputStream(output);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				throw new IOException("图片编码失败：" + output.getPath());
			}
		} finally {
			out.close();
			bitmap.recycle();
		}
		return output;
	}
}
