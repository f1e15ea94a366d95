/*
 * Turns sensor events into pitch, roll and a balance angle in degrees, with calibration offsets
 * for each orientation kept in the activity's preferences. Each event builds a rotation matrix
 * from the event values, remaps it for the display rotation read at construction, and derives the
 * three angles into public fields that CompassRenderer reads. It also tracks the smallest change
 * seen, counts events with changes, and picks which of five orientations the phone is in. It then
 * subtracts that orientation's offsets and, when calibrating is set, takes the current reading as
 * the new zero.
 */
package app.compass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import level.Orientation;
import level.OrientationListener;
import util.CropModeUtil;

public final class OrientationSensor implements SensorEventListener {
    public static Activity activity;
    public static OrientationSensor instance;

    /**
     * Offsets for each orientation, subtracted from every reading; there are five slots, indexed
     * by CropModeUtil.ordinal(lockedAxis).
     */
    public final float[] calibratedPitch = new float[5];
    public final float[] calibratedRoll = new float[5];
    public final float[] calibratedBalance = new float[5];
    /**
     * Smallest nonzero change of any angle between two events, starting from 360 degrees.
     */
    public float minDelta = 360.0f;
    /**
     * Number of events in which an angle changed, counting up to 20 and stopping there.
     */
    public float settleCount = 0.0f;
    /**
     * Passed as the geomagnetic vector to getRotationMatrix, so only the event values change
     * between calls.
     */
    public final float[] gravity = {1.0f, 1.0f, 1.0f};
    public final float[] rotationMatrix = new float[16];
    public final float[] inclinationMatrix = new float[16];
    public final float[] remappedMatrix = new float[16];
    public final float[] orientationAngles = new float[3];

    public float azimuth;
    public float pitch;
    public float roll;
    public float lastAzimuth;
    public float lastPitch;
    public float lastRoll;
    public float sinTilt;
    public boolean stable;
    /**
     * Orientation code from 1 to 5, chosen in onSensorChanged; it is 0 until the first event.
     */
    public int lockedAxis;
    public int displayRotation;
    /** whether the accelerometer is registered; null support means not yet known */
    public boolean running;
    public Boolean supported;
    public boolean calibrating;
    public SensorManager sensorManager;
    public OrientationListener listener;

    /** The one sensor, for the activity that asks first. */
    public static OrientationSensor getInstance(Context context) {
        // A context that is not an Activity makes this cast throw ClassCastException; later calls
        // skip this and keep the first instance.
        if (instance == null) {
            instance = new OrientationSensor((Activity) context);
        }
        return instance;
    }

    /**
     * Each construction replaces the static activity; the display rotation is read only here.
     */
    public OrientationSensor(Activity activity) {
        OrientationSensor.activity = activity;
        displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The previous angles are saved first so the change tracking below can compare them with the
     * new reading.
     */
    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        this.lastPitch = this.pitch;
        this.lastRoll = this.roll;
        float currentAzimuth = this.azimuth;
        this.lastAzimuth = currentAzimuth;
        // The first array receives the rotation matrix and the second the inclination matrix; the
        // event values are passed as the gravity vector and the fixed gravity field as the
        // geomagnetic one.
        SensorManager.getRotationMatrix(this.inclinationMatrix, this.rotationMatrix, sensorEvent.values, this.gravity);
        int orientation = activity.getResources().getConfiguration().orientation;
        // Remaps the axes so the angles are measured against the screen as it is rotated; rotation
        // 0 keeps the axes unchanged.
        if (this.displayRotation == Surface.ROTATION_90) {
            SensorManager.remapCoordinateSystem(this.inclinationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, this.remappedMatrix);
        } else if (this.displayRotation == Surface.ROTATION_180) {
            SensorManager.remapCoordinateSystem(this.inclinationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, this.remappedMatrix);
        } else if (this.displayRotation == Surface.ROTATION_270) {
            SensorManager.remapCoordinateSystem(this.inclinationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, this.remappedMatrix);
        } else {
            SensorManager.remapCoordinateSystem(this.inclinationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Y, this.remappedMatrix);
        }
        SensorManager.getOrientation(this.remappedMatrix, this.orientationAngles);
        // Balance angle from the third row of the 4x4 matrix: equal entries at 8 and 9 give
        // sinTilt 0.707 and an angle of 45 degrees. If both are zero, the result is 0 rather than
        // a division by zero.
        float length = (float) Math.sqrt((this.remappedMatrix[9] * this.remappedMatrix[9]) + (this.remappedMatrix[8] * this.remappedMatrix[8]));
        this.sinTilt = length;
        this.sinTilt = length != 0.0f ? this.remappedMatrix[8] / length : 0.0f;
        this.pitch = (float) Math.toDegrees(this.orientationAngles[1]);
        this.roll = -((float) Math.toDegrees(this.orientationAngles[2]));
        // asin keeps this angle between -90 and 90 degrees.
        this.azimuth = (float) Math.toDegrees(Math.asin(this.sinTilt));
        if (this.lastRoll != this.roll || this.lastPitch != this.pitch || this.lastAzimuth != this.azimuth) {
            if (this.lastPitch != this.pitch) {
                this.minDelta = Math.min(this.minDelta, Math.abs(this.pitch - this.lastPitch));
            }
            if (this.lastRoll != this.roll) {
                this.minDelta = Math.min(this.minDelta, Math.abs(this.roll - this.lastRoll));
            }
            if (this.lastAzimuth != this.azimuth) {
                this.minDelta = Math.min(this.minDelta, Math.abs(this.azimuth - this.lastAzimuth));
            }
            if (this.settleCount < 20.0f) {
                this.settleCount += 1.0f;
            }
        }
        // The orientation is picked again on every event until stable is set with a nonzero code.
        // Pitch is tested first, so pitch -60 with roll 60 gives 2, not 3; a phone within 45
        // degrees on both axes gives 1.
        if (!this.stable || this.lockedAxis == 0) {
            if (this.pitch < -45.0f && this.pitch > -135.0f) {
                this.lockedAxis = 2;
            } else if (this.pitch > 45.0f && this.pitch < 135.0f) {
                this.lockedAxis = 4;
            } else if (this.roll > 45.0f) {
                this.lockedAxis = 3;
            } else if (this.roll < -45.0f) {
                this.lockedAxis = 5;
            } else {
                this.lockedAxis = 1;
            }
        }
        // The current orientation's offsets are subtracted here, so the next event's lastPitch,
        // lastRoll and lastAzimuth hold calibrated values.
        this.pitch -= this.calibratedPitch[CropModeUtil.ordinal(this.lockedAxis)];
        this.roll -= this.calibratedRoll[CropModeUtil.ordinal(this.lockedAxis)];
        this.azimuth -= this.calibratedBalance[CropModeUtil.ordinal(this.lockedAxis)];
        // A calibration takes the current angles as the level's zero for this orientation
        if (this.calibrating) {
            // Cleared first so that calibration happens on one event only.
            this.calibrating = false;
            int index = CropModeUtil.ordinal(this.lockedAxis);
            this.calibratedPitch[index] += this.pitch;
            this.calibratedRoll[index] += this.roll;
            this.calibratedBalance[index] += this.azimuth;
            // The slot index picks the Orientation constant whose name forms the preference keys,
            // such as "pitch." followed by that name.
            Orientation named = Orientation.values()[index];
            SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
            editor.putFloat("pitch." + named, this.calibratedPitch[index]);
            editor.putFloat("roll." + named, this.calibratedRoll[index]);
            editor.putFloat("balance." + named, this.calibratedBalance[index]);
            // apply saves the preferences in the background without blocking this callback.
            editor.apply();
        }
    }
}
