/*
 * Camera capture screen: previews the camera on a SurfaceView, takes a JPEG on each tap and saves
 * it to external storage, keeping a list of saved paths. A tap disables the button and calls
 * takePicture. The callback stores the bytes in the static pictureData and starts saveRunnable on
 * a new thread. That thread decodes, scales, rotates and writes the file, then posts message 1 or
 * 0. The handler then records the path, asks the media scanner to index it, re-enables the button
 * and restarts the preview. The camera is opened in surfaceCreated or onResume and released in
 * surfaceDestroyed, onPause or onDestroy. OK returns the list to the caller.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.draroren.pm.R;
import com.draroren.pm.utils.BitmapUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 拍照界面
 * 
 */
@SuppressLint("ValidFragment")
public class TakePhotoFragment extends BaseFragment {

	public TakePhotoFragment() {
	}
	
	public TakePhotoFragment(Activity activity) {
		this.activity = activity;
	}
	private Intent launchIntent;
	private DisplayMetrics displayMetrics;
	private SurfaceView surfaceView;
	private ImageButton takePhotoButton;// 拍照按钮
	private ImageButton okButton;// 完成按钮
	private ImageView previewImage;// 预览图片
	private ImageButton closeButton;// 关闭按钮

	/**
	 * Starts from the caller's "dataList" extra, so the 6-photo limit counts earlier photos as
	 * well as new ones.
	 */
	private ArrayList<String> selectedPhotos;
	/**
	 * Null whenever released, except after onDestroy, which releases it without clearing.
	 */
	private Camera camera;
	/**
	 * Written at the end of savePicture on the worker thread and read by the handler only after
	 * message 1.
	 */
	private String savedPath;
	private Bitmap bitmap = null;

	/**
	 * Static, so it is shared across instances; set by the picture callback and read by
	 * saveRunnable, which takes no arguments.
	 */
	public static byte[] pictureData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.take_photo_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		readScreenAndPhotoList();
		findViews();
		setupSurface();
	}

	private void readScreenAndPhotoList() {
		displayMetrics = new DisplayMetrics();
		launchIntent = activity.getIntent();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// Null when the caller passed no list.
		selectedPhotos = launchIntent.getStringArrayListExtra("dataList");
		if (selectedPhotos == null) {
			selectedPhotos = new ArrayList<String>();
		}
	}

	private void findViews() {
		View view = this.getView();
		surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
		previewImage = (ImageView) view.findViewById(R.id.preview_img);
		takePhotoButton = (ImageButton) view.findViewById(R.id.take_photo);
		takePhotoButton.setOnClickListener(this);
		closeButton = (ImageButton) view.findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		okButton = (ImageButton) view.findViewById(R.id.ok);
		okButton.setOnClickListener(this);
	}

	private void setupSurface() {
		// Push-buffer type is what camera previews needed on older Android versions; newer ones
		// set it automatically.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setFixedSize(displayMetrics.widthPixels,
				displayMetrics.heightPixels);// 设置Surface分辨率
		surfaceView.getHolder().setKeepScreenOn(true);// 屏幕常亮
		surfaceView.getHolder().addCallback(new CameraSurfaceCallback());// 为SurfaceView的句柄添加一个回调函数
	}

	/**
	 * 相机的缓存图片回调
	 * 
	 */
	private final class PictureTakenCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			pictureBundle = new Bundle();
			pictureBundle.putByteArray("bytes", data);
			pictureData = data;
			new Thread(saveRunnable).start();
		}
	}

	/**
	 * 图片的保存
	 */
	Bundle pictureBundle = null;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the fragment, so these
	 * cases run on that thread rather than the saving thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				// The path is added only after the file was written successfully.
				selectedPhotos.add(savedPath);
				activity.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.parse("file://" + savedPath)));// 通知相册刷新
				takePhotoButton.setEnabled(true);
				if (camera != null) {
					// takePicture stops the preview, so it must be restarted before the next shot.
					camera.startPreview();
				}
				break;
			}
			case 0: {
				// Any exception thrown during the save ends up here, and the button is re-enabled
				// so the user can retry.
				showToast("照片保存失败", activity);
				takePhotoButton.setEnabled(true);
				if (camera != null) {
					camera.startPreview();
				}
				break;
			}
			}
		}
	};

	/**
	 * 缓存图片的保存
	 */
	public void savePicture(byte[] data) {
		// 手机上的保存路径
		Date date = new Date();
		// yyyyMMddHHmmss changes once per second, so two saves within the same second write to the
		// same file name.
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(date)
				+ ".jpg";// 自定义图片名
		File pictureDir = new File(Environment.getExternalStorageDirectory()
				+ "/erdaopm/");
		if (!pictureDir.exists()) {
			// mkdir creates only the last directory level, and its result is not checked.
			pictureDir.mkdir();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode pass reads only the image bounds; computeSampleSize uses them to choose
		// inSampleSize for the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = BitmapUtils.computeSampleSize(options,
				1024, 1920 * 1080);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory
				.decodeByteArray(data, 0, data.length, options);
		// Stretched to exactly 1920x1080 whatever the source aspect ratio, without filtering.
		bitmap = Bitmap.createScaledBitmap(bitmap, 1920, 1080, false);
		File nt = new File(pictureDir, fileName);
		saveRotatedBitmap(bitmap, nt);
		// By now saveRotatedBitmap has replaced bitmap with the copy read back from the saved
		// file; post moves setImageBitmap onto the view's UI thread.
		final Bitmap shown = bitmap;
		previewImage.post(new Runnable() {
			@Override
			public void run() {
				previewImage.setImageBitmap(shown);
			}
		});
		savedPath = nt.toString();
	}

	private void saveRotatedBitmap(Bitmap bmp, File file) {
		/* 利用BitmapUtils类压缩图片 */
		BitmapUtils bitmapUtils = new BitmapUtils();
		/* 调整角度 */
		Display dipsplay = activity.getWindowManager().getDefaultDisplay();
		// getRotation returns 0 to 3 quarter turns; 90 - r*90 gives 90° for r=0, 0° for r=1 and
		// -180° for r=3.
		int rotation = dipsplay.getRotation();
		Log.i(tag, "i------------->" + rotation);
		Matrix m = new Matrix();
		m.reset();
		m.postRotate(90 - rotation * 90);
		Bitmap nbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), m, true);
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(
					new FileOutputStream(file));
			// Quality 100 is the highest JPEG quality.
			nbmp.compress(Bitmap.CompressFormat.JPEG, 100, out);// 将编满JPEG图像数据的缓冲区存入SD
			out.flush();
		} catch (Exception e) {
			// Rethrown unchecked so saveRunnable's catch sends message 0.
			throw new RuntimeException(e);
		} finally {
			// Only the rotated copy is recycled here; the scaled source stays referenced by the
			// caller's bitmap field until it is reassigned below.
			nbmp.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		// Reloads the written file through BitmapUtils with limits 1000 and 1000, and this
		// replaces the field that the preview shows.
		bitmap = bitmapUtils.getBitmapFromFile(file.getAbsolutePath(), 1000,
				1000);
	}

	Runnable saveRunnable = new Runnable() {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			try {
				savePicture(pictureData);
				msg.what = 1;
				// The success path waits 1 s before reporting; the failure path reports at once.
				Thread.sleep(1000);
				handler.sendMessage(msg);
			} catch (Exception e) {
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
	};

	private Camera.Parameters cameraParams = null;

	/**
	 * 系统相机调整
	 * 
	 */
	private final class CameraSurfaceCallback implements
			android.view.SurfaceHolder.Callback {
		// 当Surface的状态（大小和格式）发生变化的时候会调用该函数，在surfaceCreated调用后该函数至少会被调用一次
		@Override
		public void surfaceChanged(SurfaceHolder surfaceholder, int format,
				int width, int height) {
			// camera is null when opening failed, in which case no parameters are set.
			if (camera != null) {
				cameraParams = camera.getParameters();
				cameraParams.setPictureFormat(ImageFormat.JPEG);// 设置拍出来的屏幕为JPEG
				camera.setParameters(cameraParams);// 设置相机参数
			}
		}

		// 当surface被创建的时候被调用，在该函数中可以为显示的屏幕绘制效果或处理其他事情。
		@Override
		public void surfaceCreated(SurfaceHolder surfaceholder) {
			try {
				// Camera.open() opens the first back-facing camera; if it or the preview setup
				// fails, the screen shows a toast and closes.
				camera = Camera.open();// 获取相机的操作权限
				camera.setPreviewDisplay(surfaceholder);// 将相机的Surface和SurfaceView的Surface相关联
				// The preview is turned a fixed 90° regardless of the screen rotation.
				camera.setDisplayOrientation(90);// 设置旋转90度
				camera.startPreview();// 打开Preview模式，绘制Surface
			} catch (Exception exception) {
				showToast("无法启动相机", activity);
				activity.finish();
			}
		}

		// 当surface被销毁的时候会被调用，一般会在该方法中停止或释放Camera
		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Released on pause so other apps can use the camera; cleared to null so onResume knows to
		// reopen it.
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A surface that stayed valid across pause will not fire surfaceCreated again, so the
		// callbacks are called by hand; the zero format and size are ignored by surfaceChanged.
		if (camera == null && surfaceView != null
				&& surfaceView.getHolder().getSurface() != null
				&& surfaceView.getHolder().getSurface().isValid()) {
			CameraSurfaceCallback callback = new CameraSurfaceCallback();
			callback.surfaceCreated(surfaceView.getHolder());
			callback.surfaceChanged(surfaceView.getHolder(), 0, 0, 0);
		}
	}

	/**
	 * 释放资源
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (camera != null) {
			camera.release();
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.close) {
			activity.finish();
		} else if (id == R.id.take_photo) {// 最大上传数量设置
			// selectedPhotos can never be null here, since readScreenAndPhotoList replaces a null
			// list with an empty one.
			if (selectedPhotos != null && selectedPhotos.size() >= 6) {
				showToast("最多只能上传6张照片", activity);
			} else {
				// Stays disabled until the handler finishes a success or failure case, so only one
				// save runs at a time.
				takePhotoButton.setEnabled(false);// 控制用户点击速度
				// Only the JPEG callback is given; the shutter and raw callbacks are null.
				camera.takePicture(null, null, new PictureTakenCallback());// 拍照函数
			}
		} else if (id == R.id.ok) {
			Intent intent = new Intent(activity,
					UpdateProjectStatusActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("dataList", selectedPhotos);
			intent.putExtras(bundle);
			// Result code 2 carries the list under "dataList", the same key that was read at
			// start.
			activity.setResult(2, intent);
			activity.finish();
		}
	}
}
