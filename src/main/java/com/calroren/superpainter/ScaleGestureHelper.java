/*
 * Holds the state of a two-finger scale gesture and turns span changes into a scale factor.
 * isInProgress depends only on state being non-zero. getScaleFactor reads the public span and
 * direction fields but never writes them.
 */
package com.calroren.superpainter;

import android.content.Context;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.ViewConfiguration;

import app.editor.GestureListener;

public final class ScaleGestureHelper
{
    public float startX;
    public float startY;
    public float currentSpan;
    public float previousSpan;
    public float initialSpan;
    public boolean spanChanged;
    public float focusX;
    public float focusY;
    public boolean wasSpanIncreasing;
    public boolean hasGestureDetector;
    public boolean supportsQuickScale;
    public int touchSlop;
    public int minSpan;
    public int state = 0;
    public GestureDetector gestureDetector;

    public final ScaleCallback listener;

    public ScaleGestureHelper(Context context, ScaleGestureHandler listener)
    {
        this.listener = listener;
        // The system touch slop is doubled.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        context.getResources();
        // Unit 5 is TypedValue.COMPLEX_UNIT_MM, so this is 27 mm in pixels, and adding 0.5 before
        // the cast rounds the result.
        minSpan = (int)(TypedValue.applyDimension(5, 27.0F, context.getResources().getDisplayMetrics()) + 0.5F);
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // The gesture detector is created only when the target SDK is above 18; the quick-scale
        // flag needs a target above 22.
        if (targetSdkVersion > 18) {
            hasGestureDetector = true;
            if (gestureDetector == null) {
                GestureListener gestureListener = new GestureListener(1, this);
                gestureDetector = new GestureDetector(context, gestureListener, null);
            }
        }
        if (targetSdkVersion > 22) {
            supportsQuickScale = true;
        }

    }

    public final float getScaleFactor() {
        float factor = 1.0F;
        if (isInProgress()) {
            // During a gesture, half the relative span change is used. Example: previous 200,
            // current 180, wasSpanIncreasing true: the flag is true and the ratio is |1 - 0.9| *
            // 0.5 = 0.05, which gives 1.05. The ratio is computed first but discarded when
            // previousSpan is zero or negative.
            boolean isIncreasing = (wasSpanIncreasing && currentSpan < previousSpan) || (!wasSpanIncreasing && currentSpan > previousSpan);

            float scaleRatio = Math.abs(1.0F - currentSpan / previousSpan) * 0.5F;
            if (previousSpan <= 0.0F) {
                return factor;
            } else {
                return isIncreasing ? 1.0F + scaleRatio : 1.0F - scaleRatio;
            }
        } else {
            // Outside a gesture the factor is the plain span ratio, for example 180 / 200 = 0.9,
            // or 1 when previousSpan is not positive.
            return previousSpan > 0.0F ? currentSpan / previousSpan : factor;
        }
    }

    public final boolean isInProgress() {
        return state != 0;
    }
}
