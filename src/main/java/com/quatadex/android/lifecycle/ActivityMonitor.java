/*
 * Tracks whether the app is in the foreground by counting resumed minus paused activities, then
 * tells registered listeners after a 500 ms settle delay. Platform lifecycle callbacks move the
 * count on the calling thread and schedule a ForegroundNotifier or BackgroundNotifier check.
 * Listener adds and removes are queued on the same one-thread executor, so list changes and
 * notification loops run one after another and never overlap. The starting count comes from
 * WindowViews, so activities already on screen at construction are counted.
 */
package com.quatadex.android.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.quatadex.android.logging.ClientLog;
import com.quatadex.android.notification.BaseNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@TargetApi(14)
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks, LifecycleMonitor {

    /**
     * Seeded by the constructor, then moved by one on each resume and pause.
     */
    int activityCount;
    /**
     * Registered listeners, with BaseNotification instances first; only changed or read by
     * executor tasks.
     */
    List activities = new ArrayList();
    Runnable foregroundTask = new ForegroundNotifier(this);
    Runnable backgroundTask = new BackgroundNotifier(this);
    ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    public ActivityMonitor(Context context, WindowViews windowViews) {
        activityCount = windowViews.getRunningActivities();
        ClientLog.debug("QuataDex", "Starting with " + activityCount + " activities");
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    synchronized void activityEntered()
    {
        activityCount++;
        // After 500 ms, ForegroundNotifier reports foreground only if the count is still positive;
        // this is scheduled on every resume, including moves from one activity to another.
        executor.schedule(foregroundTask, 500, TimeUnit.MILLISECONDS);
    }

    synchronized void activityLeft()
    {
        activityCount--;
        // Example: leaving activity A for B gives a pause (1 to 0) and then a resume (0 to 1);
        // when this check runs 500 ms later the count is 1, so there is no background report.
        executor.schedule(backgroundTask, 500, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {

    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        activityLeft();
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        activityEntered();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    @Override
    public void onActivityStarted(Activity activity)
    {

    }

    @Override
    public void onActivityStopped(Activity activity)
    {

    }

    @Override
    public void register(ForegroundListener listener) {
        // Queued rather than applied at once, so the list is only changed on the executor thread,
        // after any tasks already due.
        executor.schedule(new AddListenerTask(listener), 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public void unregister(ForegroundListener listener) {
        executor.schedule(new RemoveListenerTask(listener), 0, TimeUnit.MILLISECONDS);
    }

    class AddListenerTask implements Runnable {

        final ForegroundListener listener;

        AddListenerTask(ForegroundListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Duplicates by equals are ignored; BaseNotification listeners go to the front so they
            // hear of each change before the others.
            if(!activities.contains(listener)) {
                if(listener instanceof BaseNotification) {
                    activities.add(0, listener);
                }
                else { // insert to end of the list
                    activities.add(listener);
                }
            }
        }
    }

    class RemoveListenerTask implements Runnable {

        final ForegroundListener listener;

        RemoveListenerTask(ForegroundListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            activities.remove(listener);
        }
    }
}
