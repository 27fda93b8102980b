/*
 * LoginListener whose onLoginFinished ignores the context and status, for callers that must supply
 * a listener but want no reaction.
 */
package com.quatadex.android.cycle;

import android.content.Context;

import com.quatadex.android.h.response.LoginResponse;

final class NoOpLoginListener implements LoginUiTask.LoginListener {
    @Override
    public void onLoginFinished(Context context, LoginResponse.LoginStatus loginStatus) {
    }
}
