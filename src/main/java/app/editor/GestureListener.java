/*
 * Routes gesture callbacks either to a TouchImageView (mode 0) or to a ScaleGestureHelper (any
 * other mode), chosen by mode when built; target is cast to the type the mode implies. For the
 * image view, double tap animates the zoom, fling starts a TouchAnimator, and taps and long
 * presses go to the view's own listener or click handlers.
 */
package app.editor;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.calroren.mycamera3.ui.editor.TouchImageView;
import com.calroren.superpainter.ScaleGestureHelper;

import app.ui.TouchAnimator;

public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
  public int mode;
  public final Object target;

  public GestureListener(TouchImageView view) {
    this(0, view);
  }

  public GestureListener(int mode, Object target) {
    this.mode = mode;
    this.target = target;
  }

  @Override
  public boolean onDoubleTap(MotionEvent event) {
    int mode = this.mode;
    Object target = this.target;
    switch(mode) {
      case 0:
        TouchImageView view = (TouchImageView) target;
        GestureDetector.OnDoubleTapListener listener = view.doubleTapListener;
        // The view's own double-tap listener is told first, but the zoom toggle still runs when
        // the view is idle.
        boolean consumed = listener != null ? listener.onDoubleTap(event) : false;
        if (view.touchMode == TouchMode.NONE) {
          // toggle between the minimum and the maximum zoom
          float targetZoom = view.currentZoom == view.minZoom ? view.maxZoom : view.minZoom;
          view.postOnAnimation(new ZoomAnimator(view, targetZoom, event.getX(), event.getY(), false));
          return true;
        }
        return consumed;
      default:
        // In other modes a double tap only records the tap as the helper's focus and sets its
        // state to 1.
        ScaleGestureHelper detector = (ScaleGestureHelper) target;
        detector.focusX = event.getX();
        detector.focusY = event.getY();
        detector.state = 1;
        return true;
    }
  }

  @Override
  public boolean onDoubleTapEvent(MotionEvent event) {
    int mode = this.mode;
    Object target = this.target;
    switch(mode) {
      case 0:
        GestureDetector.OnDoubleTapListener listener = ((TouchImageView) target).doubleTapListener;
        return listener != null ? listener.onDoubleTapEvent(event) : false;
      default:
        return super.onDoubleTapEvent(event);
    }
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    int mode = this.mode;
    Object target = this.target;
    switch(mode) {
      case 0:
        TouchImageView view = ((TouchImageView) target);
        // A running fling is stopped before the new one replaces it in flingAnimator; the
        // velocities are truncated to whole pixels per second.
        if (view.flingAnimator != null) view.flingAnimator.stopFling();
        view.postOnAnimation(view.flingAnimator = new TouchAnimator(view, (int) velocityX, (int) velocityY));
        return super.onFling(e1, e2, velocityX, velocityY);
      default:
        return super.onFling(e1, e2, velocityX, velocityY);
    }
  }

  @Override
  public void onLongPress(MotionEvent event) {
    switch(this.mode) {
      case 0:
        ((TouchImageView) this.target).performLongClick();
      return;
      default:
        super.onLongPress(event);
    }
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent event) {
    int mode = this.mode;
    Object target = this.target;
    switch(mode) {
      case 0:
        TouchImageView view = ((TouchImageView) target);
        GestureDetector.OnDoubleTapListener listener = view.doubleTapListener;
        // Without a listener a confirmed single tap falls back to the view's click handling.
        return listener != null ? listener.onSingleTapConfirmed(event) : view.performClick();
      default:
        return super.onSingleTapConfirmed(event);
    }
  }
}
