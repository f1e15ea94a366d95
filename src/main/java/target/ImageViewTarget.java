/*
 * Glide view target that puts a finished load into its ImageView, showing it as a bitmap or a
 * drawable depending on a mode fixed at construction. The transition argument is ignored.
 */
package target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * A {@link ViewTarget} for an {@link android.widget.ImageView}.
 */
public final class ImageViewTarget extends ViewTarget {

    /**
     * Only 0 is tested, so any other value casts the resource to Drawable. The loaded type must
     * match the mode or the cast throws.
     */
    public final int sizeMode;

    public ImageViewTarget(ImageView view, int sizeMode) {
        super(view);

        this.sizeMode = sizeMode;
    }

    /** Shows the loaded bitmap (size mode 0) or drawable (1). */
    @Override
    public void onResourceReady(Object resource, Transition transition) {
        if (sizeMode == 0) {
            ((ImageView) view).setImageBitmap((Bitmap) resource);
        } else {
            ((ImageView) view).setImageDrawable((Drawable) resource);
        }
    }
}
