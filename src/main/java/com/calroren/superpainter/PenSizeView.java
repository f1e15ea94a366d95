/*
 * Previews a pen stroke. It fills the view light grey and draws a horizontal line across the
 * middle in the current colour and stroke width. The line is inset by a tenth of the width at each
 * end. Each setter calls invalidate(), so the preview redraws after a change.
 */
package com.calroren.superpainter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

class PenSizeView extends View {
	public int size = 8;
	public int color = Color.BLUE;

	public final void setColor(int pencolor) {
		color = pencolor;
		invalidate();
	}

	public final void setSize(int pensize) {
		size = pensize;
		invalidate();
	}

	public PenSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawColor(Color.LTGRAY);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(size);
		// Integer division: a width of 200 gives borders of 20, so the line runs from x=20 to
		// x=180.
		int borders = getWidth() / 10;
		canvas.drawLine(borders, getHeight() / 2, (getWidth() - borders),
				(getHeight() / 2), paint);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
