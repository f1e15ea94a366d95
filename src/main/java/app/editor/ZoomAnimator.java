/*
 * Runnable that animates a TouchImageView's zoom over 500 ms, reposting itself each frame; it
 * scales around a fixed bitmap point while moving that point on screen from where it was tapped
 * towards the view centre.
 */
package app.editor;

import android.graphics.PointF;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.calroren.mycamera3.ui.editor.TouchImageView;

import util.MathUtils;

// Animates the zoom towards a target level around a focus point over 500 ms.
public final class ZoomAnimator implements Runnable {
  public final float startZoom, endZoom;
  public final PointF startPoint;
  public final PointF targetPoint;
  public final float focusX, focusY;
  public final boolean allowScroll;
  public final long startTime;
  public final AccelerateDecelerateInterpolator interpolator;
  public final TouchImageView imageView;

  public ZoomAnimator(final TouchImageView view, final float zoom, final float x, final float y,
                      final boolean allowScroll) {
    imageView = view;
    interpolator = new AccelerateDecelerateInterpolator();
    // ANIMATE_ZOOM keeps TouchListener from panning and GestureListener from starting another
    // double-tap zoom until the animation ends.
    TouchImageView.setTouchMode(view, TouchMode.ANIMATE_ZOOM);
    startTime = System.currentTimeMillis();
    startZoom = view.currentZoom;
    endZoom = zoom;
    this.allowScroll = allowScroll;
    // The focus is kept in bitmap coordinates, so it stays the same image point while the zoom
    // changes.
    final PointF bitmapPoint = view.transformCoordTouchToBitmap(x, y, false);
    focusX = bitmapPoint.x;
    focusY = bitmapPoint.y;
    startPoint = view.transformCoordBitmapToTouch(focusX, focusY);
    targetPoint = new PointF(view.viewWidth / 2, view.viewHeight / 2);
  }

  @Override public void run() {
    // t follows an ease-in, ease-out curve and is capped at 1; at 250 ms the raw fraction 0.5
    // gives t of 0.5.
    final float t = interpolator.getInterpolation(Math.min(1f,
            (System.currentTimeMillis() - startTime) / 500.0F));
    final double nextZoom = MathUtils.interpolate(endZoom, startZoom, t, startZoom);
    // scaleBy receives the ratio of the wanted zoom to the current one, so a current zoom of 2 and
    // a wanted 3 give 1.5.
    final double scaleTo = nextZoom / imageView.currentZoom;
    imageView.scaleBy(scaleTo, focusX, focusY, allowScroll);
    float x = MathUtils.interpolate(targetPoint.x, startPoint.x, t, startPoint.x);
    float y = MathUtils.interpolate(targetPoint.y, startPoint.y, t, startPoint.y);
    final PointF current = imageView.transformCoordBitmapToTouch(focusX, focusY);
    // The translation places the focus point exactly at the interpolated screen position after
    // scaling.
    imageView.matrix.postTranslate(x - current.x, y - current.y);
    imageView.fixTrans();
    imageView.setImageMatrix(imageView.matrix);
    // The animator reposts until t reaches 1, then the mode returns to NONE.
    if (t < 1f) imageView.postOnAnimation(this);
    else TouchImageView.setTouchMode(imageView, TouchMode.NONE);
  }
}
