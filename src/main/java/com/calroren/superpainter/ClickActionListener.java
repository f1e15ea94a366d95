/*
 * Handles clicks, choosing the action by mode: 0 dismisses a ColorPickerPopup, 1 a Dialog, 2 the
 * size popup of a BrushTool, and any other value the size popup of a PaintToolPanel. owner must
 * have the type its mode casts to, or onClick throws ClassCastException.
 */
package com.calroren.superpainter;

import android.app.Dialog;
import android.view.View;

public final class ClickActionListener implements View.OnClickListener
{
    public final int   mode;
    public final Object  owner;

    public ClickActionListener(int i, Object p)
    {
        mode = i;
        owner = p;
    }

    @Override
    public void onClick(View view)
    {
        switch (mode) {
            case 0:
                ((ColorPickerPopup) owner).dismiss();
                break;
            case 1:
                ((Dialog)owner).dismiss();
                break;
            case 2:
                // Only the close button acts here; other views that share this listener are
                // ignored.
                if (view.getId() == R.id.popup_close) {
                    ((BrushTool)owner).sizePopup.dismiss();
                    ((BrushTool)owner).sizePopup = null;
                    ((BrushTool)owner).mainPaintView.setPopup(null);
                }
                break;
            default:
                if (view.getId() == R.id.closeoptions) {
                    ((PaintToolPanel)owner).sizePopup.dismiss();
                    ((PaintToolPanel)owner).sizePopup = null;
                    ((PaintToolPanel)owner).mainPaintView.setPopup(null);
                }
                break;
        }
    }
}
