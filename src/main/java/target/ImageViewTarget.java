package target;

import android.widget.ImageView;

/**
 * A {@link ViewTarget} for an {@link android.widget.ImageView}.
 */
public final class ImageViewTarget extends ViewTarget {

    /**
     * Stored as given; this class neither checks nor reads it.
     */
    public final int sizeMode;

    public ImageViewTarget(ImageView view, int sizeMode) {
        super(view);

        this.sizeMode = sizeMode;
    }
}
