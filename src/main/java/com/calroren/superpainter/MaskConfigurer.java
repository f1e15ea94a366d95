/*
 * Prepares a DoodlePaint for mask drawing. Size and colour come from the "mask" preferences, the
 * pen is a brush with the HAND_WRITE shape, and the zoomer follows the owner's default tile scale.
 * The owning BrushTool then switches to its mask tool; taps and long presses are ignored.
 */
package com.calroren.superpainter;

public final class MaskConfigurer implements Configurable, PaintTouchListener {
	public final BrushTool owner;

	public MaskConfigurer(BrushTool toolPanel) {
		owner = toolPanel;
	}

	@Override
	public final void configure(ContextHost host) {
		float size = ViewSettings.getPreferredSize(owner.activity, "mask");
		// The host must be a DoodlePaint, or this cast throws ClassCastException.
		DoodlePaint paintView = (DoodlePaint)host;
		paintView.setSize(size);
		paintView.setType("mask");
		paintView.setPen(PenType.BRUSH);
		paintView.setShape(ShapeType.HAND_WRITE);
		paintView.setColor(new FillPaint(ViewSettings.getPreferredColor(owner.activity, "mask")));
		paintView.setZoomerScale(owner.defaultPaintStyle.tileX);
		owner.selectMaskTool();
	}

	@Override
	public final void onTap(float x, float y) {
	}

	@Override
	public final void onItemLongPress(DoodlePaint doodlePaint, CanvasItem item, boolean isChange, boolean modifier) {
	}
}
