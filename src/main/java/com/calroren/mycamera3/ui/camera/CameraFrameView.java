/*
 * Draws a translucent white frame around the camera view and, while showGrid is true, a
 * rule-of-thirds grid over it.
 */
package com.calroren.mycamera3.ui.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

public class CameraFrameView extends android.view.View {
	public CameraFrameView(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public void onDraw(android.graphics.Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();

		int parts = 12;
		// Border thickness is a twelfth of the shorter side; on a 1080x1920 view w = 90, and the
		// four rectangles cover the top and bottom bands and the side columns between them without
		// overlapping.
		int w = Math.min(width, height) / parts;

		Paint p = new Paint();
		p.setStrokeWidth(2.0f);
		p.setColor(Color.argb(64, 255, 255, 255));
		p.setStyle(Paint.Style.FILL);
		
		canvas.drawRect(0.0f, 0.0f, (float)width, (float)w, p);
		canvas.drawRect(0.0f, (float)w, (float)w, (float)(height - w), p);
		canvas.drawRect((float)(width - w), (float)w, (float)width, (float)(height - w), p);
		canvas.drawRect(0.0f, (float)(height - w), (float)width, (float)height, p);
		
		
		if(showGrid){
			p.setStrokeWidth(4.0f);
			p.setColor(Color.argb(255, 128, 128, 128));
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
			canvas.drawLine(0, height/3, width, height/3, p);
			canvas.drawLine(0, height*2/3, width, height*2/3, p);
			canvas.drawLine(width/3, 0, width/3, height, p);
			canvas.drawLine(width*2/3, 0, width*2/3, height, p);
		}
	}
	
	public boolean showGrid = true;
	
	/**
	 * Calls invalidate so onDraw repaints with or without the grid.
	 */
	public void setShowGrid(boolean show){
		showGrid = show;
		invalidate();
	}
}
