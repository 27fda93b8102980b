package com.quatadex.android.ui.overlay;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * When the description popup closes: the window is bright again, the pencil is the selected tool,
 * and the contact is kept for next time (prefs "QuataDexFeedback", "Contact").
 */
class OnDismissListener implements PopupWindow.OnDismissListener {
    final FeedbackOverlay overlay;
    final Activity activity;

    OnDismissListener(FeedbackOverlay overlay, Activity activity) {
        this.overlay = overlay;
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1.0f;
        activity.getWindow().setAttributes(params);
        overlay.textButton.setSelected(false);
        overlay.pencilButton2.setSelected(true);
        activity.getApplicationContext().getSharedPreferences("QuataDexFeedback", Context.MODE_PRIVATE).edit()
                .putString("Contact", overlay.getContact()).commit();
    }
}
