package com.calroren.superpainter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import prefs.AppPrefs;

/**
 * Mode 0 handles the pen colour; other modes handle text colour. listener must be a
 * ToolOptionClickListener whose panel is a PaintToolPanel.
 */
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
                Activity act = ((PaintToolPanel) ((ToolOptionClickListener) listener).panel).activity;
                // Saved per brush type first, because the preview below reads the colour back from
                // settings.
                ViewSettings.saveColor(color, act, ViewSettings.getPenBrushType(act));
                PaintToolPanel.updateColorButtons((View) (((ToolOptionClickListener) listener).view), color);
                ((PenSizeView)((ToolOptionClickListener) listener).sizeView).setColor(
                        ViewSettings.getPreferredColor(((PaintToolPanel) ((ToolOptionClickListener) listener).panel).activity, ViewSettings.getPenBrushType(
                                ((PaintToolPanel) ((ToolOptionClickListener) listener).panel).activity)));
                // Pen settings are applied after the save so they use the new colour.
                PaintToolPanel.applyPenSettings((PaintToolPanel) ((ToolOptionClickListener) listener).panel);
                break;
            default:
                ((PaintToolPanel) ((ToolOptionClickListener) listener).panel).paintView.setColor(new FillPaint(color));
                SharedPreferences prefs = AppPrefs.getPrefs(((PaintToolPanel) ((ToolOptionClickListener) listener).panel).activity);
                SharedPreferences.Editor editor = prefs.edit();
                // Persisted under "st_text_color" so the text colour survives restarts.
                editor.putInt("st_text_color", color);
                editor.apply();
                PaintToolPanel.updateColorButtons((View) (((ToolOptionClickListener) listener).view), color);
                PaintToolPanel.applyTextSettings((View) (((ToolOptionClickListener) listener).view));
                // also apply to active TextItem
                if (((PaintToolPanel) ((ToolOptionClickListener) listener).panel).selectionController.selectedItem instanceof TextItem &&
                        ((PaintToolPanel) ((ToolOptionClickListener) listener).panel).selectionController.selectedItem != null) {
                    DoodleItemBase textItem = (TextItem) ((PaintToolPanel) ((ToolOptionClickListener) listener).panel).selectionController.selectedItem;
                    textItem.color =
                            ((PaintToolPanel) ((ToolOptionClickListener) listener).panel).paintView.getColor();
                    textItem.notifyChildren(6);
                    textItem.invalidateDoodle();
                }
                break;
        }
    }
}
