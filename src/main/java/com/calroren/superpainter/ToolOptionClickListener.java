/*
 * Handles clicks for three targets chosen by constructor: kind 0 serves the pen options popup
 * (brush type, swatches, color picker, close), kind 1 the text editor dialog's save action, and
 * kind 2 the text options popup (alignment, bold, italic, underline, swatches, color picker,
 * close). The four stored objects mean different things per kind, and onClick casts them to match,
 * so a listener must only be attached to views of its own kind. Most branches write the
 * preference, update the paint view, refresh icons and previews, then apply to the selected item.
 */
package com.calroren.superpainter;

import prefs.AppPrefs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public final class ToolOptionClickListener implements View.OnClickListener {
    /**
     * For kinds 0 and 2 this is the popup's root view, passed to the icon and color-button refresh
     * helpers; for kind 1 it is the save listener, which may be null.
     */
    public final Object listenerObj;
    /**
     * For kinds 0 and 2 this is the PaintToolPanel; for kind 1 it is the EditText whose text is
     * saved.
     */
    public final Object extraObj;
    public final int kind;
    /**
     * For kind 0 this is the PenSizeView preview, for kind 1 the Dialog, and for kind 2 the font
     * Spinner whose selected position feeds the style icons.
     */
    public final KeyEvent.Callback callbackTarget;
    /**
     * For kind 0 this is the size SeekBar, for kind 1 the save TextView, and for kind 2 the font
     * family list.
     */
    public final Object otherView;

    /**
     * Builds a kind-0 listener for the pen options popup.
     */
    public ToolOptionClickListener(PaintToolPanel panelInstance, PenSizeView penView,
                                   View colorButton, SeekBar sizeSeekBar) {
        this.kind = 0;
        this.extraObj = panelInstance;
        this.callbackTarget = penView;
        this.listenerObj = colorButton;
        this.otherView = sizeSeekBar;
    }

    /**
     * Builds a kind-2 listener for the text options popup.
     */
    public ToolOptionClickListener(PaintToolPanel paintTextToolPanel, View currentView,
                                   Spinner paramsSpinner, ArrayList families) {
        this.extraObj = paintTextToolPanel;
        this.kind = 2;
        this.listenerObj = currentView;
        this.callbackTarget = paramsSpinner;
        this.otherView = families;
    }

    /**
     * Builds a kind-1 listener for the text editor dialog.
     */
    public ToolOptionClickListener(Dialog textEditorDialog, View.OnClickListener listener,
                                   TextView saveBtn, EditText textField) {
        this.kind = 1;
        this.callbackTarget = textEditorDialog;
        this.listenerObj = listener;
        this.otherView = saveBtn;
        this.extraObj = textField;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            // Dispatches on the clicked view's id; ids not handled in this branch or its nested
            // switch do nothing.
            case 0:
                int penItemId = v.getId();
                switch (penItemId) {
                    case R.id.airbrush: {
                        PaintToolPanel panel = (PaintToolPanel) this.extraObj;
                        // The brush type is saved first because every getPenBrushType call after
                        // it must return the new type. Color and size preferences are stored per
                        // brush type, so this choice decides which saved color and size are
                        // loaded.
                        SharedPreferences.Editor editor = AppPrefs.getPrefs(panel.activity).edit();
                        editor.putString("sp_brushtype", "airbrush");
                        editor.apply();
                        panel.paintView.setType("airbrush");
                        // The paint view gets a fresh solid fill in the color last saved for this
                        // brush type.
                        FillPaint brushFill = new FillPaint(ViewSettings.getPreferredColor(panel.activity,
                                ViewSettings.getPenBrushType(panel.activity)));
                        panel.paintView.setColor(brushFill);
                        panel.paintView.setSize(ViewSettings.getPreferredSize(panel.activity,
                                ViewSettings.getPenBrushType(panel.activity)));
                        // Icons and the swatch highlight are refreshed inside the popup view so
                        // they show the newly chosen brush.
                        PaintToolPanel.updateBrushIcons(panel.activity, (View) this.listenerObj);
                        PaintToolPanel.updateColorButtons((View) this.listenerObj,
                                ViewSettings.getPreferredColor(panel.activity,
                                        ViewSettings.getPenBrushType(panel.activity)));
                        PenSizeView penSizeView = (PenSizeView) this.callbackTarget;
                        penSizeView.setColor(ViewSettings.getPreferredColor(panel.activity,
                                ViewSettings.getPenBrushType(panel.activity)));
                        penSizeView.setSize(ViewSettings.getPreferredSize(panel.activity,
                                ViewSettings.getPenBrushType(panel.activity)));
                        // Progress is the size minus 1, the inverse of the +1 in
                        // BrushSeekBarListener: a saved size of 12 puts the thumb at 11. Because
                        // this change does not come from the user, that listener does not save it
                        // again.
                        SeekBar sizeBar = (SeekBar) this.otherView;
                        sizeBar.setProgress(ViewSettings.getPreferredSize(panel.activity,
                                ViewSettings.getPenBrushType(panel.activity)) - 1);
                        // Runs last so it sees the brush type, color and size already written
                        // above.
                        PaintToolPanel.applyBrushToSelection(panel);
                        break;
                    }
                    // Same sequence as the airbrush case, with "brush" as the type.
                    case R.id.brush: {
                        PaintToolPanel panel = (PaintToolPanel) this.extraObj;
                        SharedPreferences.Editor editor = AppPrefs.getPrefs(panel.activity).edit();
                        editor.putString("sp_brushtype", "brush");
                        editor.apply();
                        panel.paintView.setType("brush");
                        FillPaint brushFill = new FillPaint(ViewSettings.getPreferredColor(panel.activity,
                                ViewSettings.getPenBrushType(panel.activity)));
                        panel.paintView.setColor(brushFill);
                        panel.paintView.setSize(ViewSettings.getPreferredSize(panel.activity,
                                ViewSettings.getPenBrushType(panel.activity)));
                        PaintToolPanel.updateBrushIcons(panel.activity, (View) this.listenerObj);
                        PaintToolPanel.updateColorButtons((View) this.listenerObj,
                                ViewSettings.getPreferredColor(panel.activity,
                                        ViewSettings.getPenBrushType(panel.activity)));
                        PenSizeView penSizeView = (PenSizeView) this.callbackTarget;
                        penSizeView.setColor(ViewSettings.getPreferredColor(panel.activity,
                                ViewSettings.getPenBrushType(panel.activity)));
                        penSizeView.setSize(ViewSettings.getPreferredSize(panel.activity,
                                ViewSettings.getPenBrushType(panel.activity)));
                        SeekBar sizeBar = (SeekBar) this.otherView;
                        sizeBar.setProgress(ViewSettings.getPreferredSize(panel.activity,
                                ViewSettings.getPenBrushType(panel.activity)) - 1);
                        PaintToolPanel.applyBrushToSelection(panel);
                        break;
                    }
                    // Closes the size popup and clears both the panel's reference and the main
                    // view's popup, so a later open starts fresh; an open color picker is closed
                    // with it.
                    case R.id.closeoptions: {
                        PaintToolPanel panel = (PaintToolPanel) this.extraObj;
                        panel.sizePopup.dismiss();
                        panel.sizePopup = null;
                        panel.mainPaintView.setPopup(null);
                        // The color popup may be null or already hidden, so it is only dismissed
                        // when both checks pass.
                        if (panel.colorPopup != null && panel.colorPopup.isShowing()) {
                            panel.colorPopup.dismiss();
                            panel.colorPopup = null;
                        }
                        // Returns without touching brush settings or the selected item.
                        return;
                    }
                    // Same sequence as the airbrush case, with "marker" as the type.
                    case R.id.marker: {
                        PaintToolPanel panel = (PaintToolPanel) this.extraObj;
                        SharedPreferences.Editor editor = AppPrefs.getPrefs(panel.activity).edit();
                        editor.putString("sp_brushtype", "marker");
                        editor.apply();
                        panel.paintView.setType("marker");
                        FillPaint brushFill = new FillPaint(ViewSettings.getPreferredColor(panel.activity,
                                ViewSettings.getPenBrushType(panel.activity)));
                        panel.paintView.setColor(brushFill);
                        panel.paintView.setSize(ViewSettings.getPreferredSize(panel.activity,
                                ViewSettings.getPenBrushType(panel.activity)));
                        PaintToolPanel.updateBrushIcons(panel.activity, (View) this.listenerObj);
                        PaintToolPanel.updateColorButtons((View) this.listenerObj,
                                ViewSettings.getPreferredColor(panel.activity,
                                        ViewSettings.getPenBrushType(panel.activity)));
                        PenSizeView penSizeView = (PenSizeView) this.callbackTarget;
                        penSizeView.setColor(ViewSettings.getPreferredColor(panel.activity,
                                ViewSettings.getPenBrushType(panel.activity)));
                        penSizeView.setSize(ViewSettings.getPreferredSize(panel.activity,
                                ViewSettings.getPenBrushType(panel.activity)));
                        SeekBar sizeBar = (SeekBar) this.otherView;
                        sizeBar.setProgress(ViewSettings.getPreferredSize(panel.activity,
                                ViewSettings.getPenBrushType(panel.activity)) - 1);
                        PaintToolPanel.applyBrushToSelection(panel);
                        break;
                    }
                    // Opens a color picker seeded with the current brush type's saved color; the
                    // select and dismiss listeners are each given this listener.
                    case R.id.colorbutton: {
                        PaintToolPanel panel = (PaintToolPanel) this.extraObj;
                        panel.colorPopup = new ColorPickerPopup(
                                panel.mainPaintView,
                                new ColorSelectListener(0, this),
                                ViewSettings.getPreferredColor(panel.activity, ViewSettings.getPenBrushType(panel.activity)));
                        panel.colorPopup.setOnDismissListener(new PopupDismissListener(1, this));
                        return;
                    }
                    default:
                        // Swatch ids are checked in a nested switch, and any other id is ignored.
                        switch (penItemId) {
                            case R.id.color0:
                            case R.id.color1:
                            case R.id.color2:
                            case R.id.color3:
                            case R.id.color4:
                            case R.id.color5:
                            case R.id.color6: {
                                Drawable bgDrawable = v.getBackground();
                                // Only a plain ColorDrawable background carries a color to read;
                                // any other background leaves every setting as it was.
                                if (bgDrawable instanceof ColorDrawable) {
                                    int newColor = ((ColorDrawable) bgDrawable).getColor();
                                    PenSizeView penSizeView = (PenSizeView) this.callbackTarget;
                                    penSizeView.setColor(newColor);
                                    PaintToolPanel panel = (PaintToolPanel) this.extraObj;
                                    panel.paintView.setColor(new FillPaint(newColor));
                                    // Saved under the current brush type, so each brush keeps its
                                    // own last color.
                                    ViewSettings.saveColor(newColor, panel.activity, ViewSettings.getPenBrushType(panel.activity));
                                    PaintToolPanel.updateColorButtons((View) this.listenerObj, newColor);
                                    // The preview is reset from the stored values, which now
                                    // include the color just saved.
                                    penSizeView.setSize(ViewSettings.getPreferredSize(panel.activity, ViewSettings.getPenBrushType(panel.activity)));
                                    penSizeView.setColor(ViewSettings.getPreferredColor(panel.activity, ViewSettings.getPenBrushType(panel.activity)));
                                    PaintToolPanel.applyBrushToSelection(panel);
                                    return;
                                }
                                return;
                            }
                            default:
                                return;
                        }
                }
                break;
            // Closes the dialog first, then passes the entered text to the save listener if one
            // was given.
            case 1:
                ((Dialog) this.callbackTarget).dismiss();
                View.OnClickListener saveListener = (View.OnClickListener) this.listenerObj;
                // With no save listener the dialog simply closes and the text is not passed on.
                if (saveListener != null) {
                    TextView tv = (TextView) this.otherView;
                    // Surrounding whitespace is trimmed, so "  hi " is passed as "hi".
                    String content = (String.valueOf(((EditText) this.extraObj).getText())).trim();
                    // The text travels in the save button's tag, and the listener receives that
                    // button as its view, so the listener can read the text from the tag.
                    tv.setTag(content);
                    saveListener.onClick(tv);
                }
                break;
            // Every kind other than 0 and 1 handles the text options popup.
            default:
                int textItemId = v.getId();
                switch (textItemId) {
                    case R.id.fontaligncenter:
                    case R.id.fontalignleft:
                    case R.id.fontalignright: {
                        PaintToolPanel panel = (PaintToolPanel) this.extraObj;
                        // Center and left map directly, and any other id reaching here means
                        // right.
                        Paint.Align newAlign = textItemId == R.id.fontaligncenter ? Paint.Align.CENTER
                                : textItemId == R.id.fontalignleft ? Paint.Align.LEFT
                                : Paint.Align.RIGHT;
                        ViewSettings.saveTextAlign(panel.activity, newAlign);
                        panel.paintView.setAlign(newAlign);
                        panel.updateAlignIcons((View) this.listenerObj);
                        CanvasItem topItem = panel.selectionController.selectedItem;
                        // A selected text item takes the alignment and is laid out again with its
                        // existing layout before the redraw, so its lines move to the new
                        // alignment.
                        if (topItem != null && topItem instanceof TextItem) {
                            ((TextItem) topItem).align = newAlign;
                            ((TextItem) topItem).relayout(((TextItem) topItem).layout);
                            ((TextItem) topItem).invalidateDoodle();
                            break;
                        }
                        break;
                    }
                    case R.id.stylebold: {
                        PaintToolPanel panel = (PaintToolPanel) this.extraObj;
                        // Toggles from the saved flag, so the stored preference decides the new
                        // state.
                        boolean bold = !ViewSettings.isBoldText(panel.activity);
                        SharedPreferences.Editor editor = AppPrefs.getPrefs(panel.activity).edit();
                        editor.putBoolean("st_text_bold", bold);
                        editor.apply();
                        // Builds the style code with 1 for bold and 2 for italic, added together:
                        // turning bold on with italic already on gives 3, and bold off with italic
                        // off gives 0. These match Typeface's NORMAL, BOLD, ITALIC and BOLD_ITALIC
                        // values.
                        int fontStyle = bold ? (ViewSettings.isItalicText(panel.activity) ? 3 : 1)
                                : (ViewSettings.isItalicText(panel.activity) ? 2 : 0);
                        panel.paintView.setFontStyle(fontStyle);
                        // The spinner's current position is passed so the icon refresh knows which
                        // font family is selected.
                        panel.updateTextStyleIcons(((Spinner) this.callbackTarget).getSelectedItemPosition(), (View) this.listenerObj);
                        CanvasItem topItem = panel.selectionController.selectedItem;
                        if (topItem != null && topItem instanceof TextItem) {
                            ((TextItem) topItem).applyFont(panel.paintView.getFontFamily(), panel.paintView.getFontStyle());
                        }
                        PaintToolPanel.applyTextSettings((View) this.listenerObj);
                        break;
                    }
                    case R.id.styleitalic: {
                        PaintToolPanel panel = (PaintToolPanel) this.extraObj;
                        // Mirrors the bold case: italic is toggled and combined with the saved
                        // bold flag, so italic on with bold off gives 2.
                        boolean italic = !ViewSettings.isItalicText(panel.activity);
                        SharedPreferences.Editor editor = AppPrefs.getPrefs(panel.activity).edit();
                        editor.putBoolean("st_text_italic", italic);
                        editor.apply();
                        int util = italic ? (ViewSettings.isBoldText(panel.activity) ? 3 : 2)
                                : (ViewSettings.isBoldText(panel.activity) ? 1 : 0);
                        panel.paintView.setFontStyle(util);
                        panel.updateTextStyleIcons(((Spinner) this.callbackTarget).getSelectedItemPosition(), (View) this.listenerObj);
                        CanvasItem topItem = panel.selectionController.selectedItem;
                        if (topItem != null && topItem instanceof TextItem) {
                            ((TextItem) topItem).applyFont(panel.paintView.getFontFamily(), panel.paintView.getFontStyle());
                        }
                        PaintToolPanel.applyTextSettings((View) this.listenerObj);
                        break;
                    }
                    // Same teardown as the pen popup's close, but for the font popup.
                    case R.id.closeoptions: {
                        PaintToolPanel panel = (PaintToolPanel) this.extraObj;
                        panel.fontPopup.dismiss();
                        panel.fontPopup = null;
                        panel.mainPaintView.setPopup(null);
                        if (panel.colorPopup != null && panel.colorPopup.isShowing()) {
                            panel.colorPopup.dismiss();
                            panel.colorPopup = null;
                        }
                        break;
                    }
                    case R.id.styleunderlined: {
                        PaintToolPanel panel = (PaintToolPanel) this.extraObj;
                        // Reads the flag straight from preferences with false as the default, so
                        // the first tap turns underline on.
                        boolean underlined = !AppPrefs.getPrefs(panel.activity).getBoolean("st_text_underlined", false);
                        SharedPreferences.Editor editor = AppPrefs.getPrefs(panel.activity).edit();
                        editor.putBoolean("st_text_underlined", underlined);
                        editor.apply();
                        panel.paintView.setUndelined(underlined);
                        panel.updateTextStyleIcons(((Spinner) this.callbackTarget).getSelectedItemPosition(), (View) this.listenerObj);
                        CanvasItem topItem = panel.selectionController.selectedItem;
                        // The font is reapplied before the flag is set, then the item is laid out
                        // again and redrawn so the underline shows.
                        if (topItem != null && topItem instanceof TextItem) {
                            ((TextItem) topItem).applyFont(panel.paintView.getFontFamily(), panel.paintView.getFontStyle());
                            ((TextItem) topItem).underlined = underlined;
                            ((TextItem) topItem).relayout(((TextItem) topItem).layout);
                            ((TextItem) topItem).invalidateDoodle();
                        }
                        PaintToolPanel.applyTextSettings((View) this.listenerObj);
                        break;
                    }
                    // Opens a color picker seeded with the saved text color instead of a brush
                    // color.
                    case R.id.colorbutton: {
                        PaintToolPanel panel = (PaintToolPanel) this.extraObj;
                        panel.colorPopup = new ColorPickerPopup(
                                panel.mainPaintView,
                                new ColorSelectListener(1, this),
                                ViewSettings.getTextColor(panel.activity));
                        panel.colorPopup.setOnDismissListener(new PopupDismissListener(2, this));
                        break;
                    }
                    default:
                        switch (textItemId) {
                            case R.id.color0:
                            case R.id.color1:
                            case R.id.color2:
                            case R.id.color3:
                            case R.id.color4:
                            case R.id.color5:
                            case R.id.color6:
                                // Same swatch handling as the pen popup, but the color is saved as
                                // "st_text_color" and neither the preview nor the brush type is
                                // involved.
                                Drawable bgDrawable = v.getBackground();
                                if (bgDrawable instanceof ColorDrawable) {
                                    int newColor = ((ColorDrawable) bgDrawable).getColor();
                                    PaintToolPanel panel = (PaintToolPanel) this.extraObj;
                                    panel.paintView.setColor(new FillPaint(newColor));
                                    SharedPreferences.Editor editor = AppPrefs.getPrefs(panel.activity).edit();
                                    editor.putInt("st_text_color", newColor);
                                    editor.apply();
                                    PaintToolPanel.updateColorButtons((View) this.listenerObj, newColor);
                                    PaintToolPanel.applyTextSettings((View) this.listenerObj);
                                    CanvasItem topItem = panel.selectionController.selectedItem;
                                    if (topItem != null && topItem instanceof TextItem) {
                                        DoodleItem textItem = (TextItem) topItem;
                                        // The selected item takes the fill the paint view now
                                        // reports; change code 6 then goes down its children
                                        // before the redraw.
                                        textItem.fill = panel.paintView.getColor();
                                        textItem.notifyChildren(6);
                                        textItem.invalidateDoodle();
                                        return;
                                    }
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                }
        }
    }
}
