package com.quatadex.android.notification;

import com.quatadex.android.lifecycle.LifecycleMonitor;

/**
 * A notification that follows the app to the foreground and background; the lifecycle monitor
 * tells these before its other listeners.
 */
public abstract class BaseNotification implements LifecycleMonitor.ForegroundListener {
}
