package app.ui;

import activitycompat.ActivityApi23;
import activitycompat.ActivityPermissions;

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

import com.google.android.material.snackbar.SnackbarContentLayout;
import com.calroren.mycamerax.CameraActivityX;

import contextcompat.ContextPermissions;

import app.gallery.GalleryFragment;

import permission.PermissionRequest;

import snackbar.ActionClickListener;
import snackbar.ManagerCallback;
import snackbar.MessageBar;
import snackbar.SnackbarManager;
import snackbar.SnackbarRecord;

import java.util.ArrayList;

/**
 * Mode 0 opens the image picker; any other mode opens the camera. Both run only once the
 * permissions are held.
 */
public final class PermissionRequester extends PermissionRequest {
   public final int mode;

   public PermissionRequester(GalleryFragment host, String[] permissions, int requestCode, View anchorView, int messageRes, int mode) {
      Fragment fragment = host;
      this.mode = mode;
      boolean runtimePermissions;
      // Below API 23 no check is made; the action launches directly when a fragment exists.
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
      if(!runtimePermissions) {
         if(fragment == null) {
            return;
         }
      } else {
         ArrayList missing = new ArrayList<>();
         // A permission counts as missing when checkSelfPermission does not return 0,
         // PERMISSION_GRANTED.
         for(int i = 0; i < permissions.length; i++) {
            int sdkInt = Build.VERSION.SDK_INT;
            // storage permissions are not requested from API 33 on
            if((sdkInt < 33 || permissions[i] != "android.permission.WRITE_EXTERNAL_STORAGE") && ((sdkInt < 33
                  || permissions[i] != "android.permission.READ_EXTERNAL_STORAGE") && ContextPermissions.checkSelfPermission(requestActivity, permissions[i]) != 0)) {
               missing.add(permissions[i]);
            }
         }
         // With nothing missing, control falls through to launchActivity.
         if(missing.size() != 0) {
            String[] pending = new String[missing.size()];
            boolean showRationale = false;
            for(int i = 0; i < missing.size(); i++) {
               String permission = (String)missing.get(i);
               pending[i] = permission;
               // POST_NOTIFICATIONS counts toward the rationale only when c_2.E() is true.
               if((com.bumptech.glide.c_2.E() || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission))
                     && (Build.VERSION.SDK_INT >= 23 && ActivityApi23.shouldShowRequestPermissionRationale(requestActivity, permission))) {
                  showRationale = true;
               }
            }
            // Without a rationale the system dialog is shown. The result arrives in the host's
            // permission callback, not here.
            if(!showRationale) {
               if(fragment != null && runtimePermissions) {
                  fragment.requestPermissions(pending, this.requestCode);
                  return;
               }
               ActivityPermissions.requestPermissions(requestActivity, pending, this.requestCode);
               return;
            }
            // Explain the request in a bar whose action asks again.
            RetryPermissionClickListener retryListener = new RetryPermissionClickListener(this, fragment, runtimePermissions, requestActivity, pending);
            CharSequence text = anchorView.getResources().getText(messageRes);
            View current = anchorView;
            ViewGroup group = null;
            // Walks up from anchorView and stops at a CoordinatorLayout or the content
            // FrameLayout. Otherwise it keeps the highest FrameLayout it met.
            while(true) {
               if(current instanceof CoordinatorLayout) {
                  group = (ViewGroup)current;
                  break;
               }
               if(current instanceof FrameLayout) {
                  if(current.getId() == android.R.id.content) {
                     group = (ViewGroup)current;
                     break;
                  }
                  group = (ViewGroup)current;
               }
               ViewParent parent = current.getParent();
               if(parent instanceof View) {
                  current = (View)parent;
               } else {
                  current = null;
               }
               if(current == null) {
                  break;
               }
            }
            // Without a parent the constructor throws, and no request is made.
            if(group == null) {
               throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
            }
            Context context = group.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            TypedArray array = context.obtainStyledAttributes(MessageBar.STYLE_ATTRS);
            int buttonStyle = array.getResourceId(0, -1);
            int textStyle = array.getResourceId(1, -1);
            array.recycle();
            // The alternate layout is used only when both style attributes resolve.
            SnackbarContentLayout layout = (SnackbarContentLayout)inflater.inflate(buttonStyle != -1
                  && textStyle != -1 ? 2131492963 : 2131492904, group, false);
            MessageBar bar = new MessageBar(context, group, layout, layout);
            ((SnackbarContentLayout)bar.view.getChildAt(0)).getMessageView().setText(text);
            int timeout = -2;
            // -2 keeps the bar up until it is dismissed. With this value the timeout block below
            // is skipped, so timeout stays -2.
            bar.duration = -2;
            CharSequence actionText = context.getText(android.R.string.ok);
            Button actionView = ((SnackbarContentLayout)bar.view.getChildAt(0)).getActionView();
            // The action uses the platform OK text; with empty text the action button is hidden.
            if(!TextUtils.isEmpty(actionText)) {
               bar.hasAction = true;
               actionView.setVisibility(0);
               actionView.setText(actionText);
               actionView.setOnClickListener(new ActionClickListener(bar, retryListener));
            } else {
               actionView.setVisibility(8);
               actionView.setOnClickListener(null);
               bar.hasAction = false;
            }
            SnackbarManager snackbarManager = SnackbarManager.getInstance();
            int duration = bar.duration;
            if(duration != -2) {
               int sdkInt = Build.VERSION.SDK_INT;
               AccessibilityManager accessibilityManager = bar.accessibilityManager;
               if(sdkInt >= 29) {
                  timeout = accessibilityManager.getRecommendedTimeoutMillis(duration, (bar.hasAction ? 4 : 0) | 3);
               } else if(!bar.hasAction || !accessibilityManager.isTouchExplorationEnabled()) {
                  timeout = duration;
               }
            }
            ManagerCallback callback = bar.managerCallback;
            Object lock = snackbarManager.lock;
            // Under the manager's lock, a bar that is already current only has its timeout reset.
            // Otherwise it is queued as next, reusing a matching record, and shown at once unless
            // the current bar is being cancelled.
            synchronized(lock) {
               if(snackbarManager.isCurrentSnackbarLocked(callback)) {
                  SnackbarRecord current = snackbarManager.currentSnackbar;
                  current.duration = timeout;
                  snackbarManager.handler.removeCallbacksAndMessages(current);
                  snackbarManager.scheduleTimeoutLocked(snackbarManager.currentSnackbar);
               } else {
                  SnackbarRecord next = snackbarManager.nextSnackbar;
                  if(next != null && callback != null && next.callback.get() == callback) {
                     snackbarManager.nextSnackbar.duration = timeout;
                  } else {
                     snackbarManager.nextSnackbar = new SnackbarRecord(timeout, callback);
                  }
                  SnackbarRecord current = snackbarManager.currentSnackbar;
                  if(current == null || !snackbarManager.cancelSnackbarLocked(current, 4)) {
                     snackbarManager.currentSnackbar = null;
                     snackbarManager.showNextSnackbarLocked();
                  }
               }
               // Showing the bar ends the call; launchActivity is not called on this path.
               return;
            }
         }
         if(fragment == null) {
            return;
         }
      }
      launchActivity(fragment);
   }

   /**
    * Request codes 1240 and 1246 must match what the host's onActivityResult expects.
    */
   public final void launchActivity(Fragment fragment) {
      switch(this.mode) {
      case 0:
         Intent pickIntent = new Intent();
         pickIntent.setType("image/*");
         pickIntent.setAction("android.intent.action.OPEN_DOCUMENT");
         pickIntent.setFlags(64);
         // Limits the picker to a single image.
         pickIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
         fragment.startActivityForResult(pickIntent, 1240);
         return;
      default:
         Intent cameraIntent = new Intent(fragment.requireContext(), CameraActivityX.class);
         String outputPath = com.bumptech.glide.c_2.W(fragment.requireActivity());
         cameraIntent.putExtra("OUTPUT_PATH", outputPath);
         fragment.startActivityForResult(cameraIntent, 1246);
         return;
      }
   }
}
