/*
 * Turns seek bar moves into a pen size. Progress plus one is shown in the preview, applied to the
 * paint view and saved under the given key. Mode 0 treats the owner as a BrushTool; any other mode
 * also applies the brush to the current selection.
 */
package com.calroren.superpainter;

import android.widget.SeekBar;

public final class SizeSeekListener implements SeekBar.OnSeekBarChangeListener {
	public final PaintToolPanel owner;
	public final PenSizeView sizeView;
	public final String key;
	public final int mode;

	public SizeSeekListener(PaintToolPanel toolPanel, PenSizeView view, String key, int mode) {
		this.mode = mode;
		owner = toolPanel;
		sizeView = view;
		this.key = key;
	}

	@Override
	public final void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
		switch (mode) {
		case 0:
			// Changes made from code are ignored, so setting the bar programmatically neither
			// saves nor applies a size.
			if (fromUser) {
				// Progress 0 becomes size 1, so the stored size is never zero.
				progress++;
				sizeView.setSize(progress);
				// In mode 0 the owner must be a BrushTool, or this cast throws.
				BrushTool tool = (BrushTool)owner;
				tool.paintView.setSize(progress);
				ViewSettings.saveSize(progress, tool.activity, key);
			}
			break;
		default:
			if (fromUser) {
				progress++;
				sizeView.setSize(progress);
				owner.paintView.setSize(progress);
				ViewSettings.saveSize(progress, owner.activity, key);
				PaintToolPanel.applyBrushToSelection(owner);
			}
			break;
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar p1) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar p1) {
	}

}
