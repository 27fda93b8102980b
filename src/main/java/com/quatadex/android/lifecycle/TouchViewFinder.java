/*
 * Finds the leaf view a tap landed on. getTouchView must see ACTION_DOWN first, which stores the
 * down point in the shared instance. On ACTION_UP it searches the activity's decor view for a view
 * that holds both points.
 */
package com.quatadex.android.lifecycle;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class TouchViewFinder {
    private float downX;
    private float downY;
    private static TouchViewFinder instance;

    private TouchViewFinder() {
    }

    private View findViewAt(View view, float x, float y) {
        View result;
        // A view is only explored if it contains both the up point and the stored down point, so a
        // gesture that started in another view finds nothing there.
        if (isPointInView(view, x, y) && isPointInView(view, downX, downY)) {
            // A group with no matching child returns null rather than itself; children are tried
            // in index order and the first hit wins.
            if (view instanceof ViewGroup) {
                result = null;
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                    result = findViewAt(((ViewGroup) view).getChildAt(i), x, y);
                    if (result != null) {
                        break;
                    }
                }
            } else {
                result = view;
            }
        } else {
            result = null;
        }

        return result;
    }

    private boolean isPointInView(View view, float x, float y) {
        int[] coords = new int[2];
        view.getLocationInWindow(coords);
        // Edges count as inside: a view at window position (10, 20) sized 100 by 50 contains x
        // from 10 to 110 and y from 20 to 70.
        return (x >= coords[0]) && (x <= coords[0] + view.getWidth())
                && (y >= coords[1]) && (y <= coords[1] + view.getHeight());
    }

    public static TouchViewFinder getInstance() {
        if (instance == null) {
            instance = new TouchViewFinder();
        }

        return (instance);
    }

    /**
     * Any action other than down or up returns null.
     */
    public View getTouchView(Activity activity, MotionEvent ev) {
        View result = null;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            result = findViewAt(activity.getWindow().getDecorView(), ev.getRawX(), ev.getRawY());
        }

        return (result);
    }
}
