package com.quatadex.android.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quatadex.android.lifecycle.WindowViews;

/**
 * 摇一摇后弹出的对话框：取消 / 反馈 / 截图反馈 / 关闭摇一摇
 */
class ShakeReporter implements ShakeDetector.ShakeListener {
    final Context context;
    Dialog dialog;

    ShakeReporter(Context context) {
        this.context = context;
    }

    /**
     * Shows the dialog over the detector's activity (or else the visible one found in the
     * window list); without one, or while the dialog is up, nothing happens.
     */
    @Override
    public boolean onDeviceShaken() {
        Activity activity = context instanceof Activity ? (Activity) context : new WindowViews(context).getRunningActivity();
        if (activity == null || (dialog != null && dialog.isShowing())) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        DeviceInfo.setShakeOrientation(decorView.getWidth(), decorView.getHeight());

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.VERTICAL);
        addButton(buttons, "反馈", new DialogHideListener(this));
        addButton(buttons, "截图反馈", new DialogShowListener(this));
        addButton(buttons, "关闭摇一摇", new ShakeDisableListener(this));
        addButton(buttons, "取消", new DialogCancelListener(this));

        dialog = new AlertDialog.Builder(activity).setTitle("摇一摇反馈").setView(buttons).create();
        dialog.show();
        return true;
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(parent.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }
}
