/*
 * Feeds every canvas touch event to a ScaleGestureDetector and a GestureDetector, which both call
 * the same DoodleAnimator, and then reports a lift or cancel to its onUp.
 */
package com.calroren.superpainter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** Hands the canvas's touches to DoodleAnimator: taps, long presses, drags, pinches and the lift. */
public final class DoodleGestureDetector {
    public final GestureDetector gestures;
    public final ScaleGestureDetector scale;
    public final DoodleAnimator animator;

    public DoodleGestureDetector(Context context, DoodleAnimator animator) {
        this.animator = animator;
        gestures = new GestureDetector(context, animator);
        scale = new ScaleGestureDetector(context, animator);
    }

    public boolean onTouchEvent(MotionEvent event) {
        scale.onTouchEvent(event);
        // The scale detector sees every event; the other is skipped while a pinch runs, so a
        // two-finger zoom neither draws nor pans.
        if (!scale.isInProgress()) gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        // A cancel is treated like a lift, so a stroke in progress still becomes an item.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) animator.onUp(event);
        // Always consumed, so the view keeps getting the rest of each gesture.
        return true;
    }
}
