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

/**
 * Click handler shared by the pen options panel (kind 0), the text editor dialog (kind 1) and the
 * text options panel (kind 2). The four fields hold different types for each kind, and each branch
 * casts them as its constructor stored them.
 */
public final class ToolOptionClickListener implements View.OnClickListener {
    public final Object listenerObj;
    public final Object extraObj;
    public final int kind;
    public final KeyEvent.Callback callbackTarget;
    public final Object otherView;

    /**
     * Pen panel: extraObj is the panel, callbackTarget the size preview, listenerObj the view
     * passed to the icon and color-button updates, and otherView the size seek bar.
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
     * Text panel: callbackTarget is the font spinner, whose selected position is passed to the
     * style icon updates.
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
     * Editor dialog: the dialog, an optional listener to notify on save, the view handed to that
     * listener, and the text field to read.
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
            case 0:
                int iId = v.getId();
                switch (iId) {
                    // Airbrush, brush and marker run the same steps with a different type string.
                    case R.id.airbrush: {
                        PaintToolPanel ptp1 = (PaintToolPanel) this.extraObj;
                        SharedPreferences.Editor e1 = AppPrefs.getPrefs(ptp1.activity).edit();
                        // Written first because apply() updates the in-memory preferences at once,
                        // so later reads of sp_brushtype in this handler see the new value.
                        e1.putString("sp_brushtype", "airbrush");
                        e1.apply();
                        // Color and size are loaded from the settings of the current brush type,
                        // so switching tools restores that tool's own values instead of carrying
                        // over the previous tool's.
                        ptp1.paintView.setType("airbrush");
                        FillPaint brushFill1 = new FillPaint(ViewSettings.getPreferredColor(ptp1.activity,
                                ViewSettings.getPenBrushType(ptp1.activity)));
                        ptp1.paintView.setColor(brushFill1);
                        ptp1.paintView.setSize(ViewSettings.getPreferredSize(ptp1.activity,
                                ViewSettings.getPenBrushType(ptp1.activity)));
                        PaintToolPanel.updateBrushIcons(ptp1.activity, (View) this.listenerObj);
                        PaintToolPanel.updateColorButtons((View) this.listenerObj,
                                ViewSettings.getPreferredColor(ptp1.activity,
                                        ViewSettings.getPenBrushType(ptp1.activity)));
                        PenSizeView penSizeView = (PenSizeView) this.callbackTarget;
                        penSizeView.setColor(ViewSettings.getPreferredColor(ptp1.activity,
                                ViewSettings.getPenBrushType(ptp1.activity)));
                        penSizeView.setSize(ViewSettings.getPreferredSize(ptp1.activity,
                                ViewSettings.getPenBrushType(ptp1.activity)));
                        // This setProgress is not from the user, so BrushSeekBarListener ignores
                        // it and does not write the size back.
                        SeekBar sb1 = (SeekBar) this.otherView;
                        sb1.setProgress(ViewSettings.getPreferredSize(ptp1.activity,
                                ViewSettings.getPenBrushType(ptp1.activity)) - 1);
                        PaintToolPanel.applyBrushToSelection(ptp1);
                        break;
                    }
                    case R.id.brush: {
                        PaintToolPanel ptp2 = (PaintToolPanel) this.extraObj;
                        SharedPreferences.Editor e2 = AppPrefs.getPrefs(ptp2.activity).edit();
                        e2.putString("sp_brushtype", "brush");
                        e2.apply();
                        ptp2.paintView.setType("brush");
                        FillPaint brushFill2 = new FillPaint(ViewSettings.getPreferredColor(ptp2.activity,
                                ViewSettings.getPenBrushType(ptp2.activity)));
                        ptp2.paintView.setColor(brushFill2);
                        ptp2.paintView.setSize(ViewSettings.getPreferredSize(ptp2.activity,
                                ViewSettings.getPenBrushType(ptp2.activity)));
                        PaintToolPanel.updateBrushIcons(ptp2.activity, (View) this.listenerObj);
                        PaintToolPanel.updateColorButtons((View) this.listenerObj,
                                ViewSettings.getPreferredColor(ptp2.activity,
                                        ViewSettings.getPenBrushType(ptp2.activity)));
                        PenSizeView penSizeView2 = (PenSizeView) this.callbackTarget;
                        penSizeView2.setColor(ViewSettings.getPreferredColor(ptp2.activity,
                                ViewSettings.getPenBrushType(ptp2.activity)));
                        penSizeView2.setSize(ViewSettings.getPreferredSize(ptp2.activity,
                                ViewSettings.getPenBrushType(ptp2.activity)));
                        SeekBar sb2 = (SeekBar) this.otherView;
                        sb2.setProgress(ViewSettings.getPreferredSize(ptp2.activity,
                                ViewSettings.getPenBrushType(ptp2.activity)) - 1);
                        PaintToolPanel.applyBrushToSelection(ptp2);
                        break;
                    }
                    // Closing the options also closes an open color picker and clears the
                    // selection listener.
                    case R.id.closeoptions: {
                        PaintToolPanel ptp3 = (PaintToolPanel) this.extraObj;
                        ptp3.sizePopup.dismiss();
                        ptp3.sizePopup = null;
                        ptp3.mainPaintView.setPopup(null);
                        // The color picker may never have been opened. One that exists but is
                        // hidden keeps its reference.
                        if (ptp3.colorPopup != null && ptp3.colorPopup.isShowing()) {
                            ptp3.colorPopup.dismiss();
                            ptp3.colorPopup = null;
                        }
                        return;
                    }
                    case R.id.marker: {
                        PaintToolPanel ptp10 = (PaintToolPanel) this.extraObj;
                        SharedPreferences.Editor e10 = AppPrefs.getPrefs(ptp10.activity).edit();
                        e10.putString("sp_brushtype", "marker");
                        e10.apply();
                        ptp10.paintView.setType("marker");
                        FillPaint brushFill3 = new FillPaint(ViewSettings.getPreferredColor(ptp10.activity,
                                ViewSettings.getPenBrushType(ptp10.activity)));
                        ptp10.paintView.setColor(brushFill3);
                        ptp10.paintView.setSize(ViewSettings.getPreferredSize(ptp10.activity,
                                ViewSettings.getPenBrushType(ptp10.activity)));
                        PaintToolPanel.updateBrushIcons(ptp10.activity, (View) this.listenerObj);
                        PaintToolPanel.updateColorButtons((View) this.listenerObj,
                                ViewSettings.getPreferredColor(ptp10.activity,
                                        ViewSettings.getPenBrushType(ptp10.activity)));
                        PenSizeView penSizeView3 = (PenSizeView) this.callbackTarget;
                        penSizeView3.setColor(ViewSettings.getPreferredColor(ptp10.activity,
                                ViewSettings.getPenBrushType(ptp10.activity)));
                        penSizeView3.setSize(ViewSettings.getPreferredSize(ptp10.activity,
                                ViewSettings.getPenBrushType(ptp10.activity)));
                        SeekBar sb3 = (SeekBar) this.otherView;
                        sb3.setProgress(ViewSettings.getPreferredSize(ptp10.activity,
                                ViewSettings.getPenBrushType(ptp10.activity)) - 1);
                        PaintToolPanel.applyBrushToSelection(ptp10);
                        break;
                    }
                    case R.id.colorbutton: {
                        PaintToolPanel ptp4 = (PaintToolPanel) this.extraObj;
                        // The pen panel passes 0 to ColorSelectListener and 1 to
                        // PopupDismissListener; the text panel passes 1 and 2.
                        ptp4.colorPopup = new ColorPickerPopup(
                                ptp4.mainPaintView,
                                new ColorSelectListener(0, this),
                                ViewSettings.getPreferredColor(ptp4.activity, ViewSettings.getPenBrushType(ptp4.activity)));
                        ptp4.colorPopup.setOnDismissListener(new PopupDismissListener(1, this));
                        return;
                    }
                    default:
                        switch (iId) {
                            case R.id.color0:
                            case R.id.color1:
                            case R.id.color2:
                            case R.id.color3:
                            case R.id.color4:
                            case R.id.color5:
                            case R.id.color6: {
                                // The swatch color comes from the button's background. Any other
                                // drawable type makes the click do nothing.
                                Drawable bgDrawable = v.getBackground();
                                if (bgDrawable instanceof ColorDrawable) {
                                    int newColor = ((ColorDrawable) bgDrawable).getColor();
                                    PenSizeView pv3 = (PenSizeView) this.callbackTarget;
                                    pv3.setColor(newColor);
                                    PaintToolPanel ptp5 = (PaintToolPanel) this.extraObj;
                                    ptp5.paintView.setColor(new FillPaint(newColor));
                                    // The color is stored under the current brush type, so each
                                    // brush keeps its own color.
                                    ViewSettings.saveColor(newColor, ptp5.activity, ViewSettings.getPenBrushType(ptp5.activity));
                                    PaintToolPanel.updateColorButtons((View) this.listenerObj, newColor);
                                    // The preview is then reloaded from the stored size and color
                                    // of the current brush type.
                                    pv3.setSize(ViewSettings.getPreferredSize(ptp5.activity, ViewSettings.getPenBrushType(ptp5.activity)));
                                    pv3.setColor(ViewSettings.getPreferredColor(ptp5.activity, ViewSettings.getPenBrushType(ptp5.activity)));
                                    PaintToolPanel.applyBrushToSelection(ptp5);
                                    return;
                                }
                                return;
                            }
                            default:
                                return;
                        }
                }
                break;
            // Dialog save closes the dialog even when no listener is set.
            case 1:
                ((Dialog) this.callbackTarget).dismiss();
                View.OnClickListener tl1 = (View.OnClickListener) this.listenerObj;
                if (tl1 != null) {
                    TextView tv = (TextView) this.otherView;
                    // The trimmed text reaches the listener as the tag of the save view. For
                    // example, "  hi " arrives as "hi", and an empty field gives an empty string.
                    String content = (String.valueOf(((EditText) this.extraObj).getText())).trim();
                    tv.setTag(content);
                    tl1.onClick(tv);
                }
                break;
            // Text options panel: kind 2 and any other value.
            default:
                int i2Id = v.getId();
                switch (i2Id) {
                    case R.id.fontaligncenter:
                    case R.id.fontalignleft:
                    case R.id.fontalignright: {
                        PaintToolPanel ptp = (PaintToolPanel) this.extraObj;
                        // Center and left are matched explicitly, so any other of the three ids
                        // means right.
                        Paint.Align newAlign = i2Id == R.id.fontaligncenter ? Paint.Align.CENTER
                                : i2Id == R.id.fontalignleft ? Paint.Align.LEFT
                                : Paint.Align.RIGHT;
                        ViewSettings.saveTextAlign(ptp.activity, newAlign);
                        ptp.paintView.setAlign(newAlign);
                        ptp.updateAlignIcons((View) this.listenerObj);
                        // A selected text item takes the new alignment, then is laid out again and
                        // redrawn.
                        CanvasItem topItem = ptp.selectionController.selectedItem;
                        if (topItem != null && topItem instanceof TextItem) {
                            ((TextItem) topItem).align = newAlign;
                            ((TextItem) topItem).relayout(((TextItem) topItem).layout);
                            ((TextItem) topItem).invalidateDoodle();
                            break;
                        }
                        break;
                    }
                    case R.id.stylebold: {
                        PaintToolPanel ptp8 = (PaintToolPanel) this.extraObj;
                        // The toggle is based on the stored flag, not on the icon state.
                        boolean bold = !ViewSettings.isBoldText(ptp8.activity);
                        SharedPreferences.Editor e8 = AppPrefs.getPrefs(ptp8.activity).edit();
                        e8.putBoolean("st_text_bold", bold);
                        e8.apply();
                        // Style follows the Typeface constants: 0 normal, 1 bold, 2 italic, 3 bold
                        // italic. With italic already on, turning bold on gives 3.
                        int i8 = bold ? (ViewSettings.isItalicText(ptp8.activity) ? 3 : 1)
                                : (ViewSettings.isItalicText(ptp8.activity) ? 2 : 0);
                        ptp8.paintView.setFontStyle(i8);
                        ptp8.updateTextStyleIcons(((Spinner) this.callbackTarget).getSelectedItemPosition(), (View) this.listenerObj);
                        CanvasItem topItem = ptp8.selectionController.selectedItem;
                        // A selected text item takes the new style with the current family.
                        if (topItem != null && topItem instanceof TextItem) {
                            ((TextItem) topItem).applyFont(ptp8.paintView.getFontFamily(), ptp8.paintView.getFontStyle());
                        }
                        PaintToolPanel.applyTextSettings((View) this.listenerObj);
                        break;
                    }
                    case R.id.styleitalic: {
                        PaintToolPanel ptp6 = (PaintToolPanel) this.extraObj;
                        boolean italic = !ViewSettings.isItalicText(ptp6.activity);
                        SharedPreferences.Editor e6 = AppPrefs.getPrefs(ptp6.activity).edit();
                        e6.putBoolean("st_text_italic", italic);
                        e6.apply();
                        // Same encoding as for bold: turning italic on while bold is on gives 3,
                        // and turning it off gives 1.
                        int util = italic ? (ViewSettings.isBoldText(ptp6.activity) ? 3 : 2)
                                : (ViewSettings.isBoldText(ptp6.activity) ? 1 : 0);
                        ptp6.paintView.setFontStyle(util);
                        ptp6.updateTextStyleIcons(((Spinner) this.callbackTarget).getSelectedItemPosition(), (View) this.listenerObj);
                        CanvasItem topItem = ptp6.selectionController.selectedItem;
                        if (topItem != null && topItem instanceof TextItem) {
                            ((TextItem) topItem).applyFont(ptp6.paintView.getFontFamily(), ptp6.paintView.getFontStyle());
                        }
                        PaintToolPanel.applyTextSettings((View) this.listenerObj);
                        break;
                    }
                    // Same close steps as the pen panel, except that the font popup is closed.
                    case R.id.closeoptions: {
                        PaintToolPanel ptp = (PaintToolPanel) this.extraObj;
                        ptp.fontPopup.dismiss();
                        ptp.fontPopup = null;
                        ptp.mainPaintView.setPopup(null);
                        if (ptp.colorPopup != null && ptp.colorPopup.isShowing()) {
                            ptp.colorPopup.dismiss();
                            ptp.colorPopup = null;
                        }
                        break;
                    }
                    case R.id.styleunderlined: {
                        PaintToolPanel ptp7 = (PaintToolPanel) this.extraObj;
                        // Read straight from preferences, defaulting to false when never set.
                        boolean underlined = !AppPrefs.getPrefs(ptp7.activity).getBoolean("st_text_underlined", false);
                        SharedPreferences.Editor e7 = AppPrefs.getPrefs(ptp7.activity).edit();
                        e7.putBoolean("st_text_underlined", underlined);
                        e7.apply();
                        ptp7.paintView.setUndelined(underlined);
                        ptp7.updateTextStyleIcons(((Spinner) this.callbackTarget).getSelectedItemPosition(), (View) this.listenerObj);
                        CanvasItem topItem = ptp7.selectionController.selectedItem;
                        if (topItem != null && topItem instanceof TextItem) {
                            ((TextItem) topItem).applyFont(ptp7.paintView.getFontFamily(), ptp7.paintView.getFontStyle());
                            ((TextItem) topItem).underlined = underlined;
                            ((TextItem) topItem).relayout(((TextItem) topItem).layout);
                            ((TextItem) topItem).invalidateDoodle();
                        }
                        PaintToolPanel.applyTextSettings((View) this.listenerObj);
                        break;
                    }
                    case R.id.colorbutton: {
                        PaintToolPanel ptp5 = (PaintToolPanel) this.extraObj;
                        ptp5.colorPopup = new ColorPickerPopup(
                                ptp5.mainPaintView,
                                new ColorSelectListener(1, this),
                                ViewSettings.getTextColor(ptp5.activity));
                        ptp5.colorPopup.setOnDismissListener(new PopupDismissListener(2, this));
                        break;
                    }
                    default:
                        switch (i2Id) {
                            case R.id.color0:
                            case R.id.color1:
                            case R.id.color2:
                            case R.id.color3:
                            case R.id.color4:
                            case R.id.color5:
                            case R.id.color6:
                                Drawable bgDrawable2 = v.getBackground();
                                if (bgDrawable2 instanceof ColorDrawable) {
                                    int newColor2 = ((ColorDrawable) bgDrawable2).getColor();
                                    PaintToolPanel ptp9 = (PaintToolPanel) this.extraObj;
                                    ptp9.paintView.setColor(new FillPaint(newColor2));
                                    SharedPreferences.Editor e9 = AppPrefs.getPrefs(ptp9.activity).edit();
                                    // Text color is one shared value, unlike pen colors, which are
                                    // kept per brush type.
                                    e9.putInt("st_text_color", newColor2);
                                    e9.apply();
                                    PaintToolPanel.updateColorButtons((View) this.listenerObj, newColor2);
                                    PaintToolPanel.applyTextSettings((View) this.listenerObj);
                                    CanvasItem topItem = ptp9.selectionController.selectedItem;
                                    if (topItem != null && topItem instanceof TextItem) {
                                        DoodleItem textItem = (TextItem) topItem;
                                        // The selected item takes the fill just set on the paint,
                                        // and code 6 is passed to its children before redrawing.
                                        textItem.fill = ptp9.paintView.getColor();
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
