/*
 * Draws the word Abc in the chosen family, style, colour and underline, sized to the view; its
 * public fields are read on every draw.
 */
package com.calroren.superpainter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/** A sample of the text popup's font, colour and style. */
public class FontView extends View {
    public int color;
    public String fontFamily = "sans-serif";
    public boolean underlined;
    public int style;

    public FontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // style is a Typeface style such as bold or italic, combined here with the family name.
        paint.setTypeface(Typeface.create(fontFamily, style));
        paint.setUnderlineText(underlined);
        // The text is 60% of the height, with its baseline at 70% and its start a tenth of the
        // width from the left.
        paint.setTextSize(getHeight() * 0.6f);
        canvas.drawText("Abc", getWidth() / 10f, getHeight() * 0.7f, paint);
    }
}
