/*
 * Drags one of the panel's popups with the finger. Modes 0 and 1 move sizePopup, and any other
 * mode moves fontPopup. Each mode stores the resulting offsets in the paint view's popupOffsetX
 * and popupOffsetY. Every event is consumed, so touches on the popup never reach views behind it.
 */
package com.calroren.superpainter;

import android.view.MotionEvent;
import android.view.View;

public final class PopupDragListener
implements View.OnTouchListener
{
    public final int mode;
    public final PaintToolPanel owner;
    public int downX;
    public int downY;
    public int deltaX;
    public int deltaY;

    public PopupDragListener(PaintToolPanel owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The press point inside the popup is kept, so later moves place the
                        // popup's top-left at the finger's raw position minus this offset; a press
                        // at (30, 12) with the finger at raw (230, 512) gives (200, 500).
                        downX = (int)event.getX();
                        downY = (int)event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        deltaX = (int)event.getRawX() - downX;
                        deltaY = (int)event.getRawY() - downY;
                        // Width and height of -1 keep the popup's size; sizePopup must be non-null
                        // while this mode is active.
                        owner.sizePopup.update(deltaX, deltaY, -1, -1, true);
                        owner.mainPaintView.popupOffsetX = deltaX;
                        owner.mainPaintView.popupOffsetY = deltaY;
                        break;
                }
                return true;
            case 1:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int)event.getX();
                        downY = (int)event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        deltaX = (int)event.getRawX() - downX;
                        deltaY = (int)event.getRawY() - downY;
                        owner.sizePopup.update(deltaX, deltaY, -1, -1, true);
                        owner.mainPaintView.popupOffsetX = deltaX;
                        owner.mainPaintView.popupOffsetY = deltaY;
                        break;
                }
                return true;
            default:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int)event.getX();
                        downY = (int)event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        deltaX = (int)event.getRawX() - downX;
                        deltaY = (int)event.getRawY() - downY;
                        // Same drag as above, applied to fontPopup, which must be non-null in this
                        // mode.
                        owner.fontPopup.update(deltaX, deltaY, -1, -1, true);
                        owner.mainPaintView.popupOffsetX = deltaX;
                        owner.mainPaintView.popupOffsetY = deltaY;
                        break;
                }
                return true;
        }
    }
}
