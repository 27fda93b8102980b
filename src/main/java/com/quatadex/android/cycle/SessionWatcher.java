/*
 * Watches one directory for entries moved into it and reports each moved entry's name to a
 * listener. The listener is a no-op until setListener replaces it.
 */
package com.quatadex.android.cycle;

import android.os.FileObserver;

public class SessionWatcher extends FileObserver {
  public interface NewSessionListener {
    public void onNewSession(String path);
    
    NewSessionListener DEFAULT_LISTENER = new NoOpSessionListener();
  }
  
  NewSessionListener listener = NewSessionListener.DEFAULT_LISTENER;
  
  public SessionWatcher(String path) {
    super(path, FileObserver.MOVED_TO);
  }
  
  @Override
  public void onEvent(int eventType, String path) {
    // Masking with ALL_EVENTS drops extra flag bits, so moved directories still match MOVED_TO;
    // events with a null path are skipped.
    if (path != null && (eventType & FileObserver.ALL_EVENTS) == FileObserver.MOVED_TO) {
      listener.onNewSession(path);
    }
  }
  
  public synchronized void setListener(NewSessionListener listener) {
    this.listener = listener;
  }
}
