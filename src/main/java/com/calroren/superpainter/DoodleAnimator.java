/*
 * Turns gestures into canvas changes. GestureDetector callbacks (down, scroll, tap, long press)
 * and ScaleGestureDetector callbacks both arrive here through DoodleGestureDetector, which also
 * calls onUp when the finger lifts. Every view point is first turned into a picture point with
 * computeStart and computeEnd. The selection lives in selectedItem, which DoodlePaint reads for
 * drawing; movingItem ties one drag of an item to one history entry. Spring-backs are animated
 * with DoodleAnimListener, which is given this controller and the fields holding the start and end
 * values.
 */
package com.calroren.superpainter;

import android.animation.ValueAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * What the fingers do on the canvas. A drag draws with a drawing pen; with the hand it moves the
 * selected item, or else the picture. A tap selects (hand) or goes to the listener, a long press
 * goes to the listener, a pinch zooms. Zoomed out below the fit, the picture springs back.
 */
public final class DoodleAnimator extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    public final DoodlePaint paint;
    public final PaintTouchListener listener;
    /**
     * The one selected item, or null; DoodlePaint's add, remove, select and reload also write it
     * directly.
     */
    public CanvasItem selectedItem;
    /** the pinch's last centre in the view */
    public float index, endValue;
    /** the translation when an animation starts, and the y translation it goes from and to */
    public float startScale, startOffset, targetValue, baseValue;
    /**
     * True once the current drag has moved the selected item; onDown clears it.
     */
    private boolean movingItem;

    public DoodleAnimator(DoodlePaint paint, PaintTouchListener listener) {
        this.paint = paint;
        this.listener = listener;
    }

    /** Selects an item (or none); when asked, the canvas shows it. */
    public void select(CanvasItem item, boolean show) {
        selectedItem = item;
        // A null item always reaches the canvas, so clearing the selection redraws even when show
        // is false.
        if (show || item == null) paint.selectItem(item);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true is needed for GestureDetector to report the scroll and tap that follow.
        movingItem = false;
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        float x = paint.computeStart(e2.getX()), y = paint.computeEnd(e2.getY());
        if (!paint.isEditMode() && paint.getPen().draws()) {
            // The first move of a drag starts the stroke at e1, where the finger went down, so the
            // stroke includes its first point.
            if (paint.currentStroke == null) paint.startStroke(paint.computeStart(e1.getX()), paint.computeEnd(e1.getY()));
            paint.currentStroke.lineTo(x, y);
            paint.invalidate();
        } else if (paint.isEditMode() && selectedItem != null
                && (movingItem || selectedItem.contains(paint.computeStart(e1.getX()), paint.computeEnd(e1.getY())))) {
            // Pushed once, before the first move of a drag, so a whole drag undoes in one step.
            if (!movingItem) paint.history.push(paint.items, selectedItem);
            movingItem = true;
            float scale = paint.getScale();
            // dx and dy are view pixels from the last event to this one; dividing by the scale
            // gives picture pixels, so 20 px at scale 2 moves the item 10.
            selectedItem.moveTo(selectedItem.position.x - dx / scale, selectedItem.position.y - dy / scale, true);
            paint.refresh();
        } else {
            // Otherwise the drag pans the picture; this also covers the hand outside edit mode and
            // a drag that began off the selected item.
            paint.scaleValue -= dx;
            paint.offsetValue -= dy;
            paint.invalidate();
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float x = paint.computeStart(e.getX()), y = paint.computeEnd(e.getY());
        if (paint.isEditMode()) {
            // findItem returns null over an empty spot, which clears the selection.
            select(paint.findItem(x, y), true);
        } else {
            listener.onTap(x, y);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        CanvasItem item = paint.findItem(paint.computeStart(e.getX()), paint.computeEnd(e.getY()));
        if (item != null) listener.onItemLongPress(paint, item, true, item == selectedItem);
    }

    /** The finger is lifted: a stroke ends; a picture out of place springs back. */
    public void onUp(MotionEvent e) {
        paint.endStroke();
        // Only at zoom 1 or less, where any translation means the picture is out of place.
        if (paint.getAbsZoom() <= 1 && (paint.scaleValue != 0 || paint.offsetValue != 0)) {
            baseValue = paint.offsetValue;
            targetValue = 0;
            // Animates the x translation to 0; baseValue and targetValue carry the y translation
            // from its present value to 0.
            ValueAnimator animator = ValueAnimator.ofFloat(paint.scaleValue, 0);
            animator.addUpdateListener(new DoodleAnimListener(this, 1));
            animator.setDuration(200);
            animator.start();
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Drops the stroke the first finger may have begun; once null, it is not made an item when
        // the fingers lift.
        paint.currentStroke = null;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        index = detector.getFocusX();
        endValue = detector.getFocusY();
        // Clamped between 0.5 and 8: at 7.5, a factor of 1.2 gives 8, not 9.
        float zoom = Math.max(0.5f, Math.min(8f, paint.getAbsZoom() * detector.getScaleFactor()));
        // The focus becomes a picture point, so that point stays under the fingers.
        paint.setTransform(zoom, paint.computeStart(index), paint.computeEnd(endValue));
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (paint.getAbsZoom() < 1) {
            // The translation at the start is kept for the animation, which takes the zoom from
            // its present value to 1.
            startScale = paint.scaleValue;
            startOffset = paint.offsetValue;
            ValueAnimator animator = ValueAnimator.ofFloat(paint.getAbsZoom(), 1);
            animator.addUpdateListener(new DoodleAnimListener(this, 0));
            animator.setDuration(200);
            animator.start();
        }
    }
}
