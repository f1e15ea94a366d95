/*
 * Callbacks a canvas sends for a tap at a point and for an item long press.
 */
package com.calroren.superpainter;

public interface PaintTouchListener
{
    void onTap(float x, float y);
    void onItemLongPress(DoodlePaint paint, CanvasItem item, boolean longPress, boolean in);
}
