/*
 * Robolectric tests of the camera activity running on the Host fakes. start launches it with an
 * OUTPUT_PATH extra pointing into the external cache and waits until the camera is bound. The
 * tests then press buttons and keys and check the picture file, the result code, stored
 * preferences and fields on the activity. The same pattern covers capture, volume and camera keys,
 * the anti-blur burst, flash and sound toggles, the grid and level settings, the
 * accelerometer-driven level, the exposure picker, the lens button and pinch zoom.
 */
package com.calroren.mycamerax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.ToggleButton;

import androidx.camera.view.PreviewView;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import app.camera.ui.AspectRatioOverlayDrawable;
import app.compass.CompassRenderer;
import app.compass.OrientationSensor;
import com.calroren.mycamera3.ui.camera.bubblelevel.LevelView;
import host.Host;
import host.Wait;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityXTest {
    File output;
    ActivityController<CameraActivityX> controller;
    CameraActivityX activity;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Host.install(RuntimeEnvironment.getApplication());
        // The static OrientationSensor instance is cleared so that a sensor from an earlier test's
        // activity is not carried over.
        OrientationSensor.instance = null;
        output = new File(app.getExternalCacheDir(), "Temp/camera.jpg");
        // The Temp folder is created up front, so the activity can write the picture to this path.
        output.getParentFile().mkdirs();
    }

    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivityX.class).putExtra("OUTPUT_PATH", output.getPath());
        controller = Robolectric.buildActivity(CameraActivityX.class, intent).setup();
        activity = controller.get();
        // Buttons and keys only act once the camera is bound, so every test waits for the camera
        // field to be set.
        Wait.until(() -> activity.camera != null);
    }

    private void setPref(String key, boolean value) {
        // commit() writes at once, so the next key press already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    @Test
    public void captureButtonWritesThePictureAndReturnsIt() {
        start();
        activity.findViewById(R.id.button_capture).performClick();
        Wait.until(() -> activity.isFinishing());
        // More than 1000 bytes shows an encoded picture was written, not an empty file.
        assertTrue(output.length() > 1000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void volumeKeysTakeThePictureOnlyWhenAsked() {
        start();
        // left to the window, which changes the volume
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        Wait.idle();
        assertFalse(output.exists());
        setPref("vol_to_take", true);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        Wait.until(() -> activity.isFinishing());
        assertTrue(output.exists());
    }

    @Test
    public void cameraKeyTakesThePicture() {
        start();
        activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
        Wait.until(() -> activity.isFinishing());
        assertTrue(output.exists());
    }

    @Test
    public void antiBlurTakesABurstAndKeepsOneFrame() {
        start();
        // With anti-blur on, capture takes a burst; each frame listed in tempFiles still exists
        // after the activity finishes, and one picture is written to the output.
        activity.findViewById(R.id.anti_blur).performClick();
        activity.findViewById(R.id.button_capture).performClick();
        Wait.until(() -> activity.isFinishing());
        for (String frame : activity.tempFiles) assertTrue(new File(frame).exists());
        assertTrue(output.length() > 1000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancelReturnsNothing() {
        start();
        activity.findViewById(R.id.button_cancel).performClick();
        // Cancel finishes at once, with no wait, and returns RESULT_CANCELED.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void flashCyclesAutoOffOnTorchAndIsKept() {
        start();
        View flash = activity.findViewById(R.id.flash_toggle);
        assertEquals(View.VISIBLE, flash.getVisibility());
        // The first click gives flashMode 3 but stores 2 under "camx_flash". Two more clicks give
        // 4, and one more after an idle gives 1.
        flash.performClick();
        assertEquals(3, activity.flashMode);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("camx_flash", 0));
        flash.performClick();
        flash.performClick();
        assertEquals(4, activity.flashMode);
        Wait.idle();
        flash.performClick();
        assertEquals(1, activity.flashMode);
    }

    @Test
    public void soundTogglesAndIsKept() {
        start();
        activity.findViewById(R.id.sound_toggle).performClick();
        // Sound starts on; one click turns it off and stores false under "cam2_sound".
        assertFalse(activity.soundOn);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("cam2_sound", true));
    }

    @Test
    public void settingsTurnOnTheGridAndTheLevel() {
        start();
        // The level toggle opens a settings dialog; the grid and level buttons in it take effect
        // when the positive button is pressed.
        activity.findViewById(R.id.level_toggle).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ToggleButton) dialog.findViewById(R.id.camera_grid_btn)).setChecked(true);
        ((ToggleButton) dialog.findViewById(R.id.camera_level_btn)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("camera_grid", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.level_view).getVisibility());
        PreviewView preview = activity.findViewById(R.id.previewView);
        // The overlay's drawables sit in private fields of the PreviewView's overlay, so they are
        // reached by reflection; the first one is the aspect-ratio overlay, whose showGrid is
        // checked.
        Object group = ReflectionHelpers.getField(preview.getOverlay(), "mOverlayViewGroup");
        List<?> drawables = ReflectionHelpers.getField(group, "mDrawables");
        assertTrue(((AspectRatioOverlayDrawable) drawables.get(0)).showGrid);
    }

    @Test
    public void theLevelFollowsTheAccelerometerAndItsCalibration() throws Exception {
        activity = null;
        Context app = RuntimeEnvironment.getApplication();
        start();
        // The calibration is written while paused, so the resume reads it; calibratedPitch[0] then
        // holds 1.5.
        controller.pause();
        activity.getPreferences(0).edit().putFloat("pitch.FLAT", 1.5f).commit();
        controller.resume();
        OrientationSensor sensor = OrientationSensor.getInstance(activity);
        assertEquals(1.5f, sensor.calibratedPitch[0], 0);
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        // An accelerometer reading of (3, 0, 9) tilts the device sideways, which gives a roll that
        // is not 0.
        SensorEvent event = org.robolectric.shadows.SensorEventBuilder.newBuilder(
                manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{3f, 0f, 9f}).build();
        shadow.sendSensorEventToListeners(event);
        assertNotEquals(0f, sensor.roll, 0.1f);
        // held upright, the level takes the calibration of the top-up orientation (code 2)
        shadow.sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(
                manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{0f, 9f, 3f}).build());
        assertEquals(2, sensor.lockedAxis);
        LevelView level = activity.findViewById(R.id.level_view);
        // The surface callbacks are called by hand with a 400 × 400 size, and the renderer is run
        // once, so the ball's x can be compared with the middle of its bounds.
        level.surfaceCreated(level.getHolder());
        level.surfaceChanged(level.getHolder(), 0, 400, 400);
        CompassRenderer renderer = ReflectionHelpers.getField(level, "bubbleState");
        renderer.run();
        double centre = (renderer.leftBound + renderer.rightBound) / 2.0;
        assertTrue(renderer.ballX != centre);
    }

    @Test
    public void exposurePickerShowsTheCamerasRange() {
        start();
        activity.findViewById(R.id.exposure_picker_but).performClick();
        NumberPicker picker = activity.findViewById(R.id.exposure_pick);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // A maximum of 12 gives 13 entries; the first label is "-2.0EV", and the starting value 6
        // is the middle of 0 to 12.
        assertEquals(12, picker.getMaxValue());
        assertEquals("-2.0EV", picker.getDisplayedValues()[0]);
        assertEquals(6, picker.getValue());
    }

    @Test
    public void lensButtonTurnsTheScreen() {
        start();
        int before = activity.getOrientation();
        // The lens button switches the requested orientation between portrait and landscape, and
        // getOrientation reports the same value.
        activity.findViewById(R.id.button_lens).performClick();
        assertNotEquals(before, activity.getOrientation());
        assertEquals(activity.getOrientation(), activity.getRequestedOrientation());
        assertTrue(activity.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || activity.getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void pinch(float factor) {
        // The ScaleListener is given a detector whose getScaleFactor returns the chosen factor, so
        // onScale can be called without touch events.
        new gesture.ScaleListener(activity, 2).onScale(new android.view.ScaleGestureDetector(activity, null) {
            @Override
            public float getScaleFactor() {
                return factor;
            }
        });
        Wait.idle();
    }

    @Test
    public void pinchZoomsTheCamera() {
        start();
        pinch(2f);
        // A factor of 2 gives a zoom ratio of 2; a further factor of 3 would go past the camera's
        // maximum, so the ratio stops at 4.
        assertEquals(2f, activity.camera.getCameraInfo().getZoomState().getValue().getZoomRatio(), 0.01);
        pinch(3f);
        assertEquals("past the maximum, on it", 4f, activity.camera.getCameraInfo().getZoomState().getValue().getZoomRatio(), 0.01);
        long now = SystemClock.uptimeMillis();
        View preview = activity.findViewById(R.id.previewView);
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // After the zooms, a plain tap on the preview is still taken: dispatching the UP returns
        // true.
        assertTrue(preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 100, 0)));
    }
}
