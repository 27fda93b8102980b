/*
 * Monitor behind LifecycleMonitor.NO_OP: register and unregister only write a debug log line and
 * keep no listener, so nothing is ever notified.
 */
package com.quatadex.android.lifecycle;

import com.quatadex.android.logging.ClientLog;

final class NullLifecycleMonitor implements LifecycleMonitor {

    @Override
    public void register(ForegroundListener client) {
        ClientLog.debug("QuataDex", "registering to NULL ActivityLifecycleMonitor");
    }

    @Override
    public void unregister(ForegroundListener client) {
        ClientLog.debug("QuataDex", "unregister from NULL ActivityLifecycleMonitor");
    }
}
