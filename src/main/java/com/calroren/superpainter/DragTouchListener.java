/*
 * Moves a popup window with the finger. Mode 0 moves a ColorPickerPopup. Any other mode moves the
 * BrushTool size popup and also records the new offsets in the paint view. Every event is
 * consumed.
 */
package com.calroren.superpainter;

import android.view.MotionEvent;
import android.view.View;

public final class DragTouchListener implements View.OnTouchListener
{
    public final int mode;
    public final Object owner;
    //
    public int touchOffsetX;
    public int touchOffsetY;
    public int deltaX;
    public int deltaY;

    public DragTouchListener(int i, Object p)
    {
        mode = i;
        owner = p;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        switch (mode) {
            case 0:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // ACTION_DOWN stores the touch point inside the popup; on move, the raw
                        // screen point minus that offset is the popup's new top-left. Example: a
                        // press at (20, 10) with the finger later at raw (300, 400) moves the
                        // popup to (280, 390).
                        touchOffsetX = (int)event.getX();
                        touchOffsetY = (int)event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        deltaX = (int)event.getRawX() - touchOffsetX;
                        deltaY = (int)event.getRawY() - touchOffsetY;
                        ((ColorPickerPopup)owner).update(deltaX, deltaY, -1, -1, true);
                        break;
                }
                return true;
            default:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchOffsetX = (int)event.getX();
                        touchOffsetY = (int)event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        deltaX = (int)event.getRawX() - touchOffsetX;
                        deltaY = (int)event.getRawY() - touchOffsetY;
                        ((BrushTool)owner).sizePopup.update(deltaX, deltaY, -1, -1, true);
                        ((BrushTool)owner).mainPaintView.popupOffsetX = deltaX;
                        ((BrushTool)owner).mainPaintView.popupOffsetY = deltaY;
                        break;
                }
                return true;
        }
    }
}
