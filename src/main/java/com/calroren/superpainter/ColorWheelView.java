/*
 * Draws a colour picker: a hue ring, a centre disk showing the pick, and a horizontal shade bar
 * below that runs from black through the current hue to white. onTouchEvent maps a drag on the
 * wheel area to a hue, or a drag in the bar area to a shade. It then reports the centre colour to
 * the ColorSelectListener and redraws. onDraw rebuilds the bar gradient from currentPaint, and a
 * later bar drag reads shadeColors, so the two share that array.
 */
package com.calroren.superpainter;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

public final class ColorWheelView extends View
{
    /**
     * These static layout values are shared by every instance, and each constructor overwrites
     * them with density-scaled values; for example, density 2 gives centerX 220 and radius 200.
     */
    public static int centerX = 110;
    public static int radius = 100;
    public static int ringWidth = 32;
    public static int centerY = 100;
    public static int sliderHeight = 70;
    public static int sliderOffset = 50;

    public final ColorCallback callback;
    public final Paint huePaint;
    public final Paint barPaint;
    public final Paint centerPaint;
    public final Paint halfPaint;
    public final Paint currentPaint;
    public final int[] hueColors;
    public int[] shadeColors;
    public boolean touchStartedInRing;
    public boolean touchStartedBelowCenter;
    public boolean inRing;

    public ColorWheelView(Context context, ColorSelectListener colorCallback, int initialColor) {
        super(context);

        // The context must be a ContextWrapper, such as an Activity, or this cast throws
        // ClassCastException.
        final float density = ((ContextWrapper) context).getBaseContext().getResources().getDisplayMetrics().density;
        centerX = (int)(110 * density);
        radius = (int)(100 * density);
        ringWidth = (int)(32 * density);
        centerY = radius;
        sliderHeight = (int)(70 * density);
        sliderOffset = (int)(50 * density);

        callback = colorCallback;

        // The first and last stops match, so the sweep gradient closes the ring without a seam.
        hueColors = new int[]{0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};

        SweepGradient sweepGradient = new SweepGradient(0, 0, hueColors, null);

        huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        huePaint.setShader(sweepGradient);
        huePaint.setStyle(Paint.Style.STROKE);
        huePaint.setStrokeWidth(ringWidth);

        // Pure black or white gives only two stops, since that colour is already an end of the
        // bar.
        if (initialColor != 0xFF000000 && initialColor != 0xFFFFFFFF) {
            shadeColors = new int[]{0xFF000000, initialColor, 0xFFFFFFFF};
        } else {
            shadeColors = new int[]{0xFF000000, 0xFFFFFFFF};
        }

        LinearGradient linearGradient = new LinearGradient(
                0,
                0,
                centerX * 2,
                0,
                shadeColors,
                null, Shader.TileMode.CLAMP);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setShader(linearGradient);
        barPaint.setStrokeWidth(ringWidth);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(initialColor);
        centerPaint.setStrokeWidth(6);

        halfPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        halfPaint.setColor(initialColor);
        halfPaint.setStrokeWidth(6);

        currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPaint.setColor(initialColor);
        currentPaint.setStrokeWidth(6);

    }

    /**
     * Clamps position to the array's ends, scales it by (length - 1) and blends each ARGB channel
     * linearly between neighbouring stops. Example with 7 stops and position 0.75: 6 * 0.75 = 4.5,
     * so the index is 4, the fraction is 0.5, and each channel lands halfway between stops 4 and
     * 5.
     */
    public static int interpolateColor(int[] colorArray, float position) {
        if (position <= 0.0F) {
            return colorArray[0];
        } else if (position >= 1.0F) {
            return colorArray[colorArray.length - 1];
        } else {
            float invertedPosition = (float)(colorArray.length - 1) * position;
            int index = (int)invertedPosition;
            float fraction = invertedPosition - (float)index;
            int firstColor = colorArray[index];
            int secondColor = colorArray[index + 1];

            int startAlpha = Color.alpha(firstColor);
            int endAlpha = Color.alpha(secondColor);
            int blendedAlpha = startAlpha + Math.round(fraction * (float)(endAlpha - startAlpha));

            int startRed = Color.red(firstColor);
            int endRed = Color.red(secondColor);
            int blendedRed = startRed + Math.round(fraction * (float)(endRed - startRed));

            int startGreen = Color.green(firstColor);
            int endGreen = Color.green(secondColor);
            int blendedGreen = startGreen + Math.round(fraction * (float)(endGreen - startGreen));

            int startBlue = Color.blue(firstColor);
            int endBlue = Color.blue(secondColor);
            int blendedBlue = startBlue + Math.round(fraction * (float)(endBlue - startBlue));

            return Color.argb(blendedAlpha, blendedRed, blendedGreen, blendedBlue);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The width spans the full wheel (2 * centerX), and the height is the wheel diameter plus
        // the slider band.
        setMeasuredDimension(centerX * 2, radius * 2 + sliderHeight);
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        // The ring radius is pulled in by half the stroke width, so the stroke's outer edge just
        // reaches centerY from the centre.
        float half_radius = (float)centerY - huePaint.getStrokeWidth() * 0.5F;
        canvas.translate((float)centerX, (float)centerY);
        RectF ellipseRect = new RectF(-half_radius, -half_radius, half_radius, half_radius);
        canvas.drawOval(ellipseRect, huePaint);

        // The centre disk has radius ringWidth; its left half (a sweep from 90 to 270 degrees) is
        // painted over with halfPaint, while the right half shows centerPaint.
        canvas.drawCircle(0.0F, 0.0F, (float) ringWidth, centerPaint);

        int half_ended = ringWidth;
        RectF halfRect = new RectF(-half_ended, -half_ended, half_ended, half_ended);
        canvas.drawArc(halfRect, 90.0F, 180.0F, true, halfPaint);

        // The bar is rebuilt on every draw from currentPaint, so it follows the most recently
        // picked hue.
        int rgbColor_cur = currentPaint.getColor();
        if (rgbColor_cur != 0xFF000000 && rgbColor_cur != 0xFFFFFFFF)
            shadeColors = new int[]{0xFF000000, rgbColor_cur, 0xFFFFFFFF};
        else
            shadeColors = new int[]{0xFF000000, 0xFFFFFFFF};
        LinearGradient linearGradient = new LinearGradient(
                0,
                0,
                centerX * 2,
                0,
                shadeColors,
                null, Shader.TileMode.CLAMP);
        barPaint.setShader(linearGradient);

        // Only x is shifted back; y is still offset by centerY, so the bar sits sliderOffset below
        // the ring's inner stroke radius.
        canvas.translate((float)(-centerX), 0.0F);
        float accentY = half_radius + (float)sliderOffset;
        canvas.drawLine(0.0F, accentY, (float)(centerX * 2), accentY, barPaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent)
    {
        float currentX = motionEvent.getX() - (float)centerX;
        float currentY = motionEvent.getY() - (float)centerY;

        // withinRing is true inside the centre disk (distance up to ringWidth), not on the hue
        // ring.
        boolean withinRing = (double) ringWidth >= Math.sqrt((double) (currentX * currentX + currentY * currentY));
        // currentY is already offset by centerY, so this is true only when the raw y exceeds 2 *
        // centerY, that is, in the bar area below the wheel.
        boolean belowCenterY = (float)centerY < currentY;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartedInRing = withinRing;
                touchStartedBelowCenter = belowCenterY;
                // A press outside the centre disk falls through into ACTION_MOVE, so the first
                // contact already picks a colour.
                if (withinRing) {
                    inRing = true;
                    invalidate();
                    return true;
                }
            case MotionEvent.ACTION_MOVE:
                // A gesture that began in the centre disk only tracks crossings of the disk edge
                // and redraws; it reports no colour.
                if (touchStartedInRing) {
                    if (inRing == withinRing) return true;
                    inRing = withinRing;
                }
                else {
                    if (!touchStartedBelowCenter) {
                        // Angle over 2π, wrapped into [0, 1): a touch straight above the centre
                        // gives atan2 = -π/2, which is -0.25 and becomes 0.75.
                        float hue = (float)Math.atan2(currentY, currentX) / 6.283185F;
                        if (hue < 0.0F) hue += 1.0F;

                        int hueColor = interpolateColor(this.hueColors, hue);
                        centerPaint.setColor(hueColor);
                        currentPaint.setColor(hueColor);
                    }
                    else {
                        // The raw x is clamped to [0, 2 * centerX] and divided by the bar width;
                        // with centerX 110, a raw x of 55 gives 0.25.
                        float pos = ((Math.min(centerX * 2, currentX + (float)centerX)));
                        pos = Math.max(0.0F, pos);
                        float position = (float) ((pos) / (float)(centerX * 2));
                        int interpolatedColor = interpolateColor(shadeColors, position);
                        centerPaint.setColor(interpolatedColor);
                    }
                    // The callback must be a ColorSelectListener, or this cast throws.
                    ColorSelectListener cl = (ColorSelectListener) callback;
                    int chosenColor = centerPaint.getColor();
                    cl.onColorSelected(chosenColor);
                }
                invalidate();
                return true;
            // Lifting the finger ends a centre-disk gesture, so the next press is classified
            // afresh.
            case MotionEvent.ACTION_UP:
                if (touchStartedInRing) {
                    touchStartedInRing = false;
                    invalidate();
                    return true;
                }
                return true;
        }
        return true;
    }
}
