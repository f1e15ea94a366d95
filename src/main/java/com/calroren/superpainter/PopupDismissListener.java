/*
 * Acts on popup dismissal. Mode 0 does nothing; any other mode clears colorPopup on the
 * PaintToolPanel held in the owning ToolOptionClickListener's extraObj, so owner must be such a
 * listener.
 */
package com.calroren.superpainter;

import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener
{
    public final int       mode;
    public final Object    owner;

    public PopupDismissListener(int i, Object p)
    {
        mode = i;
        owner = p;
    }

    @Override
    public final void onDismiss()
    {
        switch (mode) {
            case 0:
                break;
            case 1:
                ((PaintToolPanel)((ToolOptionClickListener)owner).extraObj).colorPopup = null;
                break;
            default:
                ((PaintToolPanel)((ToolOptionClickListener)owner).extraObj).colorPopup = null;
                break;
        }
    }
}
