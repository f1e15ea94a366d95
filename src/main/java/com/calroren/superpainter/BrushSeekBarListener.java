/*
 * Turns seek-bar drags into brush settings. In mode 0 the bar sets pen size: it updates the
 * preview, the paint view, the saved size for the current brush type and the selected item. In any
 * other mode it sets stroke strength and saves it under a key built from the target string.
 */
package com.calroren.superpainter;

import prefs.AppPrefs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.SeekBar;

public final class BrushSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final PaintToolPanel panel;
    /**
     * Holds a PenSizeView in mode 0 and a String storage key in other modes; the casts in
     * onProgressChanged depend on that pairing.
     */
    public final Object target;

    public BrushSeekBarListener(PaintToolPanel panelInstance, Object storageKey, int mode) {
        this.mode = mode;
        this.panel = panelInstance;
        this.target = storageKey;
    }

    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        switch (this.mode) {
            case 0:
                // Changes made by setProgress in code arrive with fromUser false and are ignored,
                // so restoring a saved value does not write it back.
                if (fromUser) {
                    // Shifts the bar's 0-based progress to a size of at least 1: progress 0 gives
                    // size 1, and progress 11 gives 12.
                    progress++;
                    ((PenSizeView) this.target).setSize(progress);
                    this.panel.paintView.setSize(progress);
                    Activity activity = this.panel.activity;
                    ViewSettings.saveSize(progress, activity, ViewSettings.getPenBrushType(activity));
                    PaintToolPanel.applyBrushToSelection(this.panel);
                    return;
                } else {
                    return;
                }
            default:
                if (fromUser) {
                    this.panel.paintView.setStrength(progress);
                    Activity activity = this.panel.activity;
                    String storageKey = (String) this.target;
                    SharedPreferences.Editor editor = AppPrefs.getPrefs(activity).edit();
                    editor.putInt("st_" + storageKey + "_strength", progress);
                    editor.apply();
                    return;
                }
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {}
}
