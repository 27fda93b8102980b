/*
 * NewSessionListener that ignores every session id it is given.
 */
package com.quatadex.android.cycle;

final class NoOpSessionListener implements SessionWatcher.NewSessionListener {
    @Override
    public void onNewSession(String sessionId) {
    }
}
