/*
 * Listens for the end of an animation. Both switch branches only call the adapter's own
 * onAnimationEnd, so the stored variant changes nothing in the code here.
 */
package app.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final int variant;

    public AnimatorEndListener(int variant) {
        this.variant = variant;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.variant) {
            case 0:
                super.onAnimationEnd(animator);
                return;
            default:
                super.onAnimationEnd(animator);
                return;
        }
    }
}
