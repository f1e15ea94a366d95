/*
 * Holds the state of one crop-corner animation and has no logic of its own: the fragment, the
 * target coordinates, the corner arrays and a step counter that starts at 0.
 */
package anim;

import android.graphics.Point;

import androidx.fragment.app.Fragment;

/** One animation of the crop corners, from startCorners to targetCoords, stepped by TouchAnimator. */
public final class CornerAnimation {
    public final Fragment fragment;
    /** x,y pairs in 0..10000 */
    public final int[] targetCoords;
    public final Point[] startCorners;
    /**
     * The arrays are kept as passed, not copied, so writes into currentCorners reach the caller's
     * own array.
     */
    public final Point[] currentCorners;
    public int step;

    public CornerAnimation(Fragment fragment, int[] targetCoords, Point[] startCorners, Point[] currentCorners) {
        this.fragment = fragment;
        this.targetCoords = targetCoords;
        this.startCorners = startCorners;
        this.currentCorners = currentCorners;
    }
}
