/*
 * Extends the background login with follow-up work on the thread that created the task. The login
 * result is posted through a Handler. On an OK status the task may kill the process, refreshes the
 * login and report notifications and shows an update prompt. The status is then reported to a
 * listener in every case.
 */
package com.quatadex.android.cycle;

import android.content.Context;
import android.os.Handler;
import android.os.Process;
import android.widget.Toast;

import com.quatadex.android.R;
import com.quatadex.android.client.BaseClient;
import com.quatadex.android.notification.NotificationHelper;
import com.quatadex.android.h.model.Permission;
import com.quatadex.android.h.model.Update;
import com.quatadex.android.h.response.LoginResponse;

public class LoginUiTask extends LoginTask {
  public interface LoginListener {
    void onLoginFinished(Context context, LoginResponse.LoginStatus loginStatus);
    
    LoginListener DEFAULT_LISTENER = new NoOpLoginListener();
  }
  
  /**
   * The no-arg Handler binds to the Looper of the thread that constructs this task, so
   * construction must happen on a thread that has a Looper.
   */
  private Handler handler = new Handler();
  /**
   * Starts as a no-op listener so notifyListener never needs a null check;
   * setOnLoginFinishedListener ignores null for the same reason.
   */
  LoginListener listener = LoginListener.DEFAULT_LISTENER;
  
  public LoginUiTask(Context c, BaseClient loginClient) {
    super(c, loginClient);
  }
  
  private void blockApplication() {
    Toast.makeText(context, R.string.quatadex_toast_application_blocked, Toast.LENGTH_SHORT)
        .show();
    // Killing the current process ends the app right after the toast is queued, so the steps after
    // blockApplication in handleSessionState may not run.
    Process.killProcess(Process.myPid());
  }
  
  private void updateNotifications() {
    NotificationHelper.getInstance(context).updateLoginNotification(userName);
    NotificationHelper.getInstance(context).setReportNotification();
  }
  
  @Override
  void onLoginResult(final Context context, final LoginResponse response) {
    super.onLoginResult(context, response);
    
    // Hands the response to a CycleUploadTask that runs on the Handler's thread instead of the
    // login thread.
    handler.post(new CycleUploadTask(this, context, response));
  }
  
  void handleSessionState(LoginResponse response) {
    if (response.bootstrap.permissions == Permission.NONE) {
      blockApplication();
    }
    
    updateNotifications();
    
    handleUpdate(response);
  }
  
  /**
   * Only an OK status runs the session handling, but every status reaches the listener.
   */
  void handleLoginResponse(Context context, LoginResponse response) {
    if (response.status == LoginResponse.LoginStatus.OK) {
      handleSessionState(response);
    }
    
    notifyListener(context, response);
  }
  
  void handleUpdate(LoginResponse response) {
    Update update = response.bootstrap.getUpdate();
    // When an update exists, both a notification and a toast naming the current version are shown.
    if (update.hasUpdate()) {
      NotificationHelper.getInstance(context).showUpdateNotification(update);
      String message = context.getString(R.string.quatadex_toast_recommended_update, update.currentVersion.getName());
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
  }
  
  void notifyListener(Context context, LoginResponse response) {
    listener.onLoginFinished(context, response.status);
  }
  
  public void setOnLoginFinishedListener(LoginListener listener) {
    if (listener != null) {
      this.listener = listener;
    }
  }
}
