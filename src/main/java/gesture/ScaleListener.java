/*
 * Pinch listener that multiplies the camera's current zoom ratio by each scale step and sends the
 * result to CameraX.
 */
package gesture;

import android.view.ScaleGestureDetector;

import androidx.camera.core.Camera;
import androidx.camera.core.ZoomState;

import com.calroren.mycamerax.CameraActivityX;

/** Pinch on the camera preview: zooms the camera. */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final CameraActivityX activity;
    public final int mode;

    public ScaleListener(CameraActivityX activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        Camera camera = activity.camera;
        // Returning false leaves the event unhandled, so the detector keeps adding up the pinch
        // until a camera exists.
        if (camera == null) return false;
        ZoomState zoom = camera.getCameraInfo().getZoomState().getValue();
        // Worked: a ratio of 2 times a factor of 1.1 asks for 2.2; without a zoom state the start
        // is 1.
        float ratio = (zoom == null ? 1f : zoom.getZoomRatio()) * detector.getScaleFactor();
        // CameraX refuses a ratio out of range: a pinch past a limit lands on it
        if (zoom != null) ratio = Math.max(zoom.getMinZoomRatio(), Math.min(zoom.getMaxZoomRatio(), ratio));
        camera.getCameraControl().setZoomRatio(ratio);
        return true;
    }
}
