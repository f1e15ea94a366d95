/*
 * Draws a translucent white frame, and optionally a rule-of-thirds grid, around the largest
 * centred rectangle of the given aspect ratio that fits the canvas. The ratio is fixed at
 * construction, while a change to showGrid takes effect on the next draw.
 */
package app.camera.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** for the set aspect ratio shows overlay*/
public final class AspectRatioOverlayDrawable extends Drawable {
    public final int aspectWidth;
    public final int aspectHeight;
    public boolean showGrid;

    public AspectRatioOverlayDrawable(int ratioWidth, int ratioHeight) {
        aspectWidth = ratioWidth;
        aspectHeight = ratioHeight;
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {

    }

    @Override
    public final void setColorFilter(ColorFilter cf) {

    }

    @Override
    public final void draw(Canvas canvas) {
        // get canvas size
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        // get ratio canvas size
        int pictureHeight = canvasHeight;
        int pictureWidth = canvasWidth;

        int offsetTop, offsetLeft; // the off set for picture size on canvas
        // Cross-multiplying compares the two ratios without division. If the canvas is relatively
        // taller, full width is kept and height shrinks; otherwise height is kept and width
        // shrinks. Example: 4:3 on 1080x1920 gives 3240 < 7680, so height = 3*1080/4 = 810 and
        // offsetTop = (1920-810)/2 = 555.
        if (aspectHeight * canvasWidth < aspectWidth * canvasHeight) {
            pictureHeight = aspectHeight * canvasWidth / aspectWidth;
            offsetTop = (canvas.getHeight() - pictureHeight) / 2;
            offsetLeft = 0;
        } else {
            pictureWidth = aspectWidth * canvasHeight / aspectHeight;
            offsetLeft = (canvas.getWidth() - pictureWidth) / 2;
            offsetTop = 0;
        }
        Rect rect = new Rect(offsetLeft, offsetTop, offsetLeft + pictureWidth, offsetTop + pictureHeight);
        // Border thickness is one twelfth of the shorter side; for the 1080x810 picture above,
        // 810/12 = 67 in integer division.
        int wh = Math.min(pictureWidth, pictureHeight) / 12;
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(Color.argb(64, 255, 255, 255));
        // Top and bottom bands span the full width, and side bands fill only the height between
        // them, so no area is painted twice.
        paint.setStyle(Paint.Style.FILL);
        //draw some transparent overlay around
        //top
        canvas.drawRect(rect.left, rect.top, rect.right, rect.top + wh, paint);
        //left
        canvas.drawRect(rect.left, rect.top + wh, rect.left + wh, rect.top + pictureHeight - wh, paint);
        //right
        canvas.drawRect(rect.left + pictureWidth - wh, rect.top + wh, rect.left + pictureWidth, rect.top + pictureHeight - wh, paint);
        //bottom
        canvas.drawRect(rect.left, rect.top + pictureHeight - wh, rect.left + pictureWidth, rect.top + pictureHeight, paint);

        if (showGrid){
            paint.setStrokeWidth(4);
            paint.setColor(Color.argb(255, 128, 128, 128));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

            // Lines at one and two thirds of each side split the picture into a 3x3 grid.
            canvas.drawLine(rect.left, rect.top + pictureHeight / 3, rect.left + pictureWidth, rect.top + pictureHeight / 3, paint);
            canvas.drawLine(rect.left, rect.top + pictureHeight * 2 / 3, rect.left + pictureWidth, rect.top + pictureHeight * 2 / 3, paint);

            canvas.drawLine(rect.left + pictureWidth / 3, rect.top, rect.left + pictureWidth / 3, rect.top + pictureHeight, paint);
            canvas.drawLine(rect.left + pictureWidth * 2 / 3, rect.top, rect.left + pictureWidth * 2 / 3, rect.top + pictureHeight, paint);
        }
    }
}
