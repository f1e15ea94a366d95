/*
 * Turns the crop image and its corners a quarter turn in the background. Mode 0 turns left by
 * rotating 270 degrees; any other mode turns right by 90. The background step updates
 * CropState.angle, produces a new bitmap, and rotates state.corners in place. The UI step then
 * gives the new corners and bitmap to the CroperView, refits it, and hides the busy indicator that
 * onPreExecute showed.
 */
package app.crop;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import base.CropState;

import com.calroren.mycamera3.ViewUtils;

public final class RotateTask extends AsyncTask {
   public final int mode;
   public final CropFragment fragment;
   public final Bitmap bitmap;

   public RotateTask(CropFragment target, Bitmap bitmap, int mode) {
      super();
      this.mode = mode;
      this.fragment = target;
      this.bitmap = bitmap;
   }

   public final Bitmap rotate() {
      switch (this.mode) {
         case 0: {
            CropState state = this.fragment.state;
            // angle stays in the range 0 inclusive to 360 exclusive; for example, 0 minus 90 gives
            // -90, which wraps to 270. CropFragment reapplies this angle when the image is
            // reloaded.
            state.angle -= 90.0F;
            if (this.fragment.state.angle < 0.0F) {
               state = this.fragment.state;
               state.angle += 360.0F;
            }

            // rotateBitmap recycles this.bitmap, which is the view's current image; showResult
            // then replaces it.
            Bitmap b = CropFragment.rotateBitmap(this.bitmap, 270.0F);
            // Rotates state.corners in place, so showResult displays that same array.
            CropFragment.rotatePoints(this.fragment, this.fragment.state.corners, 270.0F);
            return b;
         }
         default: {
            CropState state = this.fragment.state;
            state.angle += 90.0F;
            // For example, 270 plus 90 reaches 360 and wraps to 0.
            if (this.fragment.state.angle >= 360.0F) {
               state = this.fragment.state;
               state.angle -= 360.0F;
            }

            Bitmap b = CropFragment.rotateBitmap(this.bitmap, 90.0F);
            CropFragment.rotatePoints(this.fragment, this.fragment.state.corners, 90.0F);
            return b;
         }
      }
   }

   public final void showResult(Bitmap b) {
      // Both branches do the same work; the direction depends on mode only in rotate.
      switch (this.mode) {
         case 0:
            super.onPostExecute(this.bitmap);
            this.fragment.croperView.setCorners(this.fragment.state.corners);
            this.fragment.croperView.setImageBitmap(b);
            this.fragment.croperView.fitImageToView();
            ViewUtils.showBusy(this.fragment, false);
            break;
         default:
            super.onPostExecute(this.bitmap);
            this.fragment.croperView.setCorners(this.fragment.state.corners);
            this.fragment.croperView.setImageBitmap(b);
            this.fragment.croperView.fitImageToView();
            ViewUtils.showBusy(this.fragment, false);
      }
   }

   @Override
   public final Object doInBackground(Object[] params) {
      // Both modes call rotate, which picks the direction from mode.
      switch (this.mode) {
         case 0:
            return this.rotate();
         default:
            return this.rotate();
      }
   }

   @Override
   public final void onPostExecute(Object result) {
      switch (this.mode) {
         case 0:
            this.showResult((Bitmap)result);
            break;
         default:
            this.showResult((Bitmap)result);
      }
   }

   @Override
   public final void onPreExecute() {
      switch (this.mode) {
         case 0:
            super.onPreExecute();
            ViewUtils.showBusy(this.fragment, true);
            break;
         default:
            super.onPreExecute();
            ViewUtils.showBusy(this.fragment, true);
      }
   }
}
