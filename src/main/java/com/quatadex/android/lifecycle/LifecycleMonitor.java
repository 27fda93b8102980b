/*
 * Contract for registering listeners told of foreground and background changes; NO_OP is a shared
 * instance whose calls only log.
 */
package com.quatadex.android.lifecycle;

public interface LifecycleMonitor {

    public interface ForegroundListener {
        void wentToBackground();

        void wentToForeground();
    }

    static final LifecycleMonitor NO_OP = new NullLifecycleMonitor();

    void register(ForegroundListener client);

    void unregister(ForegroundListener client);
}
