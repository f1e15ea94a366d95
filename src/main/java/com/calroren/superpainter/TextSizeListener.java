/*
 * Maps the text-size bar to a size, saves it as "st_text_size" and resizes the selected text item,
 * acting only on user drags.
 */
package com.calroren.superpainter;

import prefs.AppPrefs;

import android.content.SharedPreferences;
import android.widget.SeekBar;

public final class TextSizeListener implements SeekBar.OnSeekBarChangeListener {
    public final PaintToolPanel panel;

    public TextSizeListener(PaintToolPanel paintTextToolPanel) {
        this.panel = paintTextToolPanel;
    }

    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        if (fromUser) {
            // Sizes start at 2: progress 0 gives 2, and progress 10 gives 12.
            int value = progress + 2;
            PaintToolPanel ptp = this.panel;
            ptp.paintView.setSize(value);
            SharedPreferences.Editor e = AppPrefs.getPrefs(ptp.activity).edit();
            e.putInt("st_text_size", value);
            e.apply();
            CanvasItem topItem = ptp.selectionController.selectedItem;
            // The item gets the size read back from the paint view, so it matches whatever the
            // view accepted.
            if (topItem != null && topItem instanceof TextItem) {
                ((TextItem) topItem).setFontSize(ptp.paintView.getSize());
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar sb) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar sb) {
    }
}
