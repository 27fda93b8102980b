package com.quatadex.android;

import android.content.Context;

import com.quatadex.android.net.ShakeDetector;

/**
 * Feedback switches for the host app; its Mode is Sdk.Mode.
 */
public class FeedbackManager extends Sdk {

    /**
     * Stores the shake flag and turns the shake detector on or off to match.
     */
    public static void setShakeStatus(Context context, boolean enabled) {
        ShakeDetector detector = ShakeDetector.getInstance(context);
        detector.saveShakeState(context, enabled);
        if (enabled) {
            detector.enable();
        } else {
            detector.disable();
        }
    }
}
