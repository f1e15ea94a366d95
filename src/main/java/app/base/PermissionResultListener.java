/*
 * Receives permission results; PermissionRequester's pre-23 path requires activities to implement
 * it.
 */
package app.base;

public interface PermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
