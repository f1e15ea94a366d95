/*
 * Puts new words into an already placed text item on click. The text comes from the clicked view's
 * tag, the items are pushed to history, and the item is laid out again and redrawn.
 */
package com.calroren.superpainter;

import android.view.View;

/** The text dialog's result for a text already placed: its new words. */
public final class FontPickerListener implements View.OnClickListener {
    public final PaintToolPanel panel;
    public final TextItem item;

    public FontPickerListener(PaintToolPanel panel, TextItem item) {
        this.panel = panel;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        String text = (String) view.getTag();
        // Null or empty text changes nothing and leaves no history entry.
        if (text == null || text.isEmpty()) return;
        DoodlePaint paintView = panel.paintView;
        // The state before the change is kept, with this item as the selection.
        paintView.history.push(paintView.items, item);
        item.text = text;
        // New words change the bounds, which contains and the selection frame both use.
        item.relayout(item.layout);
        paintView.refresh();
    }
}
