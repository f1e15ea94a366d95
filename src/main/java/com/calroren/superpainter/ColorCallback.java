/*
 * Empty marker type for colour callbacks; ColorWheelView casts it to ColorSelectListener.
 */
package com.calroren.superpainter;

public interface ColorCallback
{
}
