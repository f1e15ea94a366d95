/*
 * Checks a permission request and drops POST_NOTIFICATIONS on builds where
 * BuildCompat.isAtLeastT() is false. On API 23 and up it then hands the request to
 * PermissionCompat. On older APIs it posts a PermissionRunnable to the main looper with the
 * filtered array, but only for activities that implement PermissionResultListener.
 */
package app.base;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.executor.MainExecutor;
import app.permission.PermissionRunnable;
import app.util.MathUtils;

import java.util.Arrays;
import java.util.HashSet;

public abstract class PermissionRequester extends MainExecutor {

    public static final int NO_REQUEST_CODE = 0;

    /**
     * Rejects null or empty entries. Drops POST_NOTIFICATIONS when BuildCompat.isAtLeastT() is false, and requests
     * nothing if every entry was dropped.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        String[] skip;
        HashSet<Integer> skipped = new HashSet<>();
        // Throws on the first null or empty entry, before anything is requested; otherwise it
        // records the indexes to drop. Example: ["CAMERA", "POST_NOTIFICATIONS"] before T gives
        // skipped = {1}.
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.isEmpty(permissions[i]))
                throw new IllegalArgumentException(MathUtils.concat(new StringBuilder("Permission request for permissions "), Arrays.toString(permissions), " must not contain null or empty values"));
            if (!androidx.core.os.BuildCompat.isAtLeastT() && TextUtils.equals(permissions[i], "android.permission.POST_NOTIFICATIONS"))
                skipped.add(i);
        }
        int n = skipped.size();
        if (n > 0) {
            // The array is sized to the survivors: with the example above, 2 - 1 = 1 slot.
            skip = new String[permissions.length - n];
        } else {
            skip = permissions;
        }
        if (n > 0) { // Copy over the permissions that are not skipped
            if (n == permissions.length) return;
            // j is the next free slot in skip; it ends at permissions.length - n, so the array is
            // filled exactly in the original order.
            int j = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (!skipped.contains(i))
                {
                    skip[j] = permissions[i];
                    j++;
                }
            }
        }
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionCompat.requestPermissions(activity, permissions, requestCode);
        }
        else if (activity instanceof PermissionResultListener)
        {
            // The post runs after this method returns; an older activity that is not a
            // PermissionResultListener gets no request at all.
            new Handler(Looper.getMainLooper()).post(new PermissionRunnable(activity, skip, requestCode));
        }
    }
}
