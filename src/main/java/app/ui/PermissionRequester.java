/*
 * Checks a set of permissions for a gallery fragment and then does one of three things: it
 * requests the missing ones, it shows a Snackbar whose action asks again, or, when nothing is
 * missing, it starts the pick or camera activity at once. All of this runs in the constructor.
 * launchActivity is the step that runs once permissions are in place, and its mode chooses between
 * the system document picker and CameraActivityX.
 */
package app.ui;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.calroren.mycamerax.CameraActivityX;

import app.gallery.GalleryFragment;

import permission.PermissionRequest;

import java.util.ArrayList;

public final class PermissionRequester extends PermissionRequest {
   public final int mode;

   public PermissionRequester(GalleryFragment host, String[] permissions, int requestCode, View anchorView, int messageRes, int mode) {
      Fragment fragment = host;
      this.mode = mode;
      boolean runtimePermissions;
      if(Build.VERSION.SDK_INT >= 23) {
         runtimePermissions = true;
      } else {
         runtimePermissions = false;
      }
      Activity activity = (Object)host instanceof Activity ? (Activity)(Object)host : null;
      if(!(host instanceof Fragment)) {
         fragment = null;
      }
      // Checks and requests use the fragment's requireActivity() activity whenever there is a fragment.
      Activity requestActivity = fragment != null ? fragment.requireActivity() : activity;
      this.requestCode = requestCode;
      // Below API 23 nothing is checked, and the activity is launched straight away when there is
      // a fragment.
      if(!runtimePermissions) {
         if(fragment == null) {
            return;
         }
      } else {
         ArrayList missing = new ArrayList<>();
         // A permission is collected only when checkSelfPermission reports it as not granted,
         // which is any result other than 0.
         for(int i = 0; i < permissions.length; i++) {
            int sdkInt = Build.VERSION.SDK_INT;
            // storage permissions are not requested from API 33 on
            if((sdkInt < 33 || permissions[i] != "android.permission.WRITE_EXTERNAL_STORAGE") && ((sdkInt < 33
                  || permissions[i] != "android.permission.READ_EXTERNAL_STORAGE") && ContextCompat.checkSelfPermission(requestActivity, permissions[i]) != 0)) {
               missing.add(permissions[i]);
            }
         }
         if(missing.size() != 0) {
            String[] pending = new String[missing.size()];
            // One permission that wants a rationale is enough to send the whole batch down the
            // Snackbar path.
            boolean showRationale = false;
            for(int i = 0; i < missing.size(); i++) {
               String permission = (String)missing.get(i);
               pending[i] = permission;
               // POST_NOTIFICATIONS counts toward the rationale only from API 33 on.
               if((Build.VERSION.SDK_INT >= 33 || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission))
                     && (Build.VERSION.SDK_INT >= 23 && ActivityCompat.shouldShowRequestPermissionRationale(requestActivity, permission))) {
                  showRationale = true;
               }
            }
            if(!showRationale) {
               // Requests go through the fragment when there is one, so the fragment's own result
               // callback receives them; otherwise they go through the activity.
               if(fragment != null && runtimePermissions) {
                  fragment.requestPermissions(pending, this.requestCode);
                  return;
               }
               ActivityCompat.requestPermissions(requestActivity, pending, this.requestCode);
               return;
            }
            // Explain the request in a bar whose action asks again.
            RetryPermissionClickListener retryListener = new RetryPermissionClickListener(this, fragment, runtimePermissions, requestActivity, pending);
            Snackbar.make(anchorView, messageRes, Snackbar.LENGTH_INDEFINITE)
                  .setAction(android.R.string.ok, retryListener).show();
            return;
         }
         // Reaching here means nothing is missing; without a fragment there is nothing to launch
         // from.
         if(fragment == null) {
            return;
         }
      }
      launchActivity(fragment);
   }

   @Override
   public final void launchActivity(Fragment fragment) {
      switch(this.mode) {
      case 0:
         Intent pickIntent = new Intent();
         pickIntent.setType("image/*");
         pickIntent.setAction("android.intent.action.OPEN_DOCUMENT");
         pickIntent.setFlags(64);
         // Only one image can be picked, and the result comes back with request code 1240, which
         // differs from the camera's 1246.
         pickIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
         fragment.startActivityForResult(pickIntent, 1240);
         return;
      default:
         Intent cameraIntent = new Intent(fragment.requireContext(), CameraActivityX.class);
         // The camera activity gets its output location in the OUTPUT_PATH extra, computed from
         // the host activity.
         String outputPath = com.calroren.mycamera3.FileUtils.cameraPath(fragment.requireActivity());
         cameraIntent.putExtra("OUTPUT_PATH", outputPath);
         fragment.startActivityForResult(cameraIntent, 1246);
         return;
      }
   }
}
