/*
 * Computes the pixel size of a straightened four-corner crop from the corners' edge lengths at the
 * picture's scale.
 */
package geometry;

import android.graphics.Point;

/** Size of the upright picture that a four-cornered crop is straightened into. */
public final class PerspectiveMath {
    /**
     * Writes into size the width (mean of the top and bottom edges) and height (mean of the left
     * and right edges) in pixels of the quad whose corners, top-left first and clockwise, are in
     * 0..10000 of a w x h picture. A ratio above 0 (height / width) sets the height from the width.
     */
    public static void computeOutputSize(int w, int h, Point[] corners, int[] size, float ratio) {
        double top = edge(w, h, corners[0], corners[1]), right = edge(w, h, corners[1], corners[2]);
        double bottom = edge(w, h, corners[2], corners[3]), left = edge(w, h, corners[3], corners[0]);
        // Worked: w=2000, h=1000 and the full-frame corners give edges of 2000, 1000, 2000 and
        // 1000, so the size is 2000 x 1000; a ratio of 1.5 makes the height 3000.
        size[0] = (int) Math.round((top + bottom) / 2);
        size[1] = ratio > 0 ? Math.round(size[0] * ratio) : (int) Math.round((left + right) / 2);
    }

    private static double edge(int w, int h, Point a, Point b) {
        // Corner units are scaled by w or h over 10000 before hypot.
        return Math.hypot((b.x - a.x) * (double) w / 10000, (b.y - a.y) * (double) h / 10000);
    }
}
