package com.quatadex.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import com.quatadex.android.QuataDex;
import com.quatadex.android.lifecycle.WindowViews;
import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.net.ApiEnums.ReportEnums.ReportType;
import com.quatadex.android.report.ReportSession;
import com.quatadex.android.ui.overlay.FeedbackOverlay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens the feedback editor over the activity it was made with (or else the visible one found in
 * the window list); the first getInstance call fixes the context. show(true) puts a screenshot of
 * the screen under the drawing and sends it, with the drawing, as the report's attachment;
 * show(false) sends text only. The report goes into the client's session.
 */
public class ReportDialogLauncher {
    private static final String TAG = ReportDialogLauncher.class.getSimpleName();
    private static ReportDialogLauncher instance;

    private final Context context;

    private ReportDialogLauncher(Context context) {
        this.context = context;
    }

    public static ReportDialogLauncher getInstance(Context context) {
        if (instance == null) {
            instance = new ReportDialogLauncher(context);
        }
        return instance;
    }

    public void show(final boolean withScreenshot) {
        final Activity activity = context instanceof Activity ? (Activity) context : new WindowViews(context).getRunningActivity();
        if (activity == null) {
            ClientLog.w(TAG, "No visible activity to report on");
            return;
        }
        final File screenshot = new File(context.getCacheDir(), "quatadex_screenshot.png");
        final File overlayFile = new File(context.getCacheDir(), "quatadex_overlay.png");
        final FeedbackOverlay overlay = new FeedbackOverlay(activity);
        if (withScreenshot) {
            View decorView = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(Math.max(decorView.getWidth(), 1), Math.max(decorView.getHeight(), 1), Bitmap.Config.ARGB_8888);
            decorView.draw(new Canvas(shot));
            if (!save(shot, screenshot)) {
                return;
            }
            overlay.setBitmaps(screenshot.getAbsolutePath(), null);
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(overlay.getContentView());
        overlay.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        overlay.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean noTitle = TextUtils.isEmpty(overlay.getTitle());
                boolean noDescription = TextUtils.isEmpty(overlay.getDescription());
                if (noTitle || noDescription) {
                    overlay.showDescriptionWindow(activity, noTitle, noDescription);
                    return;
                }
                ReportSession session = ReportSession.getInstance();
                session.clear();
                session.title = overlay.getTitle();
                session.message = overlay.getDescription();
                session.contact = overlay.getContact();
                if (withScreenshot && save(overlay.getOverlayBitmap(), overlayFile)) {
                    ReportSession.Attachment attachment = new ReportSession.Attachment();
                    attachment.path = screenshot.getAbsolutePath();
                    attachment.extraPath = overlayFile.getAbsolutePath();
                    session.add(attachment);
                }
                QuataDex.client.putMessage(session.getIssueMessageForProblem(ReportType.FEEDBACK));
                session.clear();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static boolean save(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return true;
        } catch (IOException e) {
            ClientLog.w(TAG, "Could not save " + file + ": " + e);
            return false;
        }
    }
}
