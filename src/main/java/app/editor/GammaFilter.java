/*
 * Gamma-corrects an image by recomputing its pixels instead of using a view filter. original holds
 * the unmodified pixels, and bitmap is the working copy that the view shows. applyProgress starts
 * a GammaTask that writes the corrected original into bitmap in the background. reset redraws
 * original over bitmap, and render copies the working bitmap and then restores it. original must
 * be set before any of these run.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.calroren.cameralib.CameraLib;
import com.calroren.mycamera3.ui.editor.TouchImageView;

public final class GammaFilter extends EditTool {

    public Bitmap original;
    public float gamma;

    public GammaFilter(Bitmap bitmap, TouchImageView imageView) {
        super(bitmap, imageView);
    }

    @Override
    public final Bitmap render() {
        // The copy must come first, because reset overwrites bitmap with original.
        Bitmap result = bitmap.copy(bitmap.getConfig(), true);
        reset();
        return result;
    }

    @Override
    public final int[] getProgress() {
        final float dval = 1;
        float pval = 30;
        float dgamma = CameraLib.gammacalc(original) - 1;
        // Inverse of the mapping in applyProgress: a measured gamma of 1.2 gives 30 + 50*0.2 = 40.
        pval += 50 * dgamma / dval;
        if (pval < 0) pval = 0;
        if (pval > 100) pval = 100;
        // Adding 0.5 before the cast rounds to the nearest step. The second slider is reported at
        // its center.
        return new int[] {(int) (pval+0.5f), 50};
    }

    @Override
    public final void reset() {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(original, 0, 0, null);
    }

    @Override
    public final int[] getDefaultProgress() {
        return new int[] {30, 50};
    }

    @Override
    public final boolean canApply() {
        return gamma != 1;
    }

    @Override
    public final void applyProgress(int slider, int value) {
        // only the first slider is shown for gamma
        if (slider != 0) return;
        // Slider 30 gives gamma 1, 80 gives 2.0, and 0 gives 0.4.
        float gamma = 1 + (value-30) / 50f;
        GammaTask task = new GammaTask();
        task.source = original;
        task.target = bitmap;
        task.view = imageView;
        task.gamma = gamma;
        // Stored for canApply right away, even though the pixels update later when the task
        // finishes.
        this.gamma = gamma;
        task.execute();
        progressOne = progressTwo = -1;
    }

}
