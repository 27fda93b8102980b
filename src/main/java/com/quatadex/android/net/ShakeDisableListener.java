/*
 * Turns shake status off through FeedbackManager.setShakeStatus for the reporter's context, then
 * cancels the reporter's dialog.
 */
package com.quatadex.android.net;

import android.view.View;

import com.quatadex.android.FeedbackManager;

/**
 * 点击关闭，使shake无效观察按钮
 */
class ShakeDisableListener implements View.OnClickListener {
    final ShakeReporter owner;

    ShakeDisableListener(ShakeReporter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        FeedbackManager.setShakeStatus(this.owner.context, false);
        owner.dialog.cancel();
    }
}
