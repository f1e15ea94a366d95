/*
 * Previews and applies saturation and hue changes through a color matrix set as a filter on the
 * view. applyProgress stores the moved slider's value and then rebuilds the whole matrix from both
 * stored values. render draws through that matrix into a new bitmap and clears the preview filter.
 * getProgress returns center positions without reading the image. colorMatrix must be assigned
 * before applyProgress or render.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import com.calroren.mycamera3.ui.editor.TouchImageView;

public final class SaturationFilter extends EditTool {

    /**
     * Slider 0 gives 0 (grayscale), 50 gives 1 (unchanged) and 100 gives 2.
     */
    public float saturation;
    /**
     * Hue rotation in degrees, from -180 at slider 0 to 180 at slider 100.
     */
    public float hue;
    public ColorMatrix colorMatrix;

    public SaturationFilter(Bitmap bitmap, TouchImageView imageView) {
        super(bitmap, imageView);
    }

    @Override
    public final Bitmap render() {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        imageView.setColorFilter(null);
        return result;
    }

    @Override
    public final int[] getProgress() {
        return new int[] {50, 50};
    }

    @Override
    public final void reset() {
        imageView.setColorFilter(null);
    }

    @Override
    public final int[] getDefaultProgress() {
        return new int[] {50, 50};
    }

    @Override
    public final boolean canApply() {
        // At hue 0 and saturation 1 the matrix is the identity.
        return hue != 0 || saturation != 1;
    }

    /**
     * Example: clip(200, -180, 180) returns 180.
     */
    private static float clip(float f, float min, float max) {
        return Math.min(max, Math.max(min, f));
    }

    @Override
    public final void applyProgress(int slider, int value) {
        // Only the hue assignment is in the else branch. The braced block below runs for both
        // sliders.
        if (slider == 0) {
            saturation = value/50f;
        } else
            hue = 180 * (value-50) / 50f;
        {
            ColorMatrix cm = colorMatrix;
            float saturation = this.saturation;
            float hue = this.hue;
            // Starting from the identity on each call keeps earlier rotations from compounding.
            cm.reset();
            cm.setSaturation(saturation);
            float mvalue = hue;
            // Slider values already stay within ±180, so clipping only matters for other callers.
            // Example: 90 degrees becomes π/2 radians.
            mvalue = clip(mvalue, -180, 180);
            mvalue = mvalue / 180 * (float) Math.PI;

            // At zero the rotation would be the identity, so the saturation matrix is left as it
            // is.
            if (mvalue != 0) {
                // hue rotation around the luminance axis
                float cosVal = (float) Math.cos(mvalue);
                float sinVal = (float) Math.sin(mvalue);
                // Luminance weights for R, G and B. At angle 0 (cos 1, sin 0) the first entry
                // becomes lumR + (1 - lumR) = 1, and the matrix reduces to the identity.
                float lumR = 0.213f;
                float lumG = 0.715f;
                float lumB = 0.072f;
                float[] mat = new float[] {
                        lumR + cosVal * (1 - lumR) + sinVal * (-lumR),lumG + cosVal * (-lumG) + sinVal * (-lumG),lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                        lumR + cosVal * (-lumR) + sinVal * (0.143f),
                        lumG + cosVal * (1 - lumG) + sinVal * (0.140f),
                        lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
                        lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)),lumG + cosVal * (-lumG) + sinVal * (lumG),lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                        0f, 0f, 0f, 1f, 0f,
                        0f, 0f, 0f, 0f, 1f };

                ColorMatrix mmat = new ColorMatrix(mat);
                // postConcat applies the saturation first and then the hue rotation.
                cm.postConcat(mmat);

            }

        }
        // colorMatrix is the same object as cm, so it already holds the combined matrix.
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(colorMatrix);
        imageView.setColorFilter(f);
        imageView.invalidate();
        progressOne = progressTwo = -1;
    }

}
