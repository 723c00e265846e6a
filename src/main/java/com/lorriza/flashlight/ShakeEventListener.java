/*
 * Turns raw accelerometer readings into shake callbacks by counting strong movements and resetting
 * the count when they come too far apart. Each reading sets mMoving, so the next reading can tell
 * a new movement from one that is still going on. mMovements and mLastMovement carry the count and
 * its time between readings. The listener must be set before the third movement arrives, because
 * onShake is called on it without a check.
 */
package com.lorriza.flashlight;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

// Tells a shake from the accelerometer: several strong movements in quick succession.
public class ShakeEventListener implements SensorEventListener {

    // Acceleration beyond gravity, in m/s^2, that makes a strong movement
    private static final float MIN_FORCE = 10f;
    // Strong movements that make one shake
    private static final int MIN_MOVEMENTS = 3;
    // Longest pause between two movements of one shake, in ms
    private static final long MAX_PAUSE = 500;

    private OnShakeListener mShakeListener;
    private int mMovements;
    private long mLastMovement;
    private boolean mMoving;

    public interface OnShakeListener {
        public void onShake();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mShakeListener = listener;
    }

    public void onSensorChanged(SensorEvent se) {
        float x = se.values[0], y = se.values[1], z = se.values[2];
        // Takes the magnitude of the reading and subtracts gravity. At rest (0, 0, 9.81) this
        // gives 0. For (25, 0, 9.81) it gives about 26.86 - 9.81 = 17.05, which is strong. For (9,
        // 0, 9.81) it gives about 3.5, which is not.
        float force = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        boolean strong = force > MIN_FORCE;
        // A movement counts once, however many readings it lasts
        if (strong && !mMoving) {
            // Converts the event timestamp from nanoseconds to milliseconds so it can be compared
            // with MAX_PAUSE.
            long now = se.timestamp / 1000000;
            // A gap longer than 500 ms starts a new count, so three jolts a second apart never add
            // up to a shake.
            if (now - mLastMovement > MAX_PAUSE) mMovements = 0;
            mLastMovement = now;
            // The count is cleared on the third movement, so the next shake needs three new
            // movements.
            if (++mMovements == MIN_MOVEMENTS) {
                mMovements = 0;
                mShakeListener.onShake();
            }
        }
        // This is updated on every reading, so a single weak reading ends the current movement.
        mMoving = strong;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
