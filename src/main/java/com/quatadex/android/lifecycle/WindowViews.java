package com.quatadex.android.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class uses reflection to obtain the views registered in Window Root.
 */
public class WindowViews {

    private WindowManager windowManager;

    public WindowViews(Context context) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Reads the window manager's private mViews field by reflection. Returns an empty list if a
     * field is missing or can't be read.
     */
    public List extractViewsFromWindow() {
        Field[] fields = windowManager.getClass().getDeclaredFields();
        Field windowManagerField = null;
        try {
            // The view list may sit in an object held in mGlobal or mWindowManager. The first of
            // these fields found is used.
            for (Field field : fields) {
                if ("mGlobal".equals(field.getName())) {
                    windowManagerField = windowManager.getClass().getDeclaredField("mGlobal");
                    break;
                } else if ("mWindowManager".equals(field.getName())) {
                    windowManagerField = windowManager.getClass().getDeclaredField("mWindowManager");
                    break;
                }
            }
        } catch (NoSuchFieldException e) {
        }
        Object windowManagerImpl;
        // Neither field exists, so mViews is looked up on the window manager itself.
        if (windowManagerField == null) {
            windowManagerImpl = windowManager;
        } else {
            windowManagerField.setAccessible(true);
            try {
                windowManagerImpl = windowManagerField.get(windowManager);
            } catch (IllegalAccessException e) {
                return new ArrayList();
            }
        }

        List views;
        try {//here this is the window manager itself or the object held in its mGlobal/mWindowManager field
            Field views_field = windowManagerImpl.getClass().getDeclaredField("mViews");
            views_field.setAccessible(true);

            // Above API 18 mViews is a List. At 18 and below it is a View array, wrapped here as a
            // fixed-size list.
            if (Build.VERSION.SDK_INT > 18) {
                views = (List) views_field.get(windowManagerImpl);
            } else {
                View[] arrays = (View[]) views_field.get(windowManagerImpl);
                if (arrays != null) {
                    views = Arrays.asList(arrays);
                } else {
                    views = new ArrayList();
                }
            }
        } catch (NoSuchFieldException ignored) {
            views = new ArrayList();
        } catch (IllegalAccessException ignored) {
            views = new ArrayList();
        }

        return views;
    }

    /**
     * The context the window was made with. Since Android 7 an activity's decor view has a
     * DecorContext, so the views inflated into the decor, which carry the window's context, are
     * asked.
     */
    private static Context windowContext(View v) {
        return v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0 ? ((ViewGroup) v).getChildAt(0).getContext() : v.getContext();
    }

    /**
     * Counts windows whose context is an Activity and whose root view is VISIBLE.
     */
    public int getRunningActivities() {
        List<View> views = (List<View>) extractViewsFromWindow();
        int count = 0;
        for (View v : views) {
            if (windowContext(v) instanceof Activity && v.getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the first such activity, or null if there is none.
     */
    public Activity getRunningActivity() {
        List<View> views = (List<View>) extractViewsFromWindow();
        for (View v : views) {
            if (windowContext(v) instanceof Activity && v.getVisibility() == View.VISIBLE) {
                return (Activity) windowContext(v);
            }
        }
        return null;
    }
}
