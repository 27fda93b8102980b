/*
 * Downloads one file named by the "url" and "file_name" intent extras, shows its name and a
 * percent bar, and then opens the saved copy in a viewer chosen by MIME type. onCreate picks the
 * save folder and target file, then createThread runs downloadUpdateFile on a new thread. That
 * method streams the response into saveFile and advances the shared bytesDownloaded and percent
 * fields as it goes. The thread then posts what=1 on success or what=0 on any exception to
 * handler, which either launches the viewer and closes the screen or shows a failure toast.
 */
package com.draroren.pm.ui.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draroren.pm.R;
import com.draroren.pm.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadFileActivity extends BaseActivity{

	/** 进度条 */
	private ProgressBar progressBar = null;
	/** 文件名称字段 */
	private TextView titleView = null;
	private Message pendingMessage = null;
	private boolean downloading = true;
	private int progressStep = 1;
	private int lastPercentSent = 0;
	private int fileSize = 0;
	private byte[] buffer = new byte[4096];
	private int bufferSize = 0;
	/** 保存文件夹 */
	private File saveDir = null;
	/** 保存文件 */
	private File saveFile = null;
	/** 通知管理工具 */
	private NotificationManager notificationManager = null;
	/** 通知 */
	private Notification notification = null;
	private Intent intent = null;
	private PendingIntent pendingIntent = null;
	/** 已下载的字节数 */
    int bytesDownloaded = 0;
    /** 已显示的下载进度（百分比） */
    int percent = 0;
    private String url;
    private String fileName;
    private String progressText;
	
    
    /**
     * Built on the main thread, so handleMessage runs there. Code 1 opens saveFile with a VIEW
     * intent typed by FileUtils.getMIMEType, shows the saved path and finishes. Code 0 shows a
     * failure toast and leaves the screen open. Any other code just finishes.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 下载完成
            case 1:
            	String type = FileUtils.getMIMEType(saveFile);
				/* 获取Uri */
				Uri uri = Uri.fromFile(saveFile);
				/* 自定义Intent */
				Intent intent = new Intent();
				/* 设置Flag */
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				/* 设置Action */
				intent.setAction(Intent.ACTION_VIEW);
				/* 设置Data和Type */
				intent.setDataAndType(uri, type);
				/* 调用程序 */
				startActivityForResult(intent, 2018);
                showToast("文件已成功保存在："+saveFile.getPath(),DownLoadFileActivity.this);
                DownLoadFileActivity.this.finish();
                break;
            case 0:
                showToast("加载失败",DownLoadFileActivity.this);
                break;
            default:
                DownLoadFileActivity.this.finish();
            }
        }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.down_notification_item);
		
		progressBar = (ProgressBar) findViewById(R.id.down_notificationProgress);
		titleView = (TextView) findViewById(R.id.notificationTitle);
		/* 获取文件名称 */
		fileName = getIntent().getStringExtra("file_name");
		url = getIntent().getStringExtra("url");
		titleView.setText(fileName);
		/* 获取保存文件目录 */
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// External storage is used when it is mounted; otherwise the same relative folder is
			// used under the app's private files directory. mkdirs below creates any missing
			// levels.
			saveDir = new File(Environment.getExternalStorageDirectory(),"erdaopm/Download/");
		} else {
			saveDir = new File(getFilesDir().getAbsolutePath(),"erdaopm/Download/");
		}
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		/* 保存文件名称 */
		saveFile = new File(saveDir.getPath(), new File(fileName).getName());
		Log.d("updateFile", saveFile.toString());
		createThread();
	}
	
	public void createThread() {
		final Runnable r = new Runnable() {
			public void run() {
				Message message = new Message();
				try {
					// A download of zero bytes posts no message, so the screen neither opens a
					// file nor reports a failure.
					long downloadSize = downloadUpdateFile(url,saveFile.toString());
					if (downloadSize > 0) {
						// 下载成功
						message.what = 1;
						handler.sendMessage(message);
					}
				} catch (Exception e) {

					e.printStackTrace();
					message.what = 0;
					handler.sendMessage(message);
				}
			}
		};
		new Thread(r).start();
	}
	
	/**
	 * 下载文件
	 *
	 * @return 已下载的字节数
	 */
	public long downloadUpdateFile(String url, String path)
			throws Exception {
		URL serverUrl = new URL(url);
		HttpURLConnection httpConnection = (HttpURLConnection) serverUrl.openConnection();
		httpConnection.setConnectTimeout(1000 * 30);
		httpConnection.setReadTimeout(1000 * 120);
		// getContentLength gives -1 when the server sends no length; the progress check below then
		// never moves past 1%.
		int updateTotalSize = httpConnection.getContentLength();

		// Only a 404 becomes an explicit failure here. The thrown exception reaches createThread
		// and is turned into message 0.
		if (httpConnection.getResponseCode() == 404) {
			throw new Exception("fail!");
		}

		InputStream is = null;
		OutputStream fos = null;
		try {
			is = httpConnection.getInputStream();
			// Opened with append false, so an earlier file with the same name is overwritten.
			fos = new FileOutputStream(path, false);

			byte[] buffer = new byte[1024];
			int readsize = 0;

			while ((readsize = is.read(buffer)) != -1) {
				fos.write(buffer, 0, readsize);
				bytesDownloaded += readsize;
				/**
				 * 每下载完成1%更新一次进度条
				 */
				if (percent == 0
						|| (updateTotalSize > 0 && bytesDownloaded * 100L / updateTotalSize - 1 >= percent)) {
					percent++;// 每次增长1%
					progressText = String.valueOf(percent);
					progressBar.setProgress(percent);
				}
			}
		} finally {
			// The nested finally blocks make the input stream close and the connection disconnect
			// even if closing an earlier resource throws.
			try {
				if (fos != null) {
					fos.close();
				}
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} finally {
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				}
			}
		}

		// Returns the running field total rather than a count local to this call.
		return bytesDownloaded;
	}
}
