/*
 * Applies colours picked on the ColorWheelView to the panel reached through a
 * ToolOptionClickListener. extraObj must be the PaintToolPanel and listenerObj the options View
 * with the colour buttons; in mode 0, callbackTarget must also be a PenSizeView. Mode 0 handles
 * the pen colour, and any other mode handles the text colour.
 */
package com.calroren.superpainter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import prefs.AppPrefs;

public final class ColorSelectListener implements ColorCallback
{
    public final int   mode;
    public final View.OnClickListener listener;

    public ColorSelectListener(int i, View.OnClickListener p)
    {
        mode = i;
        listener = p;
    }

    public final void onColorSelected(int color)
    {
        switch (mode) {
            case 0:
                // Pen path: the colour is saved under the current brush type first, and the
                // preview then reads it back from settings, so the preview shows what was stored.
                Activity act = ((PaintToolPanel) ((ToolOptionClickListener) listener).extraObj).activity;
                ViewSettings.saveColor(color, act, ViewSettings.getPenBrushType(act));
                PaintToolPanel.updateColorButtons((View) (((ToolOptionClickListener) listener).listenerObj), color);
                ((PenSizeView)((ToolOptionClickListener) listener).callbackTarget).setColor(
                        ViewSettings.getPreferredColor(((PaintToolPanel) ((ToolOptionClickListener) listener).extraObj).activity, ViewSettings.getPenBrushType(
                                ((PaintToolPanel) ((ToolOptionClickListener) listener).extraObj).activity)));
                // The pen and the selection take the new colour after the save.
                ((PaintToolPanel) ((ToolOptionClickListener) listener).extraObj).paintView.setColor(new FillPaint(color));
                PaintToolPanel.applyBrushToSelection((PaintToolPanel) ((ToolOptionClickListener) listener).extraObj);
                break;
            default:
                ((PaintToolPanel) ((ToolOptionClickListener) listener).extraObj).paintView.setColor(new FillPaint(color));
                SharedPreferences prefs = AppPrefs.getPrefs(((PaintToolPanel) ((ToolOptionClickListener) listener).extraObj).activity);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("st_text_color", color);
                editor.apply();
                PaintToolPanel.updateColorButtons((View) (((ToolOptionClickListener) listener).listenerObj), color);
                PaintToolPanel.applyTextSettings((View) (((ToolOptionClickListener) listener).listenerObj));
                // also apply to active TextItem
                if (((PaintToolPanel) ((ToolOptionClickListener) listener).extraObj).selectionController.selectedItem instanceof TextItem &&
                        ((PaintToolPanel) ((ToolOptionClickListener) listener).extraObj).selectionController.selectedItem != null) {
                    DoodleItem textItem = (TextItem) ((PaintToolPanel) ((ToolOptionClickListener) listener).extraObj).selectionController.selectedItem;
                    textItem.fill =
                            ((PaintToolPanel) ((ToolOptionClickListener) listener).extraObj).paintView.getColor();
                    textItem.notifyChildren(6);
                    textItem.invalidateDoodle();
                }
                break;
        }
    }
}
