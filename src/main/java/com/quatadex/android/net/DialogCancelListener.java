/*
 * Click handler that only cancels its owning ShakeReporter's dialog and does nothing else.
 */
package com.quatadex.android.net;

import android.view.View;

/**
 * 点击取消按钮
 */
class DialogCancelListener implements View.OnClickListener {
    final ShakeReporter owner;

    DialogCancelListener(ShakeReporter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.dialog.cancel();
    }
}
