/*
 * Drives a drawing screen's tool bar. It holds the current tool, sets up the shared DoodlePaint
 * canvas view for that tool from saved preferences, and manages the pen, size and font popups that
 * edit those preferences. setActivity must run before attachCanvas, which builds the canvas view,
 * its selection controller and its gesture detector, and then restores the tool saved for the
 * current orientation; most instance methods rely on paintView and mainPaintView being set there.
 * Tool taps arrive through onToolSelected, which either switches and saves the tool or, on a
 * repeat tap, opens that tool's popup, and then repaints the toolbar icons from toolButtonIds.
 * Undo and redo move snapshots of the canvas item list between the two stacks of the view's
 * history, together with the index of the selected item, and saveState and restoreState carry the
 * list and both stacks across a Bundle.
 */
package com.calroren.superpainter;

import prefs.AppPrefs;
import util.MathUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PaintToolPanel
{
    /**
     * The canvas view that every tool and every undo step works on. It is null until attachCanvas
     * creates it, and from then on it is the same object as mainPaintView.
     */
    public DoodlePaint paintView = null;
    public Activity activity = null;
    /**
     * Tracks the selected canvas item. Undo, redo and applyBrushToSelection read its selectedItem,
     * and setEditMode(false) clears it.
     */
    public DoodleAnimator selectionController;
    /**
     * Shared by showPenPopup and showSizePopup, so at most one of those two popups is open at a
     * time. It is set back to null each time it is dismissed here.
     */
    public PopupWindow sizePopup;
    public PopupWindow fontPopup;
    /**
     * Only closed here, whenever another popup opens or dismissPopups runs.
     */
    public ColorPickerPopup colorPopup;
    /**
     * Anchors the popups, receives the edit mode and keeps a reference to the open popup.
     */
    public DoodlePaint mainPaintView;
    /**
     * Chooses which saved pen type ViewSettings reads and writes, so each orientation keeps its
     * own tool.
     */
    public boolean landscapeMode;
    // triples of tool button id, normal icon, selected icon
    public final int[] toolButtonIds = {
            2131296471, 2131230849, 2131230850,
            2131296473, 2131230857, 2131230858,
            2131296472, 2131230897, 2131230898,
            2131296474, 2131231037, 2131231038,
            2131296746, 2131231027, 2131231030,
            2131296745, 2131231025, 2131231026,
            2131296744, 2131231010, 2131231012
    };

    public final PaintStyle defaultPaintStyle;
    /**
     * Holds the first entry of one triple in toolButtonIds. updateToolButtons compares it with
     * each button id, and onToolSelected compares it with the tapped id to tell a first tap from a
     * repeat tap.
     */
    public int currentToolId;

    public PaintToolPanel() {
        sizePopup = null;
        fontPopup = null;
        colorPopup = null;

        selected_by_default = false;
        // The default style is anti-aliased, has an empty type and a strength of 6, is filled, and
        // uses a fixed color.
        defaultPaintStyle = new PaintStyle();
        defaultPaintStyle.antiAlias = true;
        defaultPaintStyle.type = "";
        defaultPaintStyle.strength = 6.0F;
        defaultPaintStyle.color = 0xFFFF0000;
        defaultPaintStyle.filled = true;
        // Starts on the brush button id, before any canvas exists.
        currentToolId = 2131296473;
    }

    /**
     * Restyles the selected item from the saved brush settings, but only when it is a PenItem; any
     * other selection, or no selection, leaves everything unchanged.
     */
    public static void applyBrushToSelection(PaintToolPanel panel) {
        PenSettings selected = panel.selectionController.selectedItem;
        if (selected != null && selected instanceof PenItem) {
            // Size and color are both looked up per brush type, so each brush type keeps its own
            // preferences.
            String brushType = ViewSettings.getPenBrushType(panel.activity);
            int size = ViewSettings.getPreferredSize(panel.activity, brushType);
            int color = ViewSettings.getPreferredColor(panel.activity, brushType);
            PenItem penItem = (PenItem) selected;
            penItem.setColor(new FillPaint(color));
            penItem.type = brushType;
            // Only the marker type gets the DARKEN transfer mode; for other types the item keeps
            // whatever xfermode it already had.
            if (brushType.compareTo("marker") == 0) {
                penItem.xfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
            }
            penItem.setSize(size);
            // Repaints so the change shows at once.
            panel.paintView.refresh();
        }
    }

    /**
     * Must be called before attachCanvas, which reads activity and landscapeMode.
     */
    public void setActivity(FragmentActivity hostActivity, boolean landscape)
    {
        activity = hostActivity;
        landscapeMode = landscape;
        // An object eraser or no-pen type saved for this orientation is replaced by BRUSH, so
        // attachCanvas never starts the screen in eraser or hand mode.
        if(ViewSettings.getPenType(hostActivity, landscapeMode) == PenType.OBJ_ERASER || ViewSettings.getPenType(activity, landscapeMode) == PenType.NO)
            ViewSettings.savePenType(activity, PenType.BRUSH, landscapeMode);
    }

    /**
     * Rebuilds the canvas from a Bundle written by saveState. paintView must already exist, so
     * attachCanvas has to run first.
     */
    public final void restoreState(Bundle savedInstanceState) {
        DoodlePaint dp = paintView;
        // Holds the view's monitor for the whole rebuild, so other code synchronized on the same
        // view never sees a half-restored item list.
        synchronized (dp) {
            // Replaces the item list wholesale with the one stored under ITEMS.
            dp.items = savedInstanceState.getParcelableArrayList("ITEMS");
            // Hands the same bundle to the history, which holds the undo and redo stacks that
            // saveState wrote.
            dp.history.restoreFrom(savedInstanceState);

            dp.reload();

            // Each restored item is reattached: its link is cleared first, and it is set to this
            // view only if it is still null afterwards.
            for (PenSettings item : dp.items) {
                DoodleItem doodleItem = (DoodleItem) item;
                doodleItem.setDoodle(null);
                if (doodleItem.doodle == null)
                    doodleItem.setDoodle(dp);
            }

            // Items are drawn onto the canvas only when the canvas exists and the view reports it
            // ready; otherwise the refresh below is the only repaint.
            if (dp.canvas != null) {
                for (PenSettings item : dp.items) {
                    if (dp.canvasReady) {
                        ((DoodleItem) item).drawItem(dp.canvas);
                    }
                }
            }

            dp.refresh();
        }
    }

    /**
     * Writes the item list under ITEMS, then each undo and redo step as a numbered item list plus
     * the selected index recorded for that step. The counts go first, under UNDO_SIZE and
     * REDO_SIZE. For example, two undo steps give UNDO_SIZE 2, lists under the keys indexedKey
     * builds for 0 and 1, and UNDO_SELECTED_0 and UNDO_SELECTED_1.
     */
    public final void saveState(Bundle savedInstanceState) {
        DoodlePaint dp = paintView;
        savedInstanceState.putParcelableArrayList("ITEMS", dp.items);

        undo.UndoHistory history = dp.history;
        ArrayList<ArrayList<PenSettings>> undoList = history.undoStates;
        int undoSize = history.undoStates.size();
        savedInstanceState.putInt("UNDO_SIZE", undoSize);
        for (int i = 0; i < undoSize; i++) {
            savedInstanceState.putParcelableArrayList(MathUtils.indexedKey("UNDO_", i), undoList.get(i));
            // undoSelections runs parallel to undoStates, with one index per snapshot, so both are
            // read with the same i.
            savedInstanceState.putInt("UNDO_SELECTED_" + i, history.undoSelections.get(i));
        }

        ArrayList<ArrayList<PenSettings>> redoList = history.redoStates;
        int redoSize = history.redoStates.size();
        savedInstanceState.putInt("REDO_SIZE", redoSize);
        for (int i = 0; i < redoSize; i++) {
            savedInstanceState.putParcelableArrayList(MathUtils.indexedKey("REDO_", i), redoList.get(i));
            savedInstanceState.putInt("REDO_SELECTED_" + i, history.redoSelections.get(i));
        }
    }

    /**
     * Starts the toolbar with undo and redo both off, since the new view has no history yet.
     */
    public void attachCanvas(RelativeLayout rlProgress, Bitmap bitmap, MenuItemActions menuItemHighlighter) {
        boolean canUndo = false;
        boolean canRedo = false;
        menuItemHighlighter.setUndoRedo(canUndo, canRedo);
        PaintActionHandler paintViewHandler = new PaintActionHandler(this);
        // The view and the selection controller each get their own PaintActionHandler, both bound
        // to this panel.
        paintView = new DoodlePaint(activity, bitmap, paintViewHandler, menuItemHighlighter);
        PaintActionHandler paintActionHandler = new PaintActionHandler(this);
        mainPaintView = paintView;
        selectionController = new DoodleAnimator(mainPaintView, paintActionHandler);
        // Gestures on the view are routed to the selection controller.
        DoodleGestureDetector gestureDetector = new DoodleGestureDetector(activity.getApplicationContext(), selectionController);
        mainPaintView.setDefaultTouchDetector(gestureDetector);
        // A width and height of -1 are MATCH_PARENT, so the canvas fills the container.
        rlProgress.addView(mainPaintView, -1, -1);

        // Restores the tool saved for this orientation. An unknown value falls through to the hand
        // tool, the same as NO.
        switch (ViewSettings.getPenType(activity, landscapeMode)) {
            case BRUSH:
                selectBrushTool();
                break;
            case TEXT:
                selectTextTool();
                break;
            case PATCH:
                selectPatchTool();
                break;
            case SHARP:
                selectSharpTool();
                break;
            case SMOOTH:
                selectSmoothTool();
                break;
            case MASK:
                selectMaskTool();
                break;
            case OBJ_ERASER:
                selectEraserTool();
                break;
            default:
            case NO:
                selectHandTool();
                break;
        }
    }

    /**
     * Moves the newest redo snapshot into the item list after pushing the current list onto the
     * undo stack, then restores the selection that was recorded with that snapshot.
     */
    public final void redo() {
        PenSettings selected = selectionController.selectedItem;

        undo.UndoHistory undoHistory = paintView.history;
        ArrayList<PenSettings> items = paintView.items;

        int selectedIndex;
        // With nothing to redo, only the selection check and the repaint below run.
        if (undoHistory.redoStates.size() == 0) {
            selectedIndex = -1;
        } else {
            // Builds a new list over the same items, except that the selected item's slot holds
            // the result of its getStyle. Its index is recorded so the selection can be restored
            // later.
            ArrayList<PenSettings> currentState = new ArrayList<>(items);
            selectedIndex = -1;
            if (selected != null) {
                selectedIndex = currentState.indexOf(selected);

                if (selectedIndex >= 0) {
                    PenSettings style = selected.getStyle();
                    currentState.set(selectedIndex, style);
                }
            }
            undoHistory.undoStates.add(currentState);
            undoHistory.undoSelections.add(selectedIndex);

            // keep at most five undo steps
            if (undoHistory.undoStates.size() > 5) {
                // With five steps already stored, the sixth push makes six, and the oldest
                // snapshot and its selection index are both dropped, bringing the count back to
                // five.
                undoHistory.undoStates.remove(0);
                undoHistory.undoSelections.remove(0);
            }

            // The live list is cleared and refilled in place, so anything holding paintView.items
            // sees the restored state.
            items.clear();

            int redoSize = undoHistory.redoStates.size();
            // The last redo entry is the newest one. Its selection index is removed at the same
            // position below, so the two lists stay parallel.
            ArrayList<PenSettings> redo = undoHistory.redoStates.remove(redoSize - 1);
            items.addAll(redo);

            // The listener is told whether each stack still has entries; for example, after
            // redoing the only redo step it gets (true, false).
            UndoRedoListener listener = (UndoRedoListener) undoHistory.listener;
            if (listener != null) {
                listener.setUndoRedo(undoHistory.undoStates.size() > 0, undoHistory.redoStates.size() > 0);
            }

            // A stored -1 means no item was selected in that snapshot.
            selectedIndex = undoHistory.redoSelections.remove(redoSize - 1);
        }

        // When no selection was stored, a previously selected item that no longer exists in the
        // view is deselected, and one that survived stays selected.
        if (selectedIndex == -1 && selected != null) {
            List<PenSettings> allItems = paintView.getAllItem();
            int selectedItemIndex = allItems.indexOf(selected);
            if (selectedItemIndex == -1) {
                selectionController.select(null, true);
            }
        }

        if (selectedIndex != -1) {
            CanvasItem selectedItem = null;
            List<PenSettings> allItems = paintView.getAllItem();
            // An index past the end of the restored list selects null, which clears the selection.
            if (selectedIndex < allItems.size()) {
                selectedItem = (CanvasItem) allItems.get(selectedIndex);
            }
            selectionController.select(selectedItem, true);
        }

        DoodlePaint view = paintView;
        // Mode 2 is set after every undo and every redo, even when the stack was empty.
        view.setMode(2);
        view.refresh();
    }

    /**
     * Mirror of redo: it pushes the current list onto the redo stack and restores the newest undo
     * snapshot. Unlike redo, it does not trim either stack.
     */
    public final void undo() {
        PenSettings selected = selectionController.selectedItem;

        undo.UndoHistory undoHistory = paintView.history;
        ArrayList<PenSettings> items = paintView.items;

        int selectedIndex;
        // With nothing to undo, only the selection check and the repaint below run.
        if (undoHistory.undoStates.size() == 0) {
            selectedIndex = -1;
        } else {
            ArrayList<PenSettings> currentState = new ArrayList<>(items);
            selectedIndex = -1;
            if (selected != null) {
                selectedIndex = currentState.indexOf(selected);

                if (selectedIndex >= 0) {
                    PenSettings style = selected.getStyle();
                    currentState.set(selectedIndex, style);
                }
            }
            undoHistory.redoStates.add(currentState);
            undoHistory.redoSelections.add(selectedIndex);


            items.clear();

            // The size is read before removing, so undoSize - 1 indexes the newest entry in both
            // undoStates and undoSelections.
            int undoSize = undoHistory.undoStates.size();
            ArrayList<PenSettings> previousState = undoHistory.undoStates.remove(undoSize - 1);
            items.addAll(previousState);

            UndoRedoListener listener = (UndoRedoListener) undoHistory.listener;
            if (listener != null) {
                listener.setUndoRedo(undoHistory.undoStates.size() > 0, undoHistory.redoStates.size() > 0);
            }

            selectedIndex = undoHistory.undoSelections.remove(undoSize - 1);
        }

        // When no selection was stored, a selected item that vanished from the restored list is
        // deselected.
        if (selectedIndex == -1 && selected != null) {
            List<PenSettings> allItems = paintView.getAllItem();
            int selectedItemIndex = allItems.indexOf(selected);
            if (selectedItemIndex == -1) {
                selectionController.select(null, true);
            }
        }

        if (selectedIndex != -1) {
            CanvasItem selectedItem = null;
            List<PenSettings> allItems = paintView.getAllItem();
            // An index beyond the restored list selects null instead of throwing.
            if (selectedIndex < allItems.size()) {
                selectedItem = (CanvasItem) allItems.get(selectedIndex);
            }
            selectionController.select(selectedItem, true);
        }

        DoodlePaint view = paintView;
        view.setMode(2);
        view.refresh();
    }

    /**
     * The only tool that turns edit mode on; every other select method turns it off.
     */
    public final void selectHandTool() {
        setEditMode(true);
        paintView.setPen(PenType.NO);
        paintView.setShape(ShapeType.HAND_WRITE);
        currentToolId = 2131296471;
    }

    public final void setEditMode(boolean mode) {
        mainPaintView.setEditMode(mode);

        // Turning edit mode off also clears the selection.
        if (!mode) {
            selectionController.select(null, false);
        }
    }

    /**
     * Mask and patch set the same tool id, so the same toolbar button is marked for both. Size and
     * strength come from the mask preferences, and the color is fixed.
     */
    public final void selectMaskTool() {
        setEditMode(false);
        paintView.setPen(PenType.MASK);
        paintView.setColor(new FillPaint(0x7FFF0000));
        paintView.setSize(ViewSettings.getPreferredSize(activity, "mask"));
        paintView.setStrength(ViewSettings.getPreferredStrength(activity, "mask"));
        paintView.setType("mask");
        paintView.setShape(ShapeType.HAND_WRITE);
        currentToolId = 2131296744;
    }

    /**
     * The eraser changes only the pen; size, color and type stay as the previous tool left them.
     */
    public final void selectEraserTool() {
        setEditMode(false);
        paintView.setPen(PenType.OBJ_ERASER);

        currentToolId = 2131296472;
    }

    public final void selectPatchTool() {
        setEditMode(false);
        paintView.setPen(PenType.PATCH);
        paintView.setColor(new FillPaint(0xFFFF0000));
        paintView.setSize(ViewSettings.getPreferredSize(activity, "patch"));
        paintView.setStrength(ViewSettings.getPreferredStrength(activity, "patch"));
        paintView.setType("patch");
        paintView.setShape(ShapeType.HAND_WRITE);
        currentToolId = 2131296744;
    }

    /**
     * Brush size and color come from the preferences of the current brush type, which is read
     * again for each setting.
     */
    public final void selectBrushTool() {
        setEditMode(false);
        paintView.setSize(ViewSettings.getPreferredSize(activity, ViewSettings.getPenBrushType(activity)));
        paintView.setType(ViewSettings.getPenBrushType(activity));
        paintView.setPen(PenType.BRUSH);
        paintView.setShape(ShapeType.HAND_WRITE);
        paintView.setColor(new FillPaint(ViewSettings.getPreferredColor(activity, ViewSettings.getPenBrushType(activity))));

        currentToolId = 2131296473;
    }

    /**
     * Uses a fixed color, with size and strength taken from the sharp preferences.
     */
    public final void selectSharpTool() {
        setEditMode(false);
        paintView.setPen(PenType.SHARP);
        paintView.setColor(new FillPaint(0xFFFF0000));
        paintView.setSize(ViewSettings.getPreferredSize(activity, "sharp"));
        paintView.setStrength(ViewSettings.getPreferredStrength(activity, "sharp"));
        paintView.setType("sharp");
        paintView.setShape(ShapeType.HAND_WRITE);
        currentToolId = 2131296745;
    }

    /**
     * Uses a fixed color, with size and strength taken from the smooth preferences.
     */
    public final void selectSmoothTool() {
        setEditMode(false);
        paintView.setPen(PenType.SMOOTH);
        paintView.setColor(new FillPaint(0xFFFF0000));
        paintView.setSize(ViewSettings.getPreferredSize(activity, "smooth"));
        paintView.setStrength(ViewSettings.getPreferredStrength(activity, "smooth"));
        paintView.setType("smooth");
        paintView.setShape(ShapeType.HAND_WRITE);
        currentToolId = 2131296746;
    }

    public final void selectTextTool() {
        setEditMode(false);
        paintView.setPen(PenType.TEXT);

        int textSize = AppPrefs.getPrefs(activity).getInt("st_text_size", -1);
        // -1 is returned when no size is saved and means a tenth of maxSize; if maxSize were 400,
        // the text size would be 40.
        paintView.setSize(textSize == -1 ? ViewSettings.maxSize / 10 : textSize);
        paintView.setColor(new FillPaint(ViewSettings.getTextColor(activity)));
        SharedPreferences prefs = AppPrefs.getPrefs(activity);
        String fontFamily = prefs.getString("sp_fontfamily", "sans-serif");
        paintView.setFontFamily(fontFamily);
        paintView.setUndelined(AppPrefs.getPrefs(activity).getBoolean("st_text_underlined", false));
        boolean bold = ViewSettings.isBoldText(activity);
        boolean italic = ViewSettings.isItalicText(activity);

        // Bold adds 1 and italic adds 2, so bold and italic give 3, italic alone gives 2, bold
        // alone gives 1, and neither gives 0.
        int fontStyle = 0;

        if (italic) {
            if (bold) {
                fontStyle = 3;
            } else {
                fontStyle = 2;
            }
        } else if (bold) {
            fontStyle = 1;
        }

        paintView.setFontStyle(fontStyle);
        int align = AppPrefs.getPrefs(activity).getInt("st_text_align", 0);
        // A saved align of 1 maps to CENTER, 2 maps to RIGHT, and any other value, including 0,
        // maps to LEFT.
        paintView.setAlign(align == 1 ? Paint.Align.CENTER : align == 2 ? Paint.Align.RIGHT : Paint.Align.LEFT);
        currentToolId = 2131296474;
    }

    public boolean selected_by_default = false;
    /** whether there are edits to undo */
    public boolean isEditing;

    /** Places a new text, as one more step of undo. */
    public final void addTextItem(TextItem item) {
        paintView.addItem(item);
    }

    /** Opens the text popup for the selected text. */
    public final void editTextItem() {
        // Guarded because showFontPopup closes an already open font popup instead of showing it.
        if (fontPopup == null || !fontPopup.isShowing()) showFontPopup();
    }

    /** Opens the size popup for the selected shape. */
    public final void editShapeItem() {
        // Guarded because showSizePopup closes an already open size popup instead of showing it.
        if (sizePopup == null || !sizePopup.isShowing()) showSizePopup();
    }

    /**
     * Options popup for the patch, mask, sharp and smooth tools: a size slider and a strength
     * slider whose listeners receive penType. Calling it while the popup is open closes it
     * instead.
     */
    public void showPenPopup(final String penType) {
        // A second call toggles: an open size popup is closed and nothing new is shown.
        if (sizePopup != null && sizePopup.isShowing()) {
            sizePopup.dismiss();
            sizePopup = null;
            mainPaintView.setPopup(null);
            return;
        }

        // The font and color popups are closed so that only this one stays open.
        if (fontPopup != null && fontPopup.isShowing()) {
            fontPopup.dismiss();
            fontPopup = null;
            mainPaintView.setPopup(null);
        }

        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
            colorPopup = null;
        }

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        View popupSizeLayout = layoutInflater.inflate(2131493017, null);
        sizePopup = new PopupWindow(activity);
        sizePopup.setContentView(popupSizeLayout);
        // -2 is WRAP_CONTENT on each axis, so the content decides the size rather than the 1 by 1
        // width and height set next.
        sizePopup.setWindowLayoutMode(-2, -2);
        sizePopup.setHeight(1);
        sizePopup.setWidth(1);
        final SeekBar sizeSeek = popupSizeLayout.findViewById(2131296374);
        final SeekBar strengthSeek = popupSizeLayout.findViewById(2131296838);

        // Patch and mask hide the strength slider and one more view with it. They use INVISIBLE,
        // so the layout keeps their space.
        if (penType.compareTo("patch") == 0 || penType.compareTo("mask") == 0) {
            strengthSeek.setVisibility(View.INVISIBLE);
            popupSizeLayout.findViewById(2131296839).setVisibility(View.INVISIBLE);
        }

        ClickActionListener clickActionListener = new ClickActionListener(3, this);
        popupSizeLayout.findViewById(2131296411).setOnClickListener(clickActionListener);

        sizeSeek.setMax(100);
        // The slider runs from 0 to 100 and shows the size minus 1, so a saved size of 10 puts it
        // at 9.
        sizeSeek.setProgress(ViewSettings.getPreferredSize(activity, penType) - 1);
        strengthSeek.setMax(5);
        // The strength slider runs from 0 to 5 and shows the saved strength directly.
        strengthSeek.setProgress(ViewSettings.getPreferredStrength(activity, penType));

        final PenSizeView sizeView = popupSizeLayout.findViewById(2131296375);
        sizeView.setSize(ViewSettings.getPreferredSize(activity, penType));
        // The preview uses a fixed color here, not a saved one.
        sizeView.setColor(0xFFFF0000);
        final String storageKey = penType;
        sizeSeek.setOnSeekBarChangeListener(new SizeSeekListener(this, sizeView, storageKey, 1));
        final String s = penType;
        strengthSeek.setOnSeekBarChangeListener(new BrushSeekBarListener(this, s, 1));
        // The dismiss and drag listeners get the same code: 0 here, 1 for the size popup and 2 for
        // the font popup.
        sizePopup.setOnDismissListener(new PopupCleanupListener(this, 0));
        // Anchored to the canvas view. The y offset of minus its height plus 50 lifts the popup
        // from below the view to 50 pixels under its top, 50 pixels in from its left edge.
        sizePopup.showAsDropDown(mainPaintView, 50, -mainPaintView.getHeight() + 50);
        // The view keeps a reference to the open popup, and each dismissal path here clears it
        // with setPopup(null).
        mainPaintView.setPopup(sizePopup);
        popupSizeLayout.setOnTouchListener(new PopupDragListener(this, 0));
    }

    /**
     * Opens the text dialog only for text items, and only while the activity is not finishing. The
     * dialog starts with the item's current text and reports to a FontPickerListener bound to that
     * item.
     */
    public final void showItemDialog(CanvasItem selectedItem) {
        if (selectedItem instanceof TextItem) {
            TextItem textItem = (TextItem) selectedItem;
            if (!activity.isFinishing() && textItem != null) {
                AppPrefs.showTextDialog(activity, textItem.text, new FontPickerListener(this, textItem));
            }
        }
    }

    /**
     * Toggles the text options popup, so a second call closes it. Otherwise it closes the other
     * popups, builds the font list, and wires the style, color, alignment and size controls to the
     * saved text settings.
     */
    public final void showFontPopup() {
        if (sizePopup != null && sizePopup.isShowing()) {
            sizePopup.dismiss();
            sizePopup = null;
            mainPaintView.setPopup(null);
        }

        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
            colorPopup = null;
        }

        if (fontPopup != null && fontPopup.isShowing()) {
            fontPopup.dismiss();
            fontPopup = null;
            mainPaintView.setPopup(null);
        } else {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService("layout_inflater");
            View popupTextLayout = layoutInflater.inflate(2131493018, null);
            fontPopup = new PopupWindow(activity);
            fontPopup.setContentView(popupTextLayout);
            fontPopup.setWindowLayoutMode(-2, -2);
            fontPopup.setHeight(1);
            fontPopup.setWidth(1);

            Spinner fontSpinner = popupTextLayout.findViewById(2131296523);
            ArrayList<Token> fontList;

            // The font list comes from SystemFonts. If that throws, a fixed table of family names
            // and font file names is checked against /system/fonts, and only families whose file
            // exists are listed.
            try {
                fontList = SystemFonts.loadFonts();
            } catch (Exception exception) {
                fontList = new ArrayList<>();
                String[][] fontNames = {
                        {"cursive", "DancingScript-Regular.ttf"},
                        {"monospace", "DroidSansMono.ttf"},
                        {"sans-serif", "Roboto-Regular.ttf"},
                        {"sans-serif-light", "Roboto-Light.ttf"},
                        {"sans-serif-medium", "Roboto-Medium.ttf"},
                        {"sans-serif-black", "Roboto-Black.ttf"},
                        {"sans-serif-condensed", "RobotoCondensed-Regular.ttf"},
                        {"sans-serif-thin", "Roboto-Thin.ttf"},
                        {"serif", "NotoSerif-Regular.ttf"}
                };
                int i = 0;

                for (int length = fontNames.length; i < length; ++i) {
                    String[] fontName = fontNames[i];
                    File f = new File("/system/fonts", fontName[1]);
                    if (f.exists()) {
                        String family = fontName[0];
                        String path = f.getAbsolutePath();
                        fontList.add(new Token(family));
                    }
                }
            }

            // One listener is shared by fifteen views, among them the eight color buttons checked
            // by updateColorButtons, the bold, italic and underline buttons of
            // updateTextStyleIcons, and the three buttons of updateAlignIcons.
            ToolOptionClickListener fontFamilyListener = new ToolOptionClickListener(this, popupTextLayout, fontSpinner, fontList);
            popupTextLayout.findViewById(2131296411).setOnClickListener(fontFamilyListener);
            popupTextLayout.findViewById(2131296376).setOnClickListener(fontFamilyListener);
            popupTextLayout.findViewById(2131296377).setOnClickListener(fontFamilyListener);
            popupTextLayout.findViewById(2131296378).setOnClickListener(fontFamilyListener);
            popupTextLayout.findViewById(2131296379).setOnClickListener(fontFamilyListener);
            popupTextLayout.findViewById(2131296380).setOnClickListener(fontFamilyListener);
            popupTextLayout.findViewById(2131296381).setOnClickListener(fontFamilyListener);
            popupTextLayout.findViewById(2131296382).setOnClickListener(fontFamilyListener);
            popupTextLayout.findViewById(2131296383).setOnClickListener(fontFamilyListener);
            popupTextLayout.findViewById(2131296366).setOnClickListener(fontFamilyListener);
            popupTextLayout.findViewById(2131296568).setOnClickListener(fontFamilyListener);
            popupTextLayout.findViewById(2131296901).setOnClickListener(fontFamilyListener);
            popupTextLayout.findViewById(2131296334).setOnClickListener(fontFamilyListener);
            popupTextLayout.findViewById(2131296333).setOnClickListener(fontFamilyListener);
            popupTextLayout.findViewById(2131296335).setOnClickListener(fontFamilyListener);

            // The spinner shows the token values in fontList order, so a spinner position is also
            // an index into fontList.
            ArrayList<String> fontFamilies = new ArrayList<>();
            int j = 0;

            for (int size = fontList.size(); j < size; ++j) {
                Token tokenValue = fontList.get(j);
                String value = tokenValue.value;
                fontFamilies.add(value);
            }

            adapter.FontNameAdapter fontSpinnerAdapter = new adapter.FontNameAdapter(activity, fontFamilies);
            fontSpinner.setAdapter(fontSpinnerAdapter);

            String fontFamilyName = AppPrefs.getPrefs(activity).getString("sp_fontfamily", "sans-serif");
            // If the saved family is not in the list, the spinner keeps its default position and
            // the bold and italic buttons are not updated.
            int selectedFont = fontFamilies.indexOf(fontFamilyName);

            if (selectedFont != -1) {
                fontSpinner.setSelection(selectedFont);

                updateTextStyleIcons(selectedFont, popupTextLayout);
            }

            final int defaultColor = ViewSettings.getTextColor(activity);
            // Marks the color button that matches the saved text color, or the last button if none
            // does.
            updateColorButtons(popupTextLayout, defaultColor);

            updateAlignIcons(popupTextLayout);
            // Shows the saved color, family, underline and style in the preview view.
            applyTextSettings(popupTextLayout);
            fontSpinner.setOnItemSelectedListener(new FontFamilyListener(this, fontFamilies, popupTextLayout, fontList));
            SeekBar sizeSeek = popupTextLayout.findViewById(2131296374);
            sizeSeek.setMax(400);
            int textSize = AppPrefs.getPrefs(activity).getInt("st_text_size", -1);
            // The slider shows the size minus 2 on a range of 0 to 400. With no saved size it
            // starts from a tenth of maxSize, the same default that selectTextTool uses.
            sizeSeek.setProgress((textSize == -1 ? ViewSettings.maxSize / 10 : textSize) - 2);
            sizeSeek.setOnSeekBarChangeListener(new TextSizeListener(this));
            fontPopup.setOnDismissListener(new PopupCleanupListener(this, 2));
            fontPopup.showAsDropDown(mainPaintView, 50, -mainPaintView.getHeight() + 50);
            mainPaintView.setPopup(fontPopup);
            popupTextLayout.setOnTouchListener(new PopupDragListener(this, 2));
        }
    }

    /**
     * Static, so it needs only the popup layout. Every value is read through the preview view's
     * own context rather than the panel's activity.
     */
    public static void applyTextSettings(View popupTextLayout) {
        FontView fontView = popupTextLayout.findViewById(2131296522);
        Context context = fontView.getContext();
        int textColor = ViewSettings.getTextColor(context);
        context = fontView.getContext();
        SharedPreferences prefs = AppPrefs.getPrefs(context);
        String fontFamily = prefs.getString("sp_fontfamily", "sans-serif");
        context = fontView.getContext();
        prefs = AppPrefs.getPrefs(context);
        boolean txtUnderlined = prefs.getBoolean("st_text_underlined", false);

        fontView.color = textColor;
        fontView.fontFamily = fontFamily;
        fontView.underlined = txtUnderlined;

        boolean b = ViewSettings.isBoldText(fontView.getContext());
        boolean italic = ViewSettings.isItalicText(fontView.getContext());

        // Same encoding as in selectTextTool: bold adds 1 and italic adds 2.
        int style;
        if (italic) {
            if (b)
                style = 3;
            else
                style = 2;
        } else if (b) {
            style = 1;
        } else {
            style = 0;
        }

        fontView.style = style;
        // Redraws the preview with the new values.
        fontView.invalidate();
    }

    /**
     * Each of the three brush buttons gets one of two icons, with the marked one going to the
     * saved brush type. An unrecognized type leaves all three unchanged.
     */
    public static void updateBrushIcons(Activity activity, View view) {
        final ImageView brush = (ImageButton) view.findViewById(2131296373);
        ImageView marker = (ImageButton) view.findViewById(2131296593);
        ImageView airbrush = (ImageButton) view.findViewById(2131296331);
        String brushType = ViewSettings.getPenBrushType(activity);

        switch (brushType) {
            case "brush":
                brush.setImageResource(2131230858);
                marker.setImageResource(2131230947);
                airbrush.setImageResource(2131230841);
                return;
            case "airbrush":
                brush.setImageResource(2131230857);
                marker.setImageResource(2131230947);
                airbrush.setImageResource(2131230842);
                return;
            case "marker":
                brush.setImageResource(2131230857);
                marker.setImageResource(2131230948);
                airbrush.setImageResource(2131230841);
        }
    }

    /**
     * Marks the color button whose background color equals selectedColor and clears the others.
     * The loop stops before the last id, which is handled after it.
     */
    public static void updateColorButtons(View view, int selectedColor) {
        int selectedResId = 2131230894;
        int[] colorIds = {2131296376, 2131296377, 2131296378, 2131296379, 2131296380, 2131296381, 2131296382, 2131296383};
        boolean set = false;

        for (int i = 0; i < colorIds.length - 1; ++i) {
            ImageButton colorBtn = view.findViewById(colorIds[i]);
            Drawable background = colorBtn.getBackground();
            // Buttons whose background is not a ColorDrawable are left untouched.
            if (background instanceof ColorDrawable) {
                int color = ((ColorDrawable) background).getColor();

                // An exact int comparison, so the alpha must match as well as the color channels.
                if (selectedColor == color) {
                    colorBtn.setImageResource(selectedResId);
                    set = true;
                } else {
                    colorBtn.setImageDrawable(null);
                }
            }
        }

        // the last button stands for a custom color and is marked when no preset matches
        ImageButton colorBtn = view.findViewById(colorIds[colorIds.length - 1]);
        if (set) {
            colorBtn.setImageDrawable(null);
        } else {
            colorBtn.setImageResource(selectedResId);
        }
    }

    /**
     * The underline icon always follows the saved flag. The bold and italic buttons are made
     * visible and set only when selectedFont is not -1.
     */
    public final void updateTextStyleIcons(int selectedFont, View popupTextLayout) {
        final ImageButton font_bold = popupTextLayout.findViewById(2131296366);
        ImageButton boolItalic = popupTextLayout.findViewById(2131296568);
        final ImageButton boolUnderline = popupTextLayout.findViewById(2131296901);
        boolean underlined = AppPrefs.getPrefs(activity).getBoolean("st_text_underlined", false);
        boolUnderline.setImageResource(underlined ? 2131231043 : 2131231042);

        if (selectedFont != -1) {
            font_bold.setVisibility(View.VISIBLE);
            boolean bold = ViewSettings.isBoldText(activity);
            font_bold.setImageResource(bold ? 2131230855 : 2131230854);
            boolItalic.setVisibility(View.VISIBLE);
            boolean italic = ViewSettings.isItalicText(activity);
            boolItalic.setImageResource(italic ? 2131230934 : 2131230933);
        }
    }

    public final void updateAlignIcons(View popupTextLayout) {
        final ImageView alignLeft = (ImageButton) popupTextLayout.findViewById(2131296334);
        final ImageView alignCenter = (ImageButton) popupTextLayout.findViewById(2131296333);
        final ImageView alignRight = (ImageButton) popupTextLayout.findViewById(2131296335);

        Paint.Align align;
        // Same mapping as selectTextTool: any value other than 1 or 2 reaches LEFT through the
        // default case.
        int intAlign = AppPrefs.getPrefs(activity).getInt("st_text_align", 0);

        switch (intAlign) {
            default:
            case 0:
                align = Paint.Align.LEFT;
                break;
            case 1:
                align = Paint.Align.CENTER;
                break;
            case 2:
                align = Paint.Align.RIGHT;
        }

        // The selected alignment's button gets its marked icon, and the other two get their plain
        // icons.
        switch (align) {
            case LEFT:
                alignLeft.setImageResource(2131230846);
                alignCenter.setImageResource(2131230843);
                alignRight.setImageResource(2131230847);
                return;
            case CENTER:
                alignLeft.setImageResource(2131230845);
                alignCenter.setImageResource(2131230844);
                alignRight.setImageResource(2131230847);
                return;
            case RIGHT:
                alignLeft.setImageResource(2131230845);
                alignCenter.setImageResource(2131230843);
                alignRight.setImageResource(2131230848);
        }
    }

    /**
     * Returns true for the seven tool ids, even when a repeat tap only opens a popup, and false
     * for undo, redo and unknown ids.
     */
    public boolean onToolSelected(int id) {
        boolean flag = true;
        switch (id) {
            default:
                flag = false;
                break;
            case 2131296474:
                // A repeat tap on the current tool opens its popup. A first tap closes any open
                // popups, switches the tool, saves it for this orientation and repaints the
                // buttons.
                if (currentToolId == id) {
                    showFontPopup();
                } else {
                    dismissPopups();
                    selectTextTool();
                    ViewSettings.savePenType(activity, PenType.TEXT, landscapeMode);
                    updateToolButtons();
                }
                break;
            case 2131296746:
                if (currentToolId == id) {
                    showPenPopup("smooth");
                } else {
                    dismissPopups();
                    selectSmoothTool();
                    ViewSettings.savePenType(activity, PenType.SMOOTH, landscapeMode);
                    updateToolButtons();
                }
                break;
            case 2131296745:
                if (currentToolId == id) {
                    showPenPopup("sharp");
                } else {
                    dismissPopups();
                    selectSharpTool();
                    ViewSettings.savePenType(activity, PenType.SHARP, landscapeMode);
                    updateToolButtons();
                }
                break;
            case 2131296744:
                if (currentToolId == id) {
                    showPenPopup("patch");
                } else {
                    dismissPopups();
                    selectPatchTool();
                    ViewSettings.savePenType(activity, PenType.PATCH, landscapeMode);
                    updateToolButtons();
                }
                break;
            // A repeat tap on the brush opens the size and color popup rather than showPenPopup.
            case 2131296473:
                if (currentToolId == id) {
                    showSizePopup();
                } else {
                    dismissPopups();
                    selectBrushTool();
                    ViewSettings.savePenType(activity, PenType.BRUSH, landscapeMode);
                    updateToolButtons();
                }
                break;
            case 2131296902:
                // Undo and redo repaint the tool buttons but return false.
                undo();
                updateToolButtons();
                flag = false;
                break;
            case 2131296739:
                redo();
                updateToolButtons();
                flag = false;
                break;
            case 2131296472:
                // A repeat tap on the eraser does nothing, since it has no popup.
                if (currentToolId != id) {
                    dismissPopups();
                    selectEraserTool();
                    ViewSettings.savePenType(activity, PenType.OBJ_ERASER, landscapeMode);
                    updateToolButtons();
                }
                break;
            case 2131296471:
                // The hand tool is reselected and saved on every tap, with no popup and no
                // dismissal of open popups.
                selectHandTool();
                ViewSettings.savePenType(activity, PenType.NO, landscapeMode);
                updateToolButtons();
        }
        return flag;
    }

    /**
     * Walks toolButtonIds three entries at a time, so 21 entries give 7 buttons. For i = 1, j = 3:
     * the button id is at index 3, its plain icon at 4 and its marked icon at 5, and the marked
     * icon is used when currentToolId equals that id.
     */
    public final void updateToolButtons() {
        int[] n = toolButtonIds;
        int i = 0;
        int length = n.length / 3;
        while (i < length) {
            int j = i * 3;
            int id = n[j];
            ImageView imageView = (ImageButton) activity.findViewById(id);
            // Buttons not found in the activity's current layout are skipped.
            if (imageView != null) {
                int iconIndex = currentToolId == n[j] ? j + 2 : j + 1;
                imageView.setImageResource(n[iconIndex]);
            }
            ++i;
        }
    }

    /**
     * Closes every open popup and always clears the view's popup reference, even when nothing was
     * open.
     */
    public final void dismissPopups() {
        if (sizePopup != null && sizePopup.isShowing()) {
            sizePopup.dismiss();
            sizePopup = null;
        }

        if (fontPopup != null && fontPopup.isShowing()) {
            fontPopup.dismiss();
            fontPopup = null;
        }

        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
            colorPopup = null;
        }

        mainPaintView.setPopup(null);
    }

    /**
     * Toggles the brush popup, which holds a size slider, a preview, the color buttons and three
     * brush type buttons, all sharing one click listener.
     */
    public final void showSizePopup() {
        if (sizePopup != null && sizePopup.isShowing()) {
            sizePopup.dismiss();
            sizePopup = null;
            mainPaintView.setPopup(null);
            return;
        }

        if (fontPopup != null && fontPopup.isShowing()) {
            fontPopup.dismiss();
            fontPopup = null;
            mainPaintView.setPopup(null);
        }

        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
            colorPopup = null;
        }

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        View popupSizeLayout = layoutInflater.inflate(2131493016, null);
        sizePopup = new PopupWindow(activity);
        sizePopup.setContentView(popupSizeLayout);
        sizePopup.setWindowLayoutMode(-2, -2);
        sizePopup.setHeight(1);
        sizePopup.setWidth(1);
        final SeekBar skbSize = popupSizeLayout.findViewById(2131296374);
        final PenSizeView sizeView = popupSizeLayout.findViewById(2131296375);
        // The preview size and color come from the saved settings of the current brush type.
        sizeView.setSize(ViewSettings.getPreferredSize(activity, ViewSettings.getPenBrushType(activity)));
        sizeView.setColor(ViewSettings.getPreferredColor(activity, ViewSettings.getPenBrushType(activity)));

        ToolOptionClickListener btnClickListener = new ToolOptionClickListener(this, sizeView, popupSizeLayout, skbSize);

        popupSizeLayout.findViewById(2131296411).setOnClickListener(btnClickListener);

        popupSizeLayout.findViewById(2131296376).setOnClickListener(btnClickListener);
        popupSizeLayout.findViewById(2131296377).setOnClickListener(btnClickListener);
        popupSizeLayout.findViewById(2131296378).setOnClickListener(btnClickListener);
        popupSizeLayout.findViewById(2131296379).setOnClickListener(btnClickListener);
        popupSizeLayout.findViewById(2131296380).setOnClickListener(btnClickListener);
        popupSizeLayout.findViewById(2131296381).setOnClickListener(btnClickListener);
        popupSizeLayout.findViewById(2131296382).setOnClickListener(btnClickListener);
        popupSizeLayout.findViewById(2131296383).setOnClickListener(btnClickListener);

        popupSizeLayout.findViewById(2131296373).setOnClickListener(btnClickListener);
        popupSizeLayout.findViewById(2131296593).setOnClickListener(btnClickListener);
        popupSizeLayout.findViewById(2131296331).setOnClickListener(btnClickListener);
        // The slider runs from 0 to 60 and shows the size minus 1, so a saved size of 8 shows as
        // 7.
        skbSize.setMax(60);
        skbSize.setProgress(ViewSettings.getPreferredSize(activity, ViewSettings.getPenBrushType(activity)) - 1);
        skbSize.setOnSeekBarChangeListener(new BrushSeekBarListener(this, sizeView, 0));
        // Marks the current brush type's button and the button for its saved color.
        updateBrushIcons(activity, popupSizeLayout);

        updateColorButtons(popupSizeLayout, ViewSettings.getPreferredColor(activity, ViewSettings.getPenBrushType(activity)));
        sizePopup.setOnDismissListener(new PopupCleanupListener(this, 1));
        sizePopup.showAsDropDown(mainPaintView, 50, -mainPaintView.getHeight() + 50);
        mainPaintView.setPopup(sizePopup);
        popupSizeLayout.setOnTouchListener(new PopupDragListener(this, 1));
    }
}
