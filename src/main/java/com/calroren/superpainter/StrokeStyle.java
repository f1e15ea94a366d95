/*
 * Holds a fill Paint plus current, previous and start coordinates for a stroke, with flags for
 * enabled and erasing.
 */
package com.calroren.superpainter;

import android.graphics.Paint;
import android.graphics.PointF;

public final class StrokeStyle
{
    public final Paint paint;
    public float x;
    public float y;
    public float prevX;
    public float prevY;
    public float startX;
    public float startY;
    public boolean enabled = true;
    public boolean erasing = false;

    /**
     * Copies only the six coordinates; the copy gets a fresh Paint and default flags (enabled
     * true, erasing false).
     */
    public final StrokeStyle copy()
    {
        StrokeStyle copy = new StrokeStyle();
        copy.x = x;
        copy.y = y;
        copy.prevX = prevX;
        copy.prevY = prevY;
        copy.startX = startX;
        copy.startY = startY;
        return copy;
    }

    public StrokeStyle()
    {
        new PointF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }
}
