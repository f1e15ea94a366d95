/*
 * Handles clicks on the gallery screen's buttons, with the constructor's kind choosing the action.
 * Kind 0 flips the fragment's selectionActive flag, rotates the clicked view and slides the two
 * photo-source buttons in or out. Kind 1 and every other kind clear that flag and store a new
 * PermissionRequester in a static field of PaintUtilsKt. Kind 1 asks for camera plus storage
 * permissions, and other kinds ask for storage only. The next kind-0 click reads selectionActive
 * to decide which way to toggle.
 */
package app.gallery;

import android.Manifest;
import android.view.View;

import com.calroren.mycamera3.R;
import com.calroren.superpainter.PaintUtilsKt;

import app.ui.PermissionRequester;

public final class ActionButtonListener implements View.OnClickListener {

    private final GalleryFragment fragment;
    /**
     * 0 selects the toggle branch, 1 the camera-and-storage request, and any other value the
     * storage-only request.
     */
    private final int kind;

    public ActionButtonListener(GalleryFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                // Rotate the add button between its (+) and (X) states
                boolean expand = !fragment.selectionActive;

                // The target angle is 135 when expanding and 0 when collapsing. Because the flag
                // flips on the same click, two clicks bring the view back to 0.
                v.animate().setDuration(200).setListener(new AnimatorEndListener(0))
                        .rotation(expand ? 135 : 0);

                fragment.selectionActive = expand;
                if (expand) {
                    com.calroren.mycamera3.ViewUtils.slideIn(fragment.getView().findViewById(R.id.show_gallery_photo));
                    com.calroren.mycamera3.ViewUtils.slideIn(fragment.getView().findViewById(R.id.show_take_photo));
                } else {
                    com.calroren.mycamera3.ViewUtils.slideOut(fragment.getView().findViewById(R.id.show_gallery_photo));
                    com.calroren.mycamera3.ViewUtils.slideOut(fragment.getView().findViewById(R.id.show_take_photo));
                }
                break;
            }
            case 1: {
                // Clearing the flag means the next kind-0 click treats the buttons as collapsed
                // and expands them.
                fragment.selectionActive = false;

                View layout = fragment.getView();
                // The requester is kept in the static PaintUtilsKt.sPermissionRequester. Camera requests
                // use code 1, and storage-only requests use code 2.
                PaintUtilsKt.sPermissionRequester = new PermissionRequester(fragment,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        1, layout,
                        R.string.camera_permission_granted, 1);
                break;
            }
            default: {
                fragment.selectionActive = false;

                View layout = fragment.getView();
                // Any kind other than 0 and 1 lands here and asks only for the two storage
                // permissions.
                PaintUtilsKt.sPermissionRequester = new PermissionRequester(fragment,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        2, layout,
                        R.string.storage_permission_granted, 0);
                break;
            }
        }
    }

}
