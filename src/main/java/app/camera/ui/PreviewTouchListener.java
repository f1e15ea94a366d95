package app.camera.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Rational;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.camera.view.PreviewView;

import camera.CameraController;
import camera.CameraSession;
import camera.FocusAction;
import camera.MeteringPointData;
import camera.MeteringPointFactory;

import com.calroren.mycamerax.CameraActivityX;
import com.calroren.superpainter.R;

import preview.PreviewMeteringPointFactory;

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
            float[] touchPoint = {motionEvent.getX(), motionEvent.getY()};
            // The PreviewView's factory must be a PreviewMeteringPointFactory, or this cast
            // throws.
            PreviewMeteringPointFactory previewFactory = (PreviewMeteringPointFactory) meteringPointFactory;
            PointF mappedPoint;
            // Map the touch position through the preview transform, if one is set
            synchronized (previewFactory) {
                // The null check and mapPoints run under the factory's lock. Both therefore see
                // one matrix, as long as writers lock the same object.
                Matrix matrix = previewFactory.matrix;
                if (matrix == null) {
                    // With no matrix the invalid point is still sent on to focus.
                    mappedPoint = PreviewMeteringPointFactory.INVALID_POINT;
                } else {
                    // mapPoints overwrites touchPoint in place, so it now holds the mapped
                    // coordinates.
                    matrix.mapPoints(touchPoint);
                    mappedPoint = new PointF(touchPoint[0], touchPoint[1]);
                }
            }
            // [MeteringPointData] Stores the X, Y & Size details of the touch interaction
            Rational surfaceAspectRatio = meteringPointFactory.surfaceAspectRatio;
            MeteringPointData meteringPoint = new MeteringPointData();
            meteringPoint.x = mappedPoint.x;
            meteringPoint.y = mappedPoint.y;
            meteringPoint.size = 0.15F;
            meteringPoint.surfaceAspectRatio = surfaceAspectRatio;
            // [FocusAction] Creates the focus action for the touched point
            FocusAction actionBuilder = new FocusAction(meteringPoint);
            FocusAction focusAction = new FocusAction(actionBuilder, 0);

            // [CameraSession] Start focusing when the camera is available
            CameraController cameraController = activity.camera;
            // Before a camera or session exists, the tap is dropped silently but still reported as
            // handled.
            if (cameraController != null) {
                CameraSession cameraSession = cameraController.getCameraSession();
                if (cameraSession != null) {
                    cameraSession.focus(focusAction);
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
