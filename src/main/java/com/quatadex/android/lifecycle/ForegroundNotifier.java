/*
 * Runs on the monitor's executor 500 ms after a resume and calls wentToForeground on each
 * listener, in list order, only if the count is above zero.
 */
package com.quatadex.android.lifecycle;

import java.util.List;

class ForegroundNotifier implements Runnable {

    final ActivityMonitor monitor;

    ForegroundNotifier(ActivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        if (monitor.activityCount > 0) {
            for (LifecycleMonitor.ForegroundListener client : (List<LifecycleMonitor.ForegroundListener>)monitor.activities) {
                client.wentToForeground();
            }
        }
    }
}
