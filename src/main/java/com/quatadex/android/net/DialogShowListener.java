/*
 * Counterpart of DialogHideListener that passes true instead of false. It fetches the launcher
 * from the owning ShakeReporter's context on every click rather than holding it.
 */
package com.quatadex.android.net;

import android.view.View;

import com.quatadex.android.dialog.ReportDialogLauncher;

/**
 * 关闭摇一摇对话框并以 show(true) 打开反馈界面
 */
class DialogShowListener implements View.OnClickListener {
    final ShakeReporter owner;

    DialogShowListener(ShakeReporter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.dialog.cancel();
        ReportDialogLauncher.getInstance (this.owner.context).show(true);
    }
}
