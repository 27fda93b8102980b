/*
 * Deletes session directories away from the caller's thread. clean resolves a session name to its
 * directory under the sessions root and queues a CleanupTask on a single-thread executor, so
 * deletions run one at a time in the order they were queued.
 */
package com.quatadex.android.cycle;

import android.content.Context;
import android.text.TextUtils;

import com.quatadex.android.logging.ClientLog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SessionCleaner {
  static final String TAG = SessionCleaner.class.getSimpleName();
  
  final ThreadFactory threadFactory = new PriorityThreadFactory(this);
  ExecutorService executor = Executors.newSingleThreadExecutor(threadFactory);
  private final Context context;
  
  public SessionCleaner(Context context) {
    super();
    this.context = context;
  }
  
  public void clean(String sessionToCleanUp) {
    // A null or empty name is ignored and nothing is queued.
    if (TextUtils.isEmpty(sessionToCleanUp)) {
      return;
    }
    File sessionDir = new File(SessionStorage.getSessionsDir(context), sessionToCleanUp);
    SessionStorage storage = SessionStorage.fromDisk(context, sessionDir);
    ClientLog.v(TAG, "Enqueuing " + sessionToCleanUp + " for deletion");
    executor.execute(new CleanupTask(this, storage));
  }
}
