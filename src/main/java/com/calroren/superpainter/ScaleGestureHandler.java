package com.calroren.superpainter;

/** A listener of ScaleGestureHelper. */
public interface ScaleGestureHandler extends ScaleCallback {
}
