package com.quatadex.android.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.quatadex.android.h.model.Update;
import com.quatadex.android.net.Utils;

/**
 * The SDK's status bar notifications: the logged-in tester, how to report, and a recommended
 * update.
 */
public class NotificationHelper {
    static final int LOGIN_ID = 1;
    static final int REPORT_ID = 2;
    static final int UPDATE_ID = 3;
    private static final String CHANNEL_ID = "quatadex";
    private static NotificationHelper instance;

    private final Context context;
    private final NotificationManager manager;

    private NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "QuataDex", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    private Notification.Builder builder(String title, String text) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        int icon = Utils.getApplicationIconId(context);
        return builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_sys_warning)
                .setContentTitle(title).setContentText(text);
    }

    public void updateLoginNotification(String userName) {
        manager.notify(LOGIN_ID, builder("QuataDex", "已登录：" + userName).setOngoing(true).build());
    }

    public void setReportNotification() {
        manager.notify(REPORT_ID, builder("QuataDex", "摇一摇手机即可反馈问题").build());
    }

    /**
     * Tapping it opens the update's link.
     */
    public void showUpdateNotification(Update update) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(update.link));
        PendingIntent open = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        manager.notify(UPDATE_ID, builder("有新版本 " + update.currentVersion.getName(), update.changelog)
                .setContentIntent(open).setAutoCancel(true).build());
    }
}
