package app.camera.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Rational;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.camera.view.PreviewView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.MeteringPointFactory;

import com.calroren.mycamerax.CameraActivityX;
import com.calroren.superpainter.R;


/**
 * Class which implements OnTouchListener
 */
public final class PreviewTouchListener implements View.OnTouchListener {

    public final ScaleGestureDetector scaleGestureDetector;
    public final CameraActivityX activity;

public PreviewTouchListener(ScaleGestureDetector scaleGestureDetector, CameraActivityX activity) {
    this.scaleGestureDetector = scaleGestureDetector;
    this.activity = activity;
}

/**
 * Method on touch runs whenever user touches the preview
 * @param view [PreviewView] reference to PreviewView
 * @param motionEvent [MotionEvent] Holds the motion event details like x & y coordinates
 */
@Override
public final boolean onTouch(View view, MotionEvent motionEvent) {
    // Every event goes to the ScaleGestureDetector so that pinch gestures are handled
    scaleGestureDetector.onTouchEvent(motionEvent);
    // getAction keeps the pointer-index bits. Secondary-finger events therefore fall to default
    // and return false.
    switch (motionEvent.getAction()) {
        // When the user starts pressing the PreviewView nothing else happens
        case MotionEvent.ACTION_DOWN:
            // Consuming DOWN keeps the rest of the gesture, including UP, coming to this listener.
            break;
        // When use stops pressing the PreviewView then below code executes
        case MotionEvent.ACTION_UP:
            // [MeteringPointFactory] Mapping of X & Y axis of the PreviewView
            MeteringPointFactory meteringPointFactory = ((PreviewView) activity.findViewById(R.id.previewView)).getMeteringPointFactory();
            // [MeteringPointData] Stores the X, Y & Size details of the touch interaction
            // [FocusAction] Creates the focus action for the touched point
            FocusMeteringAction focusAction = new FocusMeteringAction.Builder(
                    meteringPointFactory.createPoint(motionEvent.getX(), motionEvent.getY())).build();

            // [CameraSession] Start focusing when the camera is available
            Camera cameraController = activity.camera;
            // Before a camera or session exists, the tap is dropped silently but still reported as
            // handled.
            if (cameraController != null) {
                CameraControl cameraSession = cameraController.getCameraControl();
                if (cameraSession != null) {
                    cameraSession.startFocusAndMetering(focusAction);
                }
            }

            break;

        default:
            // By default return false
            return false;
    }
    // Only DOWN and UP reach here, so only they are reported as consumed.
    return true;
}
}
