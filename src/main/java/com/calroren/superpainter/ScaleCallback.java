/*
 * Callbacks that receive a ScaleGestureHelper at the begin, update and end of a scale gesture.
 */
package com.calroren.superpainter;

public interface ScaleCallback
{
    boolean onScale(ScaleGestureHelper detector);
    void onScaleBegin(ScaleGestureHelper detector);
    boolean onScaleEnd(ScaleGestureHelper detector);
}
