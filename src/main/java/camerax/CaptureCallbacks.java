/*
 * Serves the camera activity both as the resolution filter for capture and as the callback for
 * each saved picture. filter keeps sizes within the activity's maxResX by maxResY limits.
 * onImageSaved plays the shutter sound, takes another picture while an anti-blur burst has frames
 * left, then hands the result to a CameraUiTask on the UI thread. onError logs the failure and
 * shows its message as a toast.
 */
package camerax;

import android.media.MediaActionSound;
import android.util.Log;
import android.util.Size;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.resolutionselector.ResolutionFilter;
import androidx.preference.PreferenceManager;

import com.calroren.mycamerax.CameraActivityX;

import java.util.ArrayList;
import java.util.List;

import app.camera.ui.CameraUiTask;

/**
 * The camera activity's capture: the picture sizes it may take (at most MAX_RES_X by MAX_RES_Y),
 * and what follows each saved picture: the shutter sound, the next frame of an anti-blur burst,
 * then the result.
 */
public final class CaptureCallbacks implements ResolutionFilter, ImageCapture.OnImageSavedCallback {
    public final CameraActivityX activity;

    public CaptureCallbacks(CameraActivityX activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public List<Size> filter(@NonNull List<Size> sizes, int rotationDegrees) {
        List<Size> kept = new ArrayList<>();
        for (Size size : sizes) {
            if (size.getWidth() <= activity.maxResX && size.getHeight() <= activity.maxResY) kept.add(size);
        }
        // If no size fits, the full list is returned unchanged, so the camera still has sizes to
        // choose from. With limits of 1920 by 1080, 4000x3000 is dropped and 1920x1080 is kept.
        return kept.isEmpty() ? sizes : kept;
    }

    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults results) {
        if (activity.soundOn) new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
        boolean antiBlur = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("anti_blur", false);
        // shotIndex is decremented only when anti-blur is on. Starting from 3, two more pictures
        // are taken before it reaches 0 and the burst ends.
        if (antiBlur && --activity.shotIndex > 0) {
            activity.runOnUiThread(activity::takePicture);
        } else {
            // CameraUiTask gets 4 after an anti-blur burst and 5 otherwise. The preference is read
            // again on every save.
            activity.runOnUiThread(new CameraUiTask(activity, antiBlur ? 4 : 5));
        }
    }

    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        Log.e("CameraX", "Capture failed", exception);
        activity.runOnUiThread(() -> Toast.makeText(activity, exception.getMessage(), Toast.LENGTH_SHORT).show());
    }
}
