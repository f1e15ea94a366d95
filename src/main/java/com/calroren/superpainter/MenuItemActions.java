/*
 * Runs the actions of a canvas item's popup menu: delete, move one step down or up in the
 * drawing's item list, open the item's settings, or edit it as text or shape. Closing the menu
 * takes the listener view off the main paint view. It also passes undo/redo availability on to the
 * listener and keeps the panel's editing flag in step with it.
 */
package com.calroren.superpainter;

import android.view.MenuItem;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * Both fields are untyped. owner must be a PaintToolPanel. listener must be a CanvasItem for menu
 * clicks and an UndoRedoListener for setUndoRedo, or a cast fails.
 */
public final class MenuItemActions implements PopupMenu.OnMenuItemClickListener, PopupMenu.OnDismissListener,
		UndoRedoListener {
	public Object owner;
	public Object listener;

	public MenuItemActions(PaintToolPanel adjuster, Object item) {
		owner = adjuster;
		listener = item;
	}

	@Override
	public final void setUndoRedo(boolean canUndo, boolean canRedo) {
		((PaintToolPanel) owner).isEditing = canUndo;
		// Past the undo steps kept, the drawing still differs from the picture while it has items.
		DoodlePaint drawing = ((PaintToolPanel) owner).paintView;
		if (drawing != null && !drawing.items.isEmpty()) ((PaintToolPanel) owner).isEditing = true;
		// With no listener, the flag is still updated and nothing is passed on.
		if (listener != null)
			((UndoRedoListener) listener).setUndoRedo(canUndo, canRedo);
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		// Each branch ends by returning true, so every click counts as handled, even an unknown
		// id.
		switch (item.getItemId()) {
		case R.id.menu_item_actionDelete:
			((PaintToolPanel) owner).paintView.removeItem((CanvasItem) listener);
			break;
		case R.id.menu_item_below: {
			CanvasItem canvasItem = (CanvasItem) listener;
			DoodlePaint paintView = ((PaintToolPanel) owner).paintView;
			if (canvasItem == null) {
				throw new RuntimeException("item is null");
			}
			paintView.selectItem(null);
			int indexOf = paintView.items.indexOf(canvasItem);
			// Index 0 (already lowest) and -1 (not in the list) leave the order as it is; for
			// example, index 3 moves to 2.
			if (indexOf > 0 && indexOf < paintView.items.size()) {
				paintView.items.remove(canvasItem);
				paintView.items.add(indexOf - 1, canvasItem);
				paintView.setMode(2);
				paintView.refresh();
			}
			break;
		}
		case R.id.menu_item_actionSettings:
			((PaintToolPanel) owner).showItemDialog((CanvasItem) listener);
			break;
		case R.id.menu_item_selectFont: {
			PaintToolPanel panel = (PaintToolPanel) owner;
			CanvasItem canvasItem = (CanvasItem) listener;
			// A text item is handled first; kinds other than TextItem and ShapeItem do nothing.
			if (canvasItem instanceof TextItem) {
				panel.editTextItem();
				break;
			}
			if (canvasItem instanceof ShapeItem) {
				panel.editShapeItem();
			}
			break;
		}
		case R.id.menu_item_above: {
			CanvasItem canvasItem = (CanvasItem) listener;
			DoodlePaint paintView = ((PaintToolPanel) owner).paintView;
			if (canvasItem == null) {
				throw new RuntimeException("item is null");
			}
			paintView.selectItem(null);
			int indexOf = paintView.items.indexOf(canvasItem);
			// The last index and -1 leave the order as it is; with 5 items, index 4 stays and
			// index 1 moves to 2.
			if (indexOf >= 0 && indexOf < paintView.items.size() - 1) {
				paintView.items.remove(canvasItem);
				paintView.items.add(indexOf + 1, canvasItem);
				paintView.setMode(2);
				paintView.refresh();
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

	/**
	 * Leaves both fields null, so they must be set before any callback runs, or the casts fail on
	 * null.
	 */
	public MenuItemActions() {
	}

	/** The item menu is closed: its anchor leaves the canvas. */
	@Override
	public final void onDismiss(PopupMenu menu) {
		((PaintToolPanel) owner).mainPaintView.removeView((View) listener);
	}

}
