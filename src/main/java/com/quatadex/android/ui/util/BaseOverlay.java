package com.quatadex.android.ui.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener of the overlays; the gestures they do not use are ignored here.
 */
public abstract class BaseOverlay implements GestureDetector.OnGestureListener {

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }
}
