/*
 * Keeps an upload_sessions directory under the app files directory and flushes the packets of any
 * session moved into it. moveToUpload renames a session's storage directory there. The
 * SessionWatcher sees the move and calls onNewSession, which rebuilds storage from that directory
 * and flushes its packets.
 */
package com.quatadex.android.cycle;

import android.content.Context;

import com.quatadex.android.logging.ClientLog;

import java.io.File;

public class SessionUploader implements SessionWatcher.NewSessionListener {
  private static final String TAG = SessionUploader.class.getSimpleName();
  
  public static boolean enabled = false;
  
  File uploadDirectory;
  SessionWatcher watcher;
  private final Context context;
  
  public SessionUploader(Context context) {
    this.context = context;
    this.uploadDirectory = getUploadDirectory(context);
    // mkdirs returns false when the directory already exists, so the isDirectory check separates
    // that case from a real failure.
    if (!uploadDirectory.mkdirs() && !uploadDirectory.isDirectory()) {
      ClientLog.e(TAG, "Cannot create session upload directory " + uploadDirectory);
    }
    
    // A watcher is created only for a writable directory; otherwise watcher stays null and moved
    // sessions are not flushed by this class.
    if (exists()) {
      this.watcher = new SessionWatcher(uploadDirectory.getAbsolutePath());
      watcher.setListener(this);
      watcher.startWatching();
    }
  }
  
  public static File getUploadDirectory(Context context) {
    return new File(context.getFilesDir(), "upload_sessions");
  }
  
  public boolean exists() {
    return uploadDirectory != null && uploadDirectory.isDirectory() && uploadDirectory.canWrite();
  }
  
  public boolean moveToUpload(SessionController sessionController) {
    if (!exists()) {
      return false;
    }
    
    ClientLog.d(TAG, "Moving session " + sessionController + " to upload directory");
    return sessionController.getStorage().moveTo(uploadDirectory);
  }
  
  @Override
  public void onNewSession(String path) {
    ClientLog.d(TAG, "Got new session to upload " + path);
    // The event path is the entry name relative to the watched directory, so it is joined to
    // uploadDirectory here.
    File targetDir = new File(uploadDirectory, path);
    SessionStorage storage = SessionStorage.fromDisk(context, targetDir);
    storage.flushPackets();
  }
}
