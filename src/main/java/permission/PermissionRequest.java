/*
 * Base for permission requests: once they are granted, onPermissionsGranted simply calls the
 * subclass's launchActivity with the same fragment.
 */
package permission;

import androidx.fragment.app.Fragment;

/** A request for permissions that starts its activity once they are granted. */
public abstract class PermissionRequest {
    public int requestCode;

    public abstract void launchActivity(Fragment fragment);

    public void onPermissionsGranted(Fragment fragment) {
        launchActivity(fragment);
    }
}
