/*
 * Acts when a popup is dismissed. Mode 0 does nothing; any other mode also dismisses the owner's
 * colour popup if it is still showing and clears the field, so the colour popup closes together
 * with its parent popup.
 */
package com.calroren.superpainter;

import android.widget.PopupWindow;

public final class PopupCleanupListener implements PopupWindow.OnDismissListener
{
    public final PaintToolPanel owner;
    public final int mode;

    public PopupCleanupListener(PaintToolPanel owner, int mode)
    {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onDismiss()
    {
        switch (mode) {
            case 0:
                break;
            case 1:
                if (owner.colorPopup != null && owner.colorPopup.isShowing()) {
                    owner.colorPopup.dismiss();
                    owner.colorPopup = null;
                }
                break;
            default:
                if (owner.colorPopup != null && owner.colorPopup.isShowing()) {
                    owner.colorPopup.dismiss();
                    owner.colorPopup = null;
                }
                break;
        }
    }
}
