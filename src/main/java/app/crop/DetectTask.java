/*
 * Background task whose mode picks one of two jobs. Mode 0 finds a quadrilateral in a
 * CropFragment's bitmap and animates the crop corners to it. Mode 1 inpaints an InpaintFragment's
 * picture using a mask. The two jobs use the fields differently: in mode 1, result holds the
 * fragment and target holds the mask, while in mode 0 target is the fragment and result receives
 * eight corner coordinates. onPreExecute shows the busy indicator, doInBackground calls CameraLib,
 * and onPostExecute hides the indicator and applies the outcome on the UI thread.
 */
package app.crop;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageButton;

import com.calroren.mycamera3.ViewUtils;
import com.calroren.cameralib.CameraLib;
import com.calroren.mycamera3.R;

import app.inpaint.InpaintFragment;

import prefs.AppPrefs;

public final class DetectTask extends AsyncTask {
   public final int mode;
   public final Object target;
   public final Bitmap bitmap;

   public Object result;

   public DetectTask(CropFragment target, Bitmap bitmap) {
      super();
      this.mode = 0;
      this.target = target;
      this.bitmap = bitmap;
   }

   public DetectTask(InpaintFragment target, Bitmap picture, Bitmap mask) {
      super();
      this.mode = 1;
      this.result = target;
      this.bitmap = picture;
      this.target = mask;
   }

   @Override
   public final Object doInBackground(Object[] params) {
      switch (this.mode) {
         case 0: {
            // Receives the sorted corners as x,y pairs in top-left, top-right, bottom-right,
            // bottom-left order, the order CropFragment uses.
            this.result = new int[8];
            int[] area = new int[8];
            // selectAreaOld fills area with four unordered x,y points and reports whether it
            // succeeded. On false, the corners stay at zero and nothing is applied.
            if (CameraLib.selectAreaOld(this.bitmap, area, 10000)) {
               int[] corners = (int[])this.result;
               // indices of the detected points already assigned to a corner
               int[] taken = new int[4];
               int bottomRightBest = Integer.MAX_VALUE;
               int topLeftBest = Integer.MAX_VALUE;

               // top left: smallest x + y
               for (int i = 0; i < 4; ++i) {
                  int x = area[i * 2];
                  int y = area[i * 2 + 1];
                  // The strict < keeps the first point when two sums are equal.
                  if (y + x < topLeftBest) {
                     corners[0] = x;
                     corners[1] = y;
                     topLeftBest = x + y;
                     taken[0] = i;
                  }
               }

               // top right: smallest y - x
               int topRightBest = Integer.MAX_VALUE;
               for (int i = 0; i < 4; ++i) {
                  int x = area[i * 2];
                  int y = area[i * 2 + 1];
                  // 1 - x + y orders points the same way as y - x, and the point already taken as
                  // top-left is skipped. Example with points (100,200), (9000,300), (8800,9500),
                  // (200,9000): top-left is index 0 with sum 300, top-right is index 1 with y - x
                  // = -8700, bottom-right is index 2 with the largest remaining sum of 18300, and
                  // bottom-left is index 3.
                  if (1 - x + y < topRightBest && i != taken[0]) {
                     corners[2] = x;
                     corners[3] = y;
                     topRightBest = 1 - x + y;
                     taken[1] = i;
                  }
               }

               // bottom right: largest x + y
               for (int i = 0; i < 4; ++i) {
                  int x = area[i * 2];
                  int y = area[i * 2 + 1];
                  // 2 - x - y is smallest where x + y is largest, and only the two points not yet
                  // taken are considered.
                  if (2 - x - y < bottomRightBest && i != taken[0] && i != taken[1]) {
                     corners[4] = x;
                     corners[5] = y;
                     bottomRightBest = 2 - x - y;
                     taken[2] = i;
                  }
               }

               // bottom left: the remaining point
               for (int i = 0; i < 4; ++i) {
                  // The three earlier picks are distinct, so exactly one index is left, and it
                  // becomes bottom-left.
                  if (i != taken[0] && i != taken[1] && i != taken[2]) {
                     corners[6] = area[i * 2];
                     corners[7] = area[i * 2 + 1];
                     taken[3] = i;
                  }
               }

               return true;
            } else {
               return false;
            }
         }
         default:
            // Inpaints the picture with the mask and passes along the inpaint_precize preference,
            // which is false when unset. Afterwards this.bitmap itself is used as the result.
            CameraLib.inpaint(this.bitmap, (Bitmap)this.target, AppPrefs.getPrefs(((InpaintFragment)this.result).requireContext()).getBoolean("inpaint_precize", false));
            return null;
      }
   }

   @Override
   public final void onPostExecute(Object value) {
      switch (this.mode) {
         case 0:
            // In mode 0, doInBackground always returns a Boolean, so this cast holds.
            boolean isDetected = (Boolean)value;
            super.onPostExecute(isDetected);
            ViewUtils.showBusy((CropFragment)this.target, false);
            if (isDetected) {
               ((CropFragment)this.target).state.canCalculate = true;
               ((CropFragment)this.target).applyCorners((int[])this.result);
               // The icon and mode change only when cropMode is not already 2.
               if (((CropFragment)this.target).cropMode != 2) {
                  ((ImageButton)((CropFragment)this.target).getView().findViewById(R.id.mode)).setImageResource(R.drawable.ic_action_corners);
                  ((CropFragment)this.target).cropMode = 2;
               }
            }
            break;
         default:
            super.onPostExecute((Void)value);

            // The stored bitmap is the same object that was passed to inpaint. Scroll and zoom are
            // saved before the back stack is popped. Any throwable in these steps is swallowed, so
            // the steps after the first failure are skipped.
            try {
               ViewUtils.showBusy((InpaintFragment)this.result, false);
               ((InpaintFragment)this.result).viewModel.bitmap = this.bitmap;
               ((InpaintFragment)this.result).viewModel.curScroll = ((InpaintFragment)this.result).toolManager.mainPaintView.getAbsScroll();
               ((InpaintFragment)this.result).viewModel.curZoom = ((InpaintFragment)this.result).toolManager.mainPaintView.getAbsZoom();
               ((InpaintFragment)this.result).requireActivity().getSupportFragmentManager().popBackStack();
               ((InpaintFragment)this.result).toolManager.mainPaintView.setBitmap(this.bitmap);
            } catch (Throwable ignored) {
            }
      }

   }

   @Override
   public final void onPreExecute() {
      switch (this.mode) {
         case 0:
            super.onPreExecute();
            ViewUtils.showBusy((CropFragment)this.target, true);
            break;
         default:
            super.onPreExecute();
            ViewUtils.showBusy((InpaintFragment)this.result, true);
      }

   }
}
