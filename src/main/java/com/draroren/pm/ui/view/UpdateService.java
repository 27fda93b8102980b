/*
 * Downloads an APK from the URL in its start intent, shows progress in an ongoing notification and
 * then opens the system installer on the file. onStartCommand resolves the target file, posts the
 * notification and starts a worker thread; that thread writes the file, updates the shared
 * RemoteViews as bytes arrive and reports the outcome to handler, where what 0 means failure and 1
 * success. In both cases the handler cancels notification 0 and stops the service.
 */
package com.draroren.pm.ui.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.draroren.pm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

    private String appName;
    private String downloadUrl;
    /**
     * Where the APK is saved: external storage when mounted, otherwise the app's files directory.
     */
    private File downloadDir = null;
    private File apkFile = null;

    /**
     * Shared by the notification setup and the download loop, which changes remoteViews and
     * re-posts notification under id 0.
     */
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private Intent notifyIntent = null;
    private PendingIntent pendingIntent = null;
    private RemoteViews remoteViews;

    /**
     * Created on the thread that builds the service, so the download thread hands its result over
     * to that thread through this handler.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    Toast.makeText(UpdateService.this, "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    if (notificationManager != null) {
                        // Id 0 is the id the progress notification is posted under.
                        notificationManager.cancel(0);
                    }
                    UpdateService.this.stopSelf();
                    break;
                case 1:
                    // 取消通知
                    notificationManager.cancel(0);
                    Uri uri = Uri.fromFile(apkFile);
                    // 安装应用
                    Intent intent = new Intent();
                    // NEW_TASK is required to start an activity from a Service context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    // The package-archive MIME type makes the system installer open the downloaded
                    // file.
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                    UpdateService.this.stopSelf();
                    break;
                default:
                    UpdateService.this.stopSelf();
                    break;
            }
        };
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system redelivers a null intent on restart; with no URL to fetch, the service stops.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        appName = intent.getStringExtra("app_name");
        downloadUrl = intent.getStringExtra("url");

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            downloadDir = new File(Environment.getExternalStorageDirectory(),"erdaopm/Download/");
        } else {
            downloadDir = new File(getFilesDir().getAbsolutePath(), "erdaopm/Download/");
        }

        if (!downloadDir.exists())
            downloadDir.mkdirs();

        // The name comes from the "app_name" extra; one that resolves outside downloadDir, such as
        // a name with "../" segments, is rejected with what 0.
        apkFile = new File(downloadDir.getPath(), appName + ".apk");
        if (!isInsideDir(downloadDir, apkFile)) {
            handler.sendEmptyMessage(0);
            stopSelf();
            return START_NOT_STICKY;
        }

        Log.d("updateFile", apkFile.toString());

        // 显示带进度条的下载通知
        showProgressNotification();

        // 开始下载
        createThread();
        return super.onStartCommand(intent, flags, startId);
    };

    /**
     * 使用Notification创建下载通知
     */
    public void createNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        notificationManager = (NotificationManager) getSystemService(ns);

        // 创建一个Notification
        notification = new Notification();

        notification.icon = R.mipmap.ic_launcher_s;
        notification.tickerText = "\u5f00\u59cb\u4e0b\u8f7d";

        // 实例化RemoteViews
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_item);
        remoteViews.setTextViewText(R.id.notificationTitle, "\u6b63\u5728\u4e0b\u8f7d");
        remoteViews.setTextViewText(R.id.notificationPercent, "0%");
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);

        // 将RemoteViews传递给notification
        notification.contentView = remoteViews;

        // 添加Notification到NotificationManager
        notifyIntent = new Intent(this, MainActivity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
        notification.contentIntent = pendingIntent;
        notificationManager.notify(0, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Compares canonical paths against the directory plus a separator, so a sibling such as
     * "Download2" does not pass the prefix test for "Download"; a path that cannot be resolved
     * counts as outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

	/*
     * 显示带进度条的下载通知
	 * */
    private void showProgressNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_item);
        remoteViews.setImageViewResource(R.id.image, R.mipmap.ic_launcher_s);
        remoteViews.setTextViewText(R.id.notificationTitle, "\u6b63\u5728\u4e0b\u8f7d");
        remoteViews.setTextViewText(R.id.notificationPercent, "0%");
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notifyIntent = new Intent(this, MainActivity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
        builder.setContent(remoteViews)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker("\u5f00\u59cb\u4e0b\u8f7d").setPriority(0).setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher_s);
        notification = builder.build();
        // These flags keep the notification from being swiped away while the download runs.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        // Set again to the same RemoteViews object that downloadUpdateFile later changes.
        notification.contentView = remoteViews;
        notificationManager.notify(0, notification);
    }

    public void createThread() {
        // The download runs off the main thread, where Android forbids network access.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    long downloadSize = downloadUpdateFile(downloadUrl, apkFile.toString());
                    // Zero bytes counts as failure, the same as any exception.
                    if (downloadSize > 0) {
                        // 下载成功
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    public long downloadUpdateFile(String downloadUrl, String saveFile) throws Exception {
        int downloadCount = 0;
        int updateCount = 0;
        int totalSize = 0;

        HttpURLConnection httpConnection = null;
        InputStream is = null;
        OutputStream outStream = null;

        URL url = new URL(downloadUrl);
        httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setConnectTimeout(30000);
        httpConnection.setReadTimeout(120000);
        // -1 when the server sends no length; then only the first progress update happens.
        totalSize = httpConnection.getContentLength();
        // A 404 becomes an exception, which createThread reports as failure.
        if (httpConnection.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        try {
            is = httpConnection.getInputStream();
            // Overwrites any earlier file of the same name.
            outStream = new FileOutputStream(saveFile, false);
            byte buffer[] = new byte[1024];
            int readsize = 0;
            while ((readsize = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, readsize);
                downloadCount += readsize;
                // Updates at most once per 1 KB chunk, when the integer percentage passes the
                // shown value; the long cast keeps downloadCount * 100 from overflowing int past
                // about 21 MB. Example with totalSize 200000: the first chunk shows 1%, and 2%
                // appears at 4096 bytes, where 409600 / 200000 - 1 = 1.
                if (updateCount == 0 || (totalSize > 0 && (long) downloadCount * 100 / totalSize - 1 >= updateCount)) {
                    updateCount++;
                    // 更新进度条
                    remoteViews.setTextViewText(R.id.notificationPercent, updateCount + "%");
                    remoteViews.setProgressBar(R.id.notificationProgress, 100, updateCount, false);
                    // Re-posts the same notification so the changed RemoteViews are shown.
                    notificationManager.notify(0, notification);
                }
            }
        } finally {
            // The nested finally disconnects even if closing a stream throws.
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (is != null) {
                    is.close();
                }
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
        }
        // Bytes written, which createThread treats as success when above zero.
        return downloadCount;
    }
}
