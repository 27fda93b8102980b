/*
 * Runs a login on a separate thread. login stores the credentials in fields and starts a thread on
 * this Runnable. run then passes those fields to the client and hands the response to
 * onLoginResult, which subclasses override.
 */
package com.quatadex.android.cycle;

import android.content.Context;

import com.quatadex.android.client.BaseClient;
import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.h.response.LoginResponse;

public class LoginTask implements Runnable {
  private static final String TAG = LoginTask.class.getSimpleName();
  
  protected Context context;
  private BaseClient loginClient;
  private String password;
  protected String userName;
  
  public LoginTask(Context context, BaseClient loginClient) {
    this.context = context;
    this.loginClient = loginClient;
  }
  
  /**
   * Called on the login thread with the result of the login.
   */
  void onLoginResult(Context context, LoginResponse response) {
    
  }
  
  public void login(String userName, String password) {
    ClientLog.v(TAG, "Logging in as " + userName);
    
    this.userName = userName;
    this.password = password;
    
    Thread loginThread = new Thread(this);
    loginThread.setName("QuataDexLogin");
    // The thread runs at minimum priority. No reference to it is kept, so callers cannot join or
    // interrupt it.
    loginThread.setPriority(Thread.MIN_PRIORITY);
    loginThread.start();
  }
  
  @Override
  public void run() {
    // This runs on the background thread, so onLoginResult is also called there.
    LoginResponse response = loginClient.login(context, userName, password);
    onLoginResult(context, response);
  }
}
