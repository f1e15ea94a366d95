/*
 * Drives a DoodleAnimator's paint on each animation frame, using one of two update rules chosen by
 * mode. Each frame writes scale and offset into the paint and then calls refresh so the new values
 * take effect.
 */
package com.calroren.superpainter;

import android.animation.ValueAnimator;
import util.MathUtils;

public final class DoodleAnimListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final DoodleAnimator animator;

    public DoodleAnimListener(DoodleAnimator animator, int mode) {
        this.mode = mode;
        this.animator = animator;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator va) {
        switch (this.mode) {
            case 0:
                float rValue = (Float) va.getAnimatedValue();
                float value = va.getAnimatedFraction();
                float from = animator.paint.computeStart(animator.index);
                float to = animator.paint.computeEnd(animator.endValue);
                animator.paint.setTransform(rValue, from, to);
                // Scale and offset fall linearly to zero as the fraction goes from 0 to 1: with
                // startScale 2 and fraction 0.25, scale is 1.5.
                float scale = (1 - value) * animator.startScale;
                float dy = animator.startOffset * (1 - value);
                animator.paint.scaleValue = scale;
                animator.paint.offsetValue = dy;
                animator.paint.refresh();
                return;
            default:
                // Here the animated value itself is the scale, and only the offset is derived from
                // the fraction.
                float animatedScale = (Float) va.getAnimatedValue();
                float fraction = va.getAnimatedFraction();
                float offset = MathUtils.interpolate(animator.targetValue, animator.baseValue, fraction, animator.baseValue);
                animator.paint.scaleValue = animatedScale;
                animator.paint.offsetValue = offset;
                animator.paint.refresh();
        }
    }
}
