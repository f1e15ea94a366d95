/*
 * Holds a block of text on the painter's canvas with its font settings and keeps its layout box
 * current. Every font change goes through relayout, which measures the lines with the same Paint
 * that newPaint builds for drawContent; invalidateDoodle then asks for a redraw. Parceling writes
 * the text fields after CanvasItem's own, and the parcel constructor reads them back in that order
 * before laying out again.
 */
package com.calroren.superpainter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

/** A text on the canvas: its position is where its first line starts, on the baseline. */
public final class TextItem extends CanvasItem {
    public String text;
    public Paint.Align align;
    public boolean underlined;
    public String fontFamily;
    public int fontStyle;
    public float fontSize;

    public static final Parcelable.Creator<TextItem> CREATOR = new Parcelable.Creator<TextItem>() {
        @Override
        public TextItem createFromParcel(Parcel in) {
            return new TextItem(in);
        }

        @Override
        public TextItem[] newArray(int n) {
            return new TextItem[n];
        }
    };

    /** A text in the view's current font, or in the font of model when it is given. */
    public TextItem(DoodlePaint view, String text, float x, float y, TextItem model) {
        // relayout comes last because newPaint reads every font field set above.
        this.text = text;
        penType = PenType.TEXT;
        position.set(x, y);
        if (model == null) {
            align = view.getAlign();
            underlined = view.isUnderlined();
            fontFamily = view.getFontFamily();
            fontStyle = view.getFontStyle();
            fontSize = view.getSize();
            fill = view.getColor().copy();
        } else {
            align = model.align;
            underlined = model.underlined;
            fontFamily = model.fontFamily;
            fontStyle = model.fontStyle;
            fontSize = model.fontSize;
            fill = ((FillPaint) model.fill).copy();
        }
        relayout(layout);
    }

    TextItem(Parcel in) {
        super(in);
        text = in.readString();
        // Read in the same order writeToParcel writes; align comes back by ordinal and underlined
        // from 0 or 1.
        align = Paint.Align.values()[in.readInt()];
        underlined = in.readInt() != 0;
        fontFamily = in.readString();
        fontStyle = in.readInt();
        fontSize = in.readFloat();
        // newPaint casts fill to FillPaint, so the superclass read must have left one there.
        relayout(layout);
    }

    public Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(fontFamily, fontStyle));
        paint.setTextSize(fontSize);
        paint.setTextAlign(align);
        paint.setUnderlineText(underlined);
        ((FillPaint) fill).applyToPaint(this, paint);
        return paint;
    }

    public void applyFont(String family, int style) {
        fontFamily = family;
        fontStyle = style;
        relayout(layout);
        invalidateDoodle();
    }

    public void setFontSize(float size) {
        fontSize = size;
        relayout(layout);
        invalidateDoodle();
    }

    public void changeFontSize(float size) {
        setFontSize(size);
    }

    /**
     * Only the color changes, so the layout box is not recomputed.
     */
    public void changeColor(int color) {
        fill = new FillPaint(color);
        invalidateDoodle();
    }

    @Override
    public void drawContent(Canvas canvas) {
        Paint paint = newPaint();
        float lineHeight = paint.getFontSpacing();
        // split drops trailing empty strings, so "a\n\n" draws one line; lines go down by the font
        // spacing from baseline 0.
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 0, i * lineHeight, paint);
    }

    @Override
    public void relayout(Rect layout) {
        Paint paint = newPaint();
        String[] lines = text.split("\n");
        float width = 0;
        for (String line : lines) width = Math.max(width, paint.measureText(line));
        // LEFT puts the text to the right of 0, RIGHT to its left, and CENTER across it.
        float left = align == Paint.Align.LEFT ? 0 : align == Paint.Align.CENTER ? -width / 2 : -width;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The box is measured from the first line's baseline at 0, the origin drawContent draws
        // from: two lines with the widest at 100 and CENTER give left -50 and right 50, and with
        // ascent -20, descent 5 and spacing 28 the box runs from -20 to 33.
        layout.set((int) Math.floor(left), (int) Math.floor(metrics.ascent), (int) Math.ceil(left + width),
                (int) Math.ceil(metrics.descent + (lines.length - 1) * paint.getFontSpacing()));
    }

    @Override
    public DoodleItem getStyle() {
        // A null view does no harm here because model is this, so only the model branch runs.
        TextItem copy = copyInto(new TextItem(null, text, position.x, position.y, this));
        // Laid out again after copyInto, so the copy's box follows its fields as they stand after
        // that call.
        copy.relayout(copy.layout);
        return copy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(text);
        dest.writeInt(align.ordinal());
        dest.writeInt(underlined ? 1 : 0);
        dest.writeString(fontFamily);
        dest.writeInt(fontStyle);
        dest.writeFloat(fontSize);
    }
}
