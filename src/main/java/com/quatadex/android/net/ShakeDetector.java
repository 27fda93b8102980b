package com.quatadex.android.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.quatadex.android.FeedbackManager;
import com.quatadex.android.QuataDex;
import com.quatadex.android.logging.ClientLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide singleton that owns the accelerometer registration and the listener list;
 * ShakeSensorListener reads and writes the last* and shakeCount fields directly.
 */
public class ShakeDetector {
    boolean shakeEnabled = false;
    boolean locked = false;
    float lastX = -1.0f,  lastY = -1.0f,  lastZ = -1.0f;
    long lastSampleTime;
    long lastMotionTime;
    long lastShakeTime;
    int shakeCount = 0;
    private SensorManager sensorManager;
    private boolean sensing = false;
    private static ShakeDetector instance;
    private final ShakeReporter shakeResponder;

    /**
     * The first call fixes the Context used by the detector and its ShakeReporter; later calls
     * ignore their argument.
     */
    public static ShakeDetector getInstance(Context context) {
		if (instance == null) {
			instance = new ShakeDetector(context);
		}
		return instance;
	}

    private ShakeDetector(Context context) {
		this.sensorManager = ((SensorManager) context.getSystemService("sensor"));
		this.shakeResponder = new ShakeReporter(context);
		// The built-in ShakeReporter is always the first listener notified.
		addOnDeviceShakenListener(this.shakeResponder);
	}

    public interface ShakeListener {
        /**
         * <p>Called when a user shakes their device.</p>
         * <p>The returned value is currently ignored.</p>
         */
        public boolean onDeviceShaken();
    }

    /**
     * List of {@link ShakeListener}s to report to. Only access this variable
     * inside a block synchronized on <code>ShakeDetector.class</code>.
     */
    List listeners = Collections.synchronizedList(new ArrayList());

    /**
     * Listens for shake events on the device.
     */
    private final SensorEventListener sensorListener = new ShakeSensorListener(this);


    void setShakeEnabled(boolean enabled) {
        // Only takes effect in QA mode with the shake feature switched on
        if (QuataDex.config.mode != FeedbackManager.Mode.QA || !QuataDex.config.reportOnShakeEnabled) {
            return;
        }
        // While locked, enable and disable calls are dropped, so shakeEnabled and the sensor
        // registration keep their current state.
        if (locked) {
            return;
        }
        shakeEnabled = enabled;
        ClientLog.debug("QuataDex", "Is shake detector enabled? : " + enabled);
        if(enabled){
            resume();
        }else{
            pause();
        }
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    /**
     * Adds a listener whose <code>onDeviceShaken</code> method will be called
     * upon a device being shaken.
     *
     * @param listener must not be <code>null</code>
     */
    public void addOnDeviceShakenListener(ShakeListener listener) {
        // Sanity
        if (listener == null)
            throw new IllegalArgumentException("Listener must not be null");

        synchronized (ShakeDetector.class) {
            listeners.add(listener);            
        }
    }

    /**
     * A missing preference reads as true, so shaking counts as on until saveShakeState(false) is
     * stored.
     */
    public boolean getShakeState(Context mContext) {
        SharedPreferences sp = mContext.getSharedPreferences("QuataDexFeedback", Context.MODE_PRIVATE);
        return sp.getBoolean("ShakeEnable", true);
    }

    public void saveShakeState(Context mContext, boolean shakeState) {
        // commit() writes synchronously and blocks the calling thread until the value is stored.
        mContext.getSharedPreferences("QuataDexFeedback", Context.MODE_PRIVATE).edit()
                .putBoolean("ShakeEnable", shakeState).commit();
    }

    /**
     * Stops listening for shake events.
     */
    public void disable() {
        this.setShakeEnabled(false);
    }

    /**
     * Starts listening for shake events.
     */
    public void enable() {
        this.setShakeEnabled(true);
    }

    @Override
    protected void finalize() {
        disable();
        try {
            super.finalize();
        } catch (Throwable e) {
        }
    }

    /**
     * The sensing flag keeps register and unregister paired, so repeated pause or resume calls
     * never register twice.
     */
    public void pause(){
        if(sensing){
            sensorManager.unregisterListener(sensorListener);
            sensing = false;
        }
    }

    public void resume() {
        // resume() does nothing until setShakeEnabled(true) has passed its gates, so a lifecycle
        // resume alone never starts sensing.
        if(!shakeEnabled){
            return;
        }
        if (!sensing) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensing = true;
        }
    }
}
