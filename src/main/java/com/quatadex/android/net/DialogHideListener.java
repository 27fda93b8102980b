/*
 * Shares its owner's dialog and context with the other shake-prompt button handlers, and differs
 * from DialogShowListener only in the flag passed to the launcher.
 */
package com.quatadex.android.net;

import android.view.View;

import com.quatadex.android.dialog.ReportDialogLauncher;

/**
 * 关闭摇一摇对话框并以 show(false) 打开反馈界面
 */
class DialogHideListener implements View.OnClickListener {
    final ShakeReporter owner;

    DialogHideListener(ShakeReporter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.dialog.cancel();
        ReportDialogLauncher.getInstance(this.owner.context).show(false);
    }
}
