/*
 * Previews and applies a brightness and contrast change to an image through one 4x5 color matrix.
 * applyProgress turns slider values into a contrast scale and a brightness offset, writes them
 * into colorMatrix, and sets that matrix as a live color filter on the view. render draws the
 * bitmap through the same matrix into a new bitmap and clears the preview filter. getProgress
 * estimates starting slider positions from statistics that CameraLib.brcontcalc fills in.
 * colorMatrix is never created here, so it must be assigned before applyProgress or render runs.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import util.MathUtils;

import com.calroren.cameralib.CameraLib;
import com.calroren.mycamera3.ui.editor.TouchImageView;

public final class BrightnessContrastFilter extends EditTool {

    /**
     * Offset added to each RGB channel in 0–255 units: slider 0 gives -150, 50 gives 0 and 100
     * gives 150.
     */
    public float brightness;
    /**
     * Scale for each RGB channel: slider 0 gives 0, 50 gives 1 and 100 gives 2.
     */
    public float contrast;
    public ColorMatrix colorMatrix;

    public BrightnessContrastFilter(Bitmap source, TouchImageView targetView) {
        super(source, targetView);
    }

    @Override
    public final Bitmap render() {
        Bitmap bitmap = this.bitmap;
        // Drawing into a new bitmap of the same size leaves the source bitmap unchanged.
        Bitmap bmResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmResult);
        Paint paint = new Paint();
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(f);
        Matrix matrix = new Matrix();
        matrix.reset();
        canvas.drawBitmap(bitmap, matrix, paint);
        // The adjustment is now baked into bmResult, so the live preview filter is removed.
        imageView.setColorFilter(null);
        return bmResult;
    }

    @Override
    public final int[] getProgress() {
        final float[] ba = new float[2];
        // Fills ba with two values: ba[0] is read as a contrast estimate and ba[1] as an offset.
        CameraLib.brcontcalc(bitmap, ba);
        int brightness, contrast;
        // Inverts the applyProgress mapping: brightness = ba[1] - (1 - ba[0]) * 127.5, divided by
        // 3, plus 50. For example, ba[0]=1 and ba[1]=127.5 give 50 + 127.5/3 = 92.5, which
        // truncates to 92.
        brightness = (int) (50 + (float) (ba[1] - (127.5-ba[0]*127.5))/3);
        contrast = (int) MathUtils.rescale(ba[0], 1, 50, 50);
        // The int casts truncate first, then both values are clamped to the 0–100 slider range.
        if (brightness > 100) brightness = 100;
        if (brightness < 0) brightness = 0;
        if (contrast > 100) contrast = 100;
        if (contrast < 0) contrast = 0;
        return new int[] {brightness, contrast};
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
        // At brightness 0 and contrast 1 the matrix is the identity, so there is nothing to apply.
        return brightness != 0 || contrast != 1;
    }

    @Override
    public final void applyProgress(int slider, int value) {
        // Slider 0 sets brightness, and any other index sets contrast.
        switch (slider) {
            case 0:
                brightness = (value - 50) * 3;
                break;
            default:
                // Example: value 25 gives 1 + (-25/50) = 0.5.
                contrast = 1 + (value - 50) / 50f;
                break;
        }
        ColorMatrix cm = colorMatrix;
        float brightness = this.brightness;
        float contrast = this.contrast;
        // Keeps mid-gray 127.5 fixed while scaling, then adds brightness. With contrast 2 and
        // brightness 0, dx = -127.5, so 127.5*2 - 127.5 = 127.5.
        float dx = (1 - contrast) * 255 / 2 + brightness;
        // Each RGB row scales its own channel and adds dx, and the alpha row passes alpha through
        // unchanged.
        float[] m = {
                contrast, 0, 0, 0, dx,
                0, contrast, 0, 0, dx,
                0, 0,contrast, 0, dx,
                0, 0, 0, 1, 0};
        // Writes into the shared colorMatrix object that render reads later.
        cm.set(m);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        imageView.setColorFilter(f);
        imageView.invalidate();
        progressOne = progressTwo = -1;
    }

}
