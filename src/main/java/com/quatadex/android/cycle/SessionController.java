/*
 * Holds one session's metadata together with its on-disk storage and gates logging on the
 * session's permissions. fromApi starts a new local session with a generated key and default
 * settings, while fromDisk rebuilds one from a stored directory. putMessage writes through to
 * storage, and switchToOnlineMode requests a server id for a local session and flushes packets.
 * updateSessionInfo replaces the metadata and renames the storage directory to the new key.
 */
package com.quatadex.android.cycle;

import android.content.Context;

import com.quatadex.android.client.BaseClient;
import com.quatadex.android.client.ConditionHub;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.report.BaseMessage;
import com.quatadex.android.h.model.Bootstrap;
import com.quatadex.android.h.model.Permission;
import com.quatadex.android.h.response.LoginResponse;

import java.io.File;

public class SessionController {
  public static final String TAG = SessionController.class.getSimpleName();
  
  private Context context;
  private SessionInfo sessionInfo;
  SessionStorage storage = null;
  
  /**
   * Private, so instances come only from fromApi or fromDisk, which set both sessionInfo and
   * storage before returning.
   */
  private SessionController(Context context) {
    this.context = context;
  }
  
  public static SessionController fromApi(Context context) {
    SessionController sc = new SessionController(context);
    // Uses the current condition string, a fresh local key, the default bootstrap and test cycle,
    // and an empty title; storage is then created under that local key.
    sc.sessionInfo = new SessionInfo(ConditionHub.getFullCondition(context).toString(),
        SessionInfo.generateLocalSessionKey(), Bootstrap.getDefault(), TestCycle.getDefault(), "");
    sc.storage = SessionStorage.fromApi(context, sc.sessionInfo);
    return sc;
  }
  
  public static SessionController fromDisk(Context context, File dir) {
    SessionController sc = new SessionController(context);
    sc.storage = SessionStorage.fromDisk(context, dir);
    sc.sessionInfo = sc.storage.readSessionInfoFromDisk();
    return sc;
  }
  
  /**
   * Only DONT_LOG blocks logging; any other permission value, NONE included, allows it here.
   */
  public boolean canLog() {
    return this.sessionInfo.getBootstrap().permissions != Permission.DONT_LOG;
  }
  
  public SessionInfo getSessionInfo() {
    return this.sessionInfo;
  }
  
  public SessionStorage getStorage() {
    return storage;
  }
  
  /**
   * Synchronized, so concurrent callers on this controller write to storage one at a time. Returns
   * false without writing when logging is blocked, the message is null or storage is missing.
   */
  public synchronized boolean putMessage(BaseMessage message) {
    boolean result = false;
    if (canLog() && message != null && storage != null) {
      this.storage.putMessage(message);
      result = true;
    }
    
    return result;
  }
  
  public boolean switchToOnlineMode() {
    String sessionKey = getSessionInfo().getSessionKey();
    boolean result = false;
    
    if (!storage.exists()) {
      ClientLog.v(TAG, "Switching to ONLINE mode " + sessionKey
          + "; storage doesn't exist; ignoring");
    }
    else {
      ClientLog.v(TAG, "Switching to ONLINE mode " + sessionKey);
      
      if (getSessionInfo().isLocal()) {
        // The local check is repeated after this call, so packets are flushed only if the session
        // is no longer local by then.
        BaseClient.getIdForLocalSession(context, this);
      }
      
      if (!getSessionInfo().isLocal() && canLog()) {
        storage.flushPackets();
      }
      
      result = true;
    }
    return result;
  }
  
  /**
   * Keeps the initial condition and test cycle from the old info and takes the key and bootstrap
   * from the response; storage then renames its directory to the new key.
   */
  public void updateSessionInfo(LoginResponse loginResponse, String initialTitle) {
    sessionInfo = new SessionInfo(getSessionInfo().getInitialCondition(),
        loginResponse.sessionKey, loginResponse.bootstrap, getSessionInfo().getTestCycle(),
        initialTitle);
    storage.updateSessionInfo(sessionInfo);
  }
}
