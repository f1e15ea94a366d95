/*
 * Runs the mask-brush panel. attachCanvas builds the DoodlePaint view, wraps it in a
 * DoodleAnimator that serves as the selection controller, and sends the view's touches through a
 * DoodleGestureDetector. It then adds the view to the parent and selects the mask tool. Menu ids
 * go to undo, redo or the size popup. showPenPopup toggles a draggable popup that holds a size
 * seek bar, a live size preview and a precise-inpaint checkbox, and registers that popup with the
 * paint view. setActivity stores the activity and replaces an unusable pen type.
 */
package com.calroren.superpainter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import prefs.AppPrefs;

public final class BrushTool extends PaintToolPanel
{
    @Override
    public final void attachCanvas(RelativeLayout parent, Bitmap preview, MenuItemActions menu)
    {
        // Both undo and redo start disabled for the newly attached canvas.
        menu.setUndoRedo(false, false);

        MaskConfigurer configurer = new MaskConfigurer(this);
        // paintView and mainPaintView point to the same DoodlePaint, so code that goes through
        // either field reaches this view.
        mainPaintView = new DoodlePaint(activity, preview, configurer, menu);
        paintView = mainPaintView;

        // The animator gets its own MaskConfigurer, separate from the one given to the paint view.
        MaskConfigurer animatorConfigurer = new MaskConfigurer(this);
        // Order matters: the animator needs the paint view, and the gesture detector needs the
        // animator, so this must run after the view is built.
        selectionController = new DoodleAnimator(mainPaintView, animatorConfigurer);
        mainPaintView.setDefaultTouchDetector(new DoodleGestureDetector(activity.getApplicationContext(), selectionController));
        parent.addView(mainPaintView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        selectMaskTool();
    }

    @Override
    public final boolean onToolSelected(int id)
    {
        // Undo and redo act but still return false; only the pen item reports the event as
        // handled.
        switch (id) {
            case R.id.miUndo:
                undo();
                break;
            case R.id.miRedo:
                redo();
                break;
            case R.id.menu_item_pen:
                showPenPopup("mask");
                return true;
        }
        return false;
    }

    @Override
    public final void showPenPopup(String prefKey)
    {
        // A second tap while the size popup is open closes it and returns without rebuilding, so
        // the pen item toggles the popup.
        if (sizePopup != null && sizePopup.isShowing()) {
            sizePopup.dismiss();
            sizePopup = null;
            mainPaintView.setPopup(null);
            return;
        }
        // An open font popup is closed, and the size popup is still built afterwards.
        if (fontPopup != null && fontPopup.isShowing()) {
            fontPopup.dismiss();
            fontPopup = null;
            mainPaintView.setPopup(null);
        }
        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
            colorPopup = null;
        }

        // Build and attach popup
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.brush_size_popup, null);

        sizePopup = new PopupWindow(activity);
        sizePopup.setContentView(popupView);
        sizePopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The wrap-content window layout mode set above sizes the window to its content, not these
        // 1x1 values.
        sizePopup.setHeight(1);
        sizePopup.setWidth(1);

        SeekBar seekBar = (SeekBar) popupView.findViewById(R.id.popup_size_seekbar);

        // Inpaint precise checkbox
        CheckBox inpaintCheck = (CheckBox) popupView.findViewById(R.id.popup_inpaint_check);
        // The checkbox starts from the stored "inpaint_precize" flag, which is false when unset.
        inpaintCheck.setChecked(AppPrefs.getPrefs(activity).getBoolean("inpaint_precize", false));
        inpaintCheck.setOnCheckedChangeListener(new InpaintPreciseListener(this));

        ClickActionListener closeListener = new ClickActionListener(2, this);
        popupView.findViewById(R.id.popup_close).setOnClickListener(closeListener);

        int maxSize = 100;
        seekBar.setMax(maxSize);

        int preferredSize = ViewSettings.getPreferredSize(activity, prefKey);
        // Progress holds the size minus one, so size 1 sits at progress 0 and size 101 at the
        // maximum of 100.
        seekBar.setProgress(preferredSize - 1);

        PenSizeView sizePreview = (PenSizeView) popupView.findViewById(R.id.popup_pen_size_view);
        sizePreview.setSize(ViewSettings.getPreferredSize(activity, prefKey));
        sizePreview.setColor(Color.RED);
        seekBar.setOnSeekBarChangeListener(new SizeSeekListener(this, sizePreview, prefKey, 0));

        sizePopup.setOnDismissListener(new PopupDismissListener(0, this));
        // The y offset of minus the view height plus 50 lifts the popup from below the paint view
        // to 50 px under its top edge, 50 px in from the left.
        sizePopup.showAsDropDown(mainPaintView, 50, mainPaintView.getHeight() * -1 + 50);
        // Each close path calls setPopup(null), so the paint view never keeps a dismissed popup.
        mainPaintView.setPopup(sizePopup);
        popupView.setOnTouchListener(new DragTouchListener(1, this));
    }

    @Override
    public final void setActivity(FragmentActivity compatActivity, boolean landscapeMode)
    {
        activity = compatActivity;
        // Both lookups and the save below use the landscape flag set to true, whatever value the
        // caller passed.
        landscapeMode = true;
        // A stored pen type of OBJ_ERASER or NO is replaced by BRUSH.
        if (ViewSettings.getPenType(compatActivity, true) == PenType.OBJ_ERASER ||
                ViewSettings.getPenType(activity, landscapeMode) == PenType.NO)
        {
            ViewSettings.savePenType(activity, PenType.BRUSH, landscapeMode);
        }
    }

}
