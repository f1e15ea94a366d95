/*
 * Applies a font family picked from a list. It sets the family on the panel's paint view, saves it
 * as "sp_fontfamily", refreshes the style icons and updates any selected text item, then reapplies
 * the panel's text settings.
 */
package com.calroren.superpainter;

import prefs.AppPrefs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class FontFamilyListener implements AdapterView.OnItemSelectedListener {
    public final View anchor;
    /**
     * Indexed by the spinner position, so its order must match the spinner's entries.
     */
    public final ArrayList fontFamilies;
    public final PaintToolPanel paintPanel;

    public FontFamilyListener(PaintToolPanel paintTextToolPanel, ArrayList families,
                              View currentView, ArrayList fontFamilies) {
        this.paintPanel = paintTextToolPanel;
        this.fontFamilies = families;
        this.anchor = currentView;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View v, int i, long id) {
        PaintToolPanel p = this.paintPanel;
        p.paintView.setFontFamily((String) this.fontFamilies.get(i));
        Activity activity = p.activity;
        String selectedFont = (String) this.fontFamilies.get(i);
        SharedPreferences.Editor e = AppPrefs.getPrefs(activity).edit();
        e.putString("sp_fontfamily", selectedFont);
        e.apply();
        p.updateTextStyleIcons(i, this.anchor);
        CanvasItem topItem = p.selectionController.selectedItem;
        // The selected item takes the new family together with the paint view's current style, so
        // bold or italic survive a family change.
        if (topItem != null && topItem instanceof TextItem) {
            ((TextItem) topItem).applyFont((String) this.fontFamilies.get(i), p.paintView.getFontStyle());
        }
        PaintToolPanel.applyTextSettings(this.anchor);
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview) {
    }
}
