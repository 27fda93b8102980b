/*
 * Runs on the monitor's executor 500 ms after a pause and calls wentToBackground on each listener,
 * in list order, only if the count has reached zero.
 */
package com.quatadex.android.lifecycle;

import java.util.List;

class BackgroundNotifier implements Runnable {

    final ActivityMonitor monitor;

    BackgroundNotifier(ActivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        if (monitor.activityCount == 0) {
            for (LifecycleMonitor.ForegroundListener client : (List<LifecycleMonitor.ForegroundListener>)monitor.activities) {
                client.wentToBackground();
            }
        }
    }
}
