package app.camera.ui;

import android.widget.NumberPicker;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;

import com.calroren.mycamerax.CameraActivityX;

/**
 * Class which implements NumberPicker.OnValueChangeListener
 */
public final class OffsetPickerListener implements NumberPicker.OnValueChangeListener {
public final CameraActivityX activity;
public final int offset;

public OffsetPickerListener(CameraActivityX activity, int offset) {
    this.activity = activity;
    this.offset = offset;
}

/**
 * Method which runs whenever the Exposure Compensation values are changed in the NumberPicker
 * @param numPicker [NumberPicker] Reference to the NumberPicker UI
 * @param oldVal [Int] Old value
 * @param newVal [Int] New value
 */
@Override
public final void onValueChange(NumberPicker numPicker, int oldVal, int newVal) {
    // [CameraSession] Sets the exposure compensation when the camera is available
    Camera cameraController = activity.camera;
    // With no camera or session the change is ignored, although the picker keeps showing the new
    // value.
    if (cameraController != null) {
        CameraControl cameraSession = cameraController.getCameraControl();
        if (cameraSession != null) {
            // The offset shifts the picker position into the compensation index range. For
            // example, picker values 0..4 with offset -2 give indices -2..2.
            cameraSession.setExposureCompensationIndex(newVal + offset);
        }
    }
}
}
