/*
 * Snackbar action that repeats a permission request with the saved permissions and the requester's
 * request code. It goes through the fragment only when one was given and shouldUseFragment is
 * true, the same choice PermissionRequester makes on its first request. Otherwise it uses
 * ActivityCompat with the stored activity, which must then be non-null.
 */
package app.ui;

import androidx.core.app.ActivityCompat;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import permission.PermissionRequest;

public final class RetryPermissionClickListener implements View.OnClickListener {
   public final PermissionRequest requester;
   public final Fragment fragment;
   public final boolean shouldUseFragment;
   public final Activity activity;
   public final String[] permissions;

   public RetryPermissionClickListener(PermissionRequest requester, Fragment fragment, boolean shouldUseFragment, Activity activity, String[] permissions) {
      this.requester = requester;
      this.fragment = fragment;
      this.shouldUseFragment = shouldUseFragment;
      this.activity = activity;
      this.permissions = permissions;
   }

   @Override
   public final void onClick(View view) {
      PermissionRequest request = this.requester;
      String[] requested = this.permissions;
      Fragment host = this.fragment;
      if(host != null && this.shouldUseFragment) {
         host.requestPermissions(requested, request.requestCode);
      } else {
         ActivityCompat.requestPermissions(this.activity, requested, request.requestCode);
      }

   }
}
