/*
 * Shows or hides the activity's busy view, and animates views in and out with a 200 ms slide and
 * fade.
 */
package com.calroren.mycamera3;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.calroren.mycamera3.R;

/** The busy indicator and the gallery's FAB sub-buttons. */
public final class ViewUtils {
    /** Shows the activity's busy indicator, which also takes the touches, while a task runs. */
    public static void showBusy(Fragment fragment, boolean busy) {
        // Does nothing once the fragment is detached, or when the activity has no busy view.
        if (fragment.getActivity() == null) return;
        View indicator = fragment.getActivity().findViewById(R.id.busy);
        if (indicator != null) indicator.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    /** Slides a sub-button in. */
    public static void slideIn(View view) {
        // The view is made visible first so the slide back to translation 0 and full alpha can be
        // seen. setListener(null) clears any listener left on the view's animator.
        view.setVisibility(View.VISIBLE);
        view.animate().setDuration(200).translationY(0).alpha(1f).setListener(null);
    }

    /** Slides a sub-button out, then hides it. */
    public static void slideOut(View view) {
        // The view drops by its own height while fading, and goes GONE only when the slide ends,
        // so it then takes neither touches nor layout space.
        view.animate().setDuration(200).translationY(view.getHeight()).alpha(0f)
                .withEndAction(() -> view.setVisibility(View.GONE));
    }
}
