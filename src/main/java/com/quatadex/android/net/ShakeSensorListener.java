/*
 * Turns accelerometer readings into shake events for its ShakeDetector. It keeps all timing and
 * last-sample state in the detector's fields and calls every registered ShakeListener when it
 * finds a shake.
 */
package com.quatadex.android.net;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 监听加速度传感器，检测设备摇晃
 */
class ShakeSensorListener implements SensorEventListener {
    final ShakeDetector detector;

    ShakeSensorListener(ShakeDetector detector) {
        this.detector = detector;
    }

    private void notifyShakeListeners() {
        // Locks ShakeDetector.class, the lock the detector's listener list requires, so additions
        // cannot interleave with this loop.
        synchronized (ShakeDetector.class) {
            for (Object listener :(detector.listeners)) {
                ((ShakeDetector.ShakeListener) listener).onDeviceShaken();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        long now = System.currentTimeMillis();

        if ((now - detector.lastMotionTime) > 500L) {
            detector.shakeCount = 0;
        }

        if ((now - detector.lastSampleTime) > 150L) {
            long timeDelta = now - detector.lastSampleTime;
            // Change in the sum of the three axes per millisecond, scaled by 10000: a sum moving
            // by 20 over 200 ms gives 1000, above the 800 threshold.
            float speed = Math.abs(x + y + z - detector.lastX - detector.lastY - detector.lastZ) /
                    timeDelta * 10000;
            if (speed > 800.0F) {
                // At most one notification per second; faster repeats only refresh lastMotionTime.
                if ((now - detector.lastShakeTime) > 1000L) {
                    detector.lastShakeTime = now;
                    detector.shakeCount = 0;
                    notifyShakeListeners();
                }
                detector.lastMotionTime = now;
            }
            detector.lastSampleTime = now;
            detector.lastX = x;
            detector.lastY = y;
            detector.lastZ = z;
        }
        
    }

}
