/*
 * Handles touches on a TouchImageView: every event first goes to the scale and gesture detectors,
 * then one-finger panning moves the image matrix while the touch mode is NONE, DRAG or FLING. Down
 * stops any fling and enters DRAG, up returns to NONE, and the matrix is applied and the event
 * passed on to userTouchListener each time.
 */
package app.editor;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.calroren.mycamera3.ui.editor.TouchImageView;

public final class TouchListener implements View.OnTouchListener {
  public final TouchImageView imageView;
  // Last touch position while dragging
  public final PointF lastPoint = new PointF();

  public TouchListener(final TouchImageView view) { imageView = view; }

  @Override public boolean onTouch(final View v, final MotionEvent ev) {
    TouchImageView view = imageView;
    view.scaleDetector.onTouchEvent(ev);
    view.gestureDetector.onTouchEvent(ev);
    PointF current = new PointF(ev.getX(), ev.getY());
    TouchMode mode = view.touchMode;
    if (mode == TouchMode.NONE || mode == TouchMode.DRAG
            || mode == TouchMode.FLING) {
      int action = ev.getAction();
      switch (action) {
        case MotionEvent.ACTION_DOWN:
          // Save the starting point
          lastPoint.set(current);
          // A new touch stops a running fling so the finger takes over at once.
          if (view.flingAnimator != null)
            view.flingAnimator.stopFling();
          TouchImageView.setTouchMode(view, TouchMode.DRAG);
          break;
        case MotionEvent.ACTION_MOVE:
          // Only pan while dragging
          if (view.touchMode == TouchMode.DRAG) {
            float dx = current.x - lastPoint.x;
            float dy = current.y - lastPoint.y;
            // A side that fits inside the view is not panned; for example an image 800 wide in a
            // 1080-wide view gets dx set to 0.
            final float fw = TouchImageView.getImageWidth(view);
            if (fw <= view.viewWidth)
              dx = 0;
            final float fh = TouchImageView.getImageHeight(view);
            if (fh <= view.viewHeight)
              dy = 0;
            view.matrix.postTranslate(dx, dy);
            view.fixTrans();
            lastPoint.set(current.x, current.y);
          }
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
          TouchImageView.setTouchMode(view, TouchMode.NONE);
          break;
      }
    }
    // The matrix is applied even in ZOOM or ANIMATE_ZOOM, where the scale detector or an animator
    // changed it.
    view.setImageMatrix(view.matrix);
    if (view.userTouchListener != null) {
      view.userTouchListener.onTouch(v, ev);
    }
    // Every event is consumed, so the view never passes touches on to its parent.
    return true;
  }
}
