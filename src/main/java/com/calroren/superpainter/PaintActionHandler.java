/*
 * Applies saved drawing preferences to a DoodlePaint and responds to taps and long presses on the
 * canvas, all through the PaintToolPanel held in host. configure copies brush size, type, color
 * and zoom scale from ViewSettings and the panel, then reselects the saved tool. onTap turns a tap
 * into a new text item when the text pen is active, placing it from a text-input callback.
 * onItemLongPress either erases the pressed item or, for the selected item, opens an edit dialog
 * or a popup menu anchored on the canvas.
 */
package com.calroren.superpainter;

import androidx.appcompat.widget.PopupMenu;

import prefs.AppPrefs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class PaintActionHandler implements Configurable, PaintTouchListener {

    /**
     * Panel whose activity, views, selection state and tool selectors every method here reads or
     * drives.
     */
    public final PaintToolPanel host;

    public PaintActionHandler(PaintToolPanel host) {
        this.host = host;
    }

    @Override
    public final void configure(ContextHost item) {
        PaintToolPanel host = this.host;
        Activity activity = host.activity;

        // The brush type is read first because both the preferred size and the preferred color are
        // looked up per brush type.
        String brushType = ViewSettings.getPenBrushType(activity);

        float size = ViewSettings.getPreferredSize(activity, brushType);
        // The item must be a DoodlePaint; any other ContextHost makes this cast throw
        // ClassCastException.
        DoodlePaint pick = (DoodlePaint) item;
        pick.setSize(size);

        pick.setType(ViewSettings.getPenBrushType(host.activity));

        // Pen and shape get fixed defaults here, before the saved-tool selection below runs.
        pick.setPen(PenType.BRUSH);

        pick.setShape(ShapeType.HAND_WRITE);

        pick.setColor(new FillPaint(ViewSettings.getPreferredColor(host.activity, ViewSettings.getPenBrushType(host.activity))));

        pick.setZoomerScale(host.defaultPaintStyle.tileX);

        // Restore the saved tool by its PenType ordinal; anything else falls back to the hand tool.
        switch (ViewSettings.getPenType(host.activity, host.landscapeMode).ordinal()) {
            case 1:
                host.selectTextTool();
                break;
            case 4:
                host.selectEraserTool();
                break;
            case 5:
                host.selectBrushTool();
                break;
            case 8:
                host.selectSmoothTool();
                break;
            case 9:
                host.selectSharpTool();
                break;
            case 10:
                host.selectPatchTool();
                break;
            case 11:
                host.selectMaskTool();
                break;
            default:
                host.selectHandTool();
                break;
        }
    }

    @Override
    public final void onTap(float mx, float my) {
        PaintToolPanel host = this.host;
        if (host.paintView.getPen() == PenType.TEXT) {
            // The input prompt is not shown while the activity is finishing.
            if (!host.activity.isFinishing())
                AppPrefs.showTextInput(host.activity, null, result -> {
                    // An empty string from the prompt adds nothing.
                    if (!result.isEmpty()) {
                        float cx, cy;
                        // A NaN x marks a tap with no position, so the text goes to the view
                        // center; the int division happens before widening, so a width of 1081
                        // gives 540.0.
                        if (Float.isNaN(mx)) {
                            cx = host.mainPaintView.getWidth() / 2;
                            cy = host.paintView.getHeight() / 2;
                        } else {
                            cx = mx;
                            cy = my;
                        }
                        TextItem item = new TextItem(host.paintView, result,
                                cx, cy, null);
                        host.addTextItem(item);
                        // The picker's color is used only when the text-color setting is on and a
                        // picker exists; otherwise the text is white.
                        item.changeColor(ViewSettings.getText_color(host.activity) && host.paintView.getColorPicker() != null ?
                                host.paintView.getColorPicker().getColor() : Color.WHITE);
                        // With the font-size setting on, the text size becomes half the current
                        // eraser value.
                        if (ViewSettings.getText_fontsize(host.activity))
                            item.changeFontSize(host.paintView.getEraser() / 2);
                        // The new item is selected only after its color and size are set.
                        host.paintView.selectItem(item);
                    }
                });
        } else {
            host.paintView.getPen();
        }
    }

    @Override
    public final void onItemLongPress(DoodlePaint painter, CanvasItem canvasItem, boolean longPress, boolean inCurrentSelection) {
        // The object eraser deletes whichever item is long-pressed, selected or not, then
        // refreshes to redraw.
        if (painter.getPen() == PenType.OBJ_ERASER && longPress) {
            painter.removeItem(canvasItem);
            painter.refresh();
        } else if (longPress && canvasItem == host.selectionController.selectedItem && inCurrentSelection) {
            // Reached only by a long press on the item already selected, inside the current
            // selection; the text pen then opens the item dialog instead of the menu.
            if (host.paintView.getPen() == PenType.TEXT) {
                host.showItemDialog(canvasItem);
            } else {
                // The item's index in getAllItem's list decides which menu entries are removed
                // below.
                int position = host.paintView.getAllItem().indexOf(canvasItem);

                // Invisible anchor view placed on the canvas for the popup menu.
                View popupView = ((LayoutInflater) host.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.doodle_item_menu, null);
                // The anchor is added at wrap size, then its right and top edges are set to the
                // panel's center, so the popup appears near the middle of the canvas.
                host.mainPaintView.addView(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupView.setRight(host.mainPaintView.getWidth() / 2);
                popupView.setTop(host.mainPaintView.getHeight() / 2);

                PopupMenu menuBuilder = new PopupMenu(host.activity, popupView);
                menuBuilder.setGravity(Gravity.TOP);
                menuBuilder.inflate(R.menu.doodle_long_menu);

                boolean last = (position == host.paintView.getAllItem().size() - 1);
                boolean first = (position == 0);
                boolean notText = !(canvasItem instanceof TextItem);

                // The below entry is removed for the first item and the above entry for the last;
                // with a single item both go.
                if (first)
                    menuBuilder.getMenu().removeItem(R.id.menu_item_below);
                if (last)
                    menuBuilder.getMenu().removeItem(R.id.menu_item_above);
                // Only a TextItem keeps the action-settings entry.
                if (notText)
                    menuBuilder.getMenu().removeItem(R.id.menu_item_actionSettings);

                // Clicks and dismissal get separate MenuItemActions, one bound to the item and the
                // other to the anchor view.
                menuBuilder.setOnMenuItemClickListener(new MenuItemActions(host, canvasItem));
                menuBuilder.setOnDismissListener(new MenuItemActions(host, popupView));
                menuBuilder.show();
            }
        }
    }
}
