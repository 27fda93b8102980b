/*
 * Static helpers for views, tasks and package metadata. adjustListViewHeight fixes a ListView's
 * height to its full content, and findViewsByClass searches a view tree. createSwitchbackIntent
 * targets a recent task's top activity. The remaining methods read the app's name, version and
 * icon, unregister a receiver while swallowing errors, and give the time in seconds. They share no
 * state, and each call stands alone.
 */
package com.quatadex.android.net;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quatadex.android.h.model.Version;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 工具类
 */
public final class Utils {

    public static void adjustListViewHeight(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, view_count = adapter.getCount(); i < view_count; i++) {
            /*
             * Pass null so it instantiates a new view. Otherwise it gets a
             * running count of the height of each we've fetched, as if it were
             * potentially the same view. Also; create a new View and aren't
             * relying on the contrived convertView.
             */
            View listItem = adapter.getView(i, null, list);

            if (listItem != null) {
                // Width is the list's current width and height is unconstrained, so each row
                // reports its natural height; before the list has been laid out, its width is 0.
                listItem.measure(
                        View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int measuredHeight = listItem.getMeasuredHeight();
                totalHeight += measuredHeight;
            }
        }

        ViewGroup.LayoutParams params = list.getLayoutParams();
        // attach the total size of the linearlistview to its params.
        params.height = totalHeight + list.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        list.setLayoutParams(params);
        // To Update the layout after the height adjustment
        list.requestLayout();
    }

    /**
     * 找到包含制定类类型的所有view, 深度优先搜寻
     *
     * @param view root
     * @param matchingClass 准的view类型
     * @return 匹配的view列表
     */
    public static List findViewsByClass(View view, Class matchingClass) {
        if (view == null) {
            throw new IllegalArgumentException("View must not be null");
        }
        if (matchingClass == null) {
            throw new IllegalArgumentException("View class must not be null");
        }

        List matchingViews = new ArrayList();

        // If this is a ViewGroup, recursively search all of its children
        if (view instanceof ViewGroup) {
            // A ViewGroup is only searched and never added itself, so matches come from non-group
            // views, in depth-first order.
            ViewGroup container = (ViewGroup) view;

            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = container.getChildAt(i);
                List childMatches = findViewsByClass(childView, matchingClass);
                matchingViews.addAll(childMatches);   
            }
            
        } else if (matchingClass.isInstance(view)) {
            matchingViews.add(view);
        }

        return matchingViews;
    }

    /**
     * 创建回到指定包名任务顶部Activity的Intent
     *
     * @param context 触发上下文
     * @param packageName 需要回到的应用包名
     * @return 指向该任务顶部Activity的Intent，找不到时返回null
     */
    public static Intent createSwitchbackIntent(Context context, String packageName) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null or empty");
        }
        if ((packageName == null) || (packageName.length() == 0)) {
            throw new IllegalArgumentException("Package name must not be null or empty");
        }

        ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
        // Looks at no more than the five most recent tasks, in the order the system returns them,
        // and takes the first whose base activity belongs to the package.
        List tasks = activityManager.getRunningTasks(5);
        ComponentName component = null;
        if (tasks != null) {
            Iterator it = tasks.iterator();
            while (it.hasNext()) {
                ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo)it.next();
                if (task.baseActivity.getPackageName().equals(packageName)) {
                    component = task.topActivity;
                    break;
                }
            }
            if (null == component) {
                return null;
            }
            Intent intent = new Intent();
            intent.setComponent(component);
            // REORDER_TO_FRONT brings the existing top activity forward instead of starting a new
            // instance on top of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            return intent;
        }
        // A null task list also gives null, just as no matching task does above.
        return null;
    }

    /**
     * 获得应用名，如果没有找到则默认返回包名
     */
    public static String getApplicationName(Context context, String packageName) {
        // A null or empty name comes back unchanged, and an unknown package returns the name
        // passed in.
        if ((packageName == null) || (packageName.length() == 0)) {
            return packageName;
        }
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            if (info != null) {
                packageName = (String)pm.getApplicationLabel(info);
            }
        }
        catch (PackageManager.NameNotFoundException ee) {
        }
        return packageName;
    }

    public static Version getApplicationVersion(Context context) {
        Version version = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // The version name is built from the code, not read from the manifest: versionCode 42
            // gives "v42".
            version = new Version(packageInfo.versionCode, "v" +
                    Integer.toString(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package falls back to code 0 and "(Unknown)", so the result is never null.
            version = new Version(0, "(Unknown)");
        }
        return version;
    }

    public static int getApplicationIconId(Context context) {
        PackageManager pm = context.getPackageManager();
        // Stays 0 when the package cannot be found.
        int icon = 0;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
            icon = ai.icon;
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        return icon;
    }

    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        if (receiver == null) {
            throw new IllegalArgumentException("Receiver must not be null");
        }
        try {
            // Exceptions such as the one raised for a receiver that was never registered are
            // swallowed; only null arguments throw.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Now, in seconds since the epoch with a fraction (1.5 is 1500 ms after the epoch).
     */
    public static double getCurrentTimestamp() {
        return System.currentTimeMillis() / 1000.0;
    }

}
