/*
 * Runs a full-screen camera preview that takes photos until six paths are held, saves each as a
 * rotated JPEG under external storage and returns the collected paths to the calling activity.
 * onActivityCreated sizes the surface and registers CameraSurfaceCallback, which opens the camera
 * when the surface appears and releases it when the surface goes. A shutter click hands the JPEG
 * bytes from PictureTakenCallback through the static data field to saveRunnable on a new thread.
 * There savePicture writes the file and sets savedPath, and handler then records that path and
 * restarts the preview. The OK button returns the list as the activity result.
 */
package com.draroren.pm.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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
import com.draroren.pm.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description: 自定义相机
 *
 */
@SuppressLint("ValidFragment")
public class NewTakePhotoFragment extends BaseFragment implements
        SurfaceHolder.Callback {
    /**
     * Filled from the default display in readScreenAndPhotoList; its pixel width and height become
     * the fixed surface size.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Fetched and written back in surfaceChanged once the camera is open; nothing else uses it.
     */
    private Camera.Parameters parameters = null;
    /**
     * Opened in CameraSurfaceCallback.surfaceCreated and set back to null when released in
     * surfaceDestroyed or onPause, so null means no camera is held; handler checks it before
     * restarting the preview.
     */
    private Camera camera;
    private SurfaceView surfaceView;
    private ImageButton takePhotoButton = null;
    /**
     * Holds the latest decoded image; the saveBitmap step replaces it with the file read back from
     * disk, and onDestroy recycles it.
     */
    private Bitmap bitmap = null;
    private ImageView previewImage;
    /**
     * Paths gathered so far: it starts from the caller's "dataList" extra, grows by one per
     * successful save, and its size gates the shutter at six.
     */
    private ArrayList<String> photoList;
    private Camera.AutoFocusCallback autoFocusCallback;
    private Intent intent;
    private ImageButton okButton;
    private ImageButton closeButton;
    Bundle photoBundle = null;
    /**
     * Absolute path of the file written by the latest savePicture; written on the save thread and
     * read by handler after the success message arrives.
     */
    private String savedPath;
    /**
     * Static hand-off for the JPEG bytes: PictureTakenCallback stores each capture here and
     * saveRunnable reads it, so it holds the most recent capture.
     */
    public static byte[] data = null;

    public NewTakePhotoFragment() {
        super();
    }

    /**
     * Keeps the host activity, which later steps use for the intent, window manager, toasts,
     * broadcasts and result.
     */
    public NewTakePhotoFragment(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.new_take_photo_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readScreenAndPhotoList();
        findViews();
        // Must run after readScreenAndPhotoList, which fills displayMetrics used for the surface size, and
        // after findViews, which binds surfaceView.
        setupSurface();
    }

    /**
     * Needs the host activity's window and intent; a missing "dataList" extra gives an empty list,
     * so the handler's add and the size check in onClick never see null.
     */
    private void readScreenAndPhotoList() {
        displayMetrics = new DisplayMetrics();
        intent = activity.getIntent();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        photoList = intent.getStringArrayListExtra("dataList");
        if (photoList == null)
            photoList = new ArrayList<String>();
    }

    private void findViews() {
        View view = getView();
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
        previewImage = (ImageView) view.findViewById(R.id.preview_img);
        takePhotoButton = (ImageButton) view.findViewById(R.id.take_photo);
        // All three buttons share the fragment's onClick, which switches on the view id.
        takePhotoButton.setOnClickListener(this);
        closeButton = (ImageButton) view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        okButton = (ImageButton) view.findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        // On a successful focus it clears any one-shot preview callback; a failed focus does
        // nothing, and the next tap on the surface tries again.
        autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success)
                    camera.setOneShotPreviewCallback(null);
            }
        };
        // Tapping the preview asks the camera to focus again, using the same callback.
        surfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                camera.autoFocus(autoFocusCallback);
            }
        });
    }

    private void setupSurface() {
        // A push-buffer surface fixed at the screen's pixel size, e.g. 1080 by 1920 on such a
        // screen, and the screen stays on while it shows.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().setFixedSize(displayMetrics.widthPixels,
                displayMetrics.heightPixels);
        surfaceView.getHolder().setKeepScreenOn(true);
        // This inner callback, not the fragment's own empty SurfaceHolder.Callback methods, drives
        // the camera.
        surfaceView.getHolder().addCallback(new CameraSurfaceCallback());
    }

    /**
     * Left empty: setupSurface registers CameraSurfaceCallback on the holder, not the fragment
     * itself.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    // what: 0 = saving failed, 1 = photo saved
    Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that creates the fragment, so
        // these view updates run there rather than on the save thread.
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    NewTakePhotoFragment.this.showToast("照片保存失败", activity);
                    takePhotoButton.setEnabled(true);
                    if (camera != null)
                        camera.startPreview();
                    break;
                case 1:
                    // Only a successful save records the path; either outcome re-enables the
                    // shutter and restarts the preview that takePicture stopped.
                    photoList.add(savedPath);
                    // Asks the media scanner to scan the saved file so the new file is
                    // listed by other apps.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                            + savedPath)));
                    takePhotoButton.setEnabled(true);
                    if (camera != null)
                        camera.startPreview();
                    break;
            }
        }
    };
    /**
     * Run on a worker thread; the outcome is sent to handler. Any
     * exception, including a failed decode, is reported as what 0.
     */
    Runnable saveRunnable = new Runnable() {

        @Override
        public void run() {
            // The message is obtained before saving so the same object carries either outcome.
            Message msg = handler.obtainMessage();
            try {
                savePicture(data);
                msg.what = 1;
                // Delays the success message by one second after the file is written.
                Thread.sleep(1000);
                handler.sendMessage(msg);
            } catch (Exception e) {
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Decodes the capture in two passes, writes the rotated JPEG, posts the preview and records
     * savedPath, in that order; any exception leaves savedPath unchanged. It runs on the save
     * thread, which is why the preview update is posted to the UI thread.
     */
    public void savePicture(byte[] data) {
        Date date = new Date();
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name has one-second resolution, so two saves within the same second get the same
        // name and the later file overwrites the earlier.
        String name = sFormat.format(date) + ".jpg";
        File myDir = new File(
                (Environment.getExternalStorageDirectory() + "/sitework/"));
        // If the directory cannot be made, the later FileOutputStream fails and the save is
        // reported as what 0.
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image bounds, allocating no pixels, so the sample size can
        // be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // BitmapUtils.computeSampleSize turns those bounds and the limits 1024 and 1920*1080 into
        // the downsampling factor for the second pass.
        options.inSampleSize = BitmapUtils.computeSampleSize(options, 1024,
                1920 * 1080);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        Logger.i("呵呵------" + bitmap.getWidth() + "-----------------"
                + bitmap.getHeight());
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        File picture = new File(myDir, name);
        saveBitmap(bitmap, picture);
        // Reads the field after saveBitmap has replaced it, so the preview shows the saved file as
        // read back from disk.
        final Bitmap shown = bitmap;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                previewImage.setImageBitmap(shown);
            }
        });
        savedPath = picture.toString();
    }

    /**
     * The parameter shadows the field: the rotation applies to the passed image, and only the last
     * line writes the field.
     */
    private void saveBitmap(Bitmap bitmap, File picture) {
        BitmapUtils utils = new BitmapUtils();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // getRotation gives 0 to 3 for 0, 90, 180 and 270 degrees, so the turn below is 90 at
        // rotation 0, 0 at rotation 1 and -180 at rotation 3.
        int i = display.getRotation();
        Logger.i("i------------->" + i);
        Matrix matrix = new Matrix();
        matrix.reset();
        // The base 90-degree turn matches setDisplayOrientation(90) on the preview; the display
        // rotation in degrees is subtracted from it.
        matrix.postRotate(90 - i * 90);
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        OutputStream outputStream = null;
        try {
            outputStream = new BufferedOutputStream(
                    new FileOutputStream(picture));
            // Writes JPEG at quality 50; a write failure is rethrown unchecked, so saveRunnable
            // reports it as what 0.
            bitmap2.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            outputStream.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The rotated copy is freed and the stream closed however the write ends; an error on
            // close is ignored.
            bitmap2.recycle();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reads the saved file back through BitmapUtils with limits of 1000 by 1000.
        this.bitmap = utils.getBitmapFromFile(picture.getAbsolutePath(), 1000, 1000);
    }

    /**
     * Runs when the camera delivers the JPEG; saving runs on a new thread so decoding and writing
     * stay off the UI thread.
     */
    private final class PictureTakenCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            photoBundle = new Bundle();
            photoBundle.putByteArray("bytes", data);
            NewTakePhotoFragment.data = data;
            new Thread(saveRunnable).start();
        }
    }

    /**
     * Registered on the holder in setupSurface, and also called directly by onResume to reopen the
     * camera.
     */
    private final class CameraSurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // The size arguments are ignored, which lets onResume pass zeros.
            if (camera != null) {
                parameters = camera.getParameters();
                parameters.setPictureFormat(PixelFormat.JPEG);
                Logger.i("呵呵-------" + parameters.getSupportedPictureSizes());
                List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
                if (sizes != null && sizes.size() > 0) {
                    // Picks the middle entry of the reported sizes, e.g. index 3 of 7 or index 2
                    // of 4, in whatever order the camera lists them.
                    Camera.Size size = sizes.get(sizes.size() / 2);
                    parameters.setPictureSize(size.width, size.height);
                }
                camera.setParameters(parameters);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Any failure to open or start the camera shows a toast and closes the activity.
            try {
                camera = Camera.open();
                camera.setPreviewDisplay(holder);
                camera.setDisplayOrientation(90);
                camera.startPreview();
                camera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
                NewTakePhotoFragment.this.showToast("无法启动相机", activity);
                activity.finish();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Released here as well as in surfaceDestroyed; setting it to null lets onResume tell that
        // it must reopen.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens only if the surface outlived the pause; otherwise the surface's own
        // surfaceCreated opens the camera when it appears.
        if (camera == null && surfaceView != null && surfaceView.getHolder().getSurface() != null
                && surfaceView.getHolder().getSurface().isValid()) {
            CameraSurfaceCallback callback = new CameraSurfaceCallback();
            callback.surfaceCreated(surfaceView.getHolder());
            callback.surfaceChanged(surfaceView.getHolder(), 0, 0, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (camera != null)
            camera.release();
        if (bitmap != null)
            bitmap.recycle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                activity.finish();
                break;
            case R.id.take_photo:
                // With six or more paths held, the shutter is refused and no capture starts.
                if (photoList != null && photoList.size() >= 6) {
                    showToast("最多只能上传6张照片", activity);
                } else {
                    // Stays disabled until the save finishes and re-enables it, so only one capture is
                    // pending at a time.
                    takePhotoButton.setEnabled(false);
                    camera.takePicture(null, null, new PictureTakenCallback());
                }
                break;
            case R.id.ok:
                Intent intent = new Intent(activity,
                        UpdateProjectStatusActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("dataList", photoList);
                intent.putExtras(bundle);
                // Result code 2 with the full list under "dataList", the same key read in
                // readScreenAndPhotoList.
                activity.setResult(2, intent);
                activity.finish();
                break;
        }
    }
}
