/*
 * Runnable that drives one of two animations, chosen by the constructor: easing the four crop
 * corners from their start points to target coordinates on a Handler, or flinging a zoomed image
 * with a scroller until it stops. Each run() draws one frame and posts itself again, with
 * postDelayed in mode 0 and postOnAnimation in mode 1. stopFling suits only mode 1, because it
 * casts owner and scroller to the fling types.
 */
package app.ui;

import android.graphics.Point;
import android.os.Handler;

import anim.CornerAnimation;

import com.calroren.mycamera3.ui.editor.CompatScroller;
import com.calroren.mycamera3.ui.editor.TouchImageView;

import app.crop.CropFragment;

import app.editor.TouchMode;

/**
 * Mode 0 needs a CornerAnimation and a Handler; mode 1 needs a TouchImageView. The fields change
 * meaning with the mode.
 */
public final class TouchAnimator implements Runnable {
   public final int mode;
   public final Object owner;
   public Object scroller;
   public int lastX;
   public int lastY;

   // Mode 0: steps the crop corners toward their targets; lastX is the step count, lastY the total delay.
   public TouchAnimator(CornerAnimation task, Handler handler) {
      this.mode = 0;
      this.owner = task;
      // With 5 steps and a total of 15, each frame is posted 15 / 5 = 3 ms after the one before.
      this.lastX = 5;
      this.scroller = handler;
      this.lastY = 15;
   }

   // Mode 1: flings the image inside the view bounds.
   public TouchAnimator(TouchImageView view, int velocityX, int velocityY) {
      this.mode = 1;
      this.owner = view;
      TouchImageView.setTouchMode(view, TouchMode.FLING);
      this.scroller = new CompatScroller(view, view.appContext);
      // The fling starts from the matrix translation: values[2] is the x translation and values[5]
      // the y translation of the 3x3 matrix.
      view.matrix.getValues(view.matrixValues);
      float[] values = view.matrixValues;
      int startX = (int)values[2];
      int startY = (int)values[5];
      int minX;
      int maxX;
      // When the image is wider than the view, x may range from viewWidth - imageWidth up to 0, so
      // its edges never move inside the view; for example, a 1500 px image in a 1000 px view gives
      // -500..0. Otherwise min and max both equal the start, so there is no horizontal motion.
      if(TouchImageView.getImageWidth(view) > (float)view.viewWidth) {
         minX = view.viewWidth - (int)TouchImageView.getImageWidth(view);
         maxX = 0;
      } else {
         minX = startX;
         maxX = minX;
      }

      int minY;
      int maxY;
      if(TouchImageView.getImageHeight(view) > (float)view.viewHeight) {
         minY = view.viewHeight - (int)TouchImageView.getImageHeight(view);
         maxY = 0;
      } else {
         minY = startY;
         maxY = minY;
      }

      CompatScroller compat = (CompatScroller)this.scroller;
      // CompatScroller wraps either a Scroller or an OverScroller, and each call has to branch on
      // isPreGingerbread to reach the one in use.
      if(compat.isPreGingerbread) {
         compat.scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
      } else {
         compat.overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
      }

      // lastX and lastY now hold the previous scroll position, so run() can turn absolute
      // positions into deltas.
      this.lastX = startX;
      this.lastY = startY;
   }

   /**
    * Sets the touch mode back to NONE and ends the scroller at once; it does nothing after run()
    * has cleared scroller at the end of a fling.
    */
   public final void stopFling() {
      if(this.scroller != null) {
         TouchImageView.setTouchMode((TouchImageView)this.owner, TouchMode.NONE);
         CompatScroller compat = (CompatScroller)this.scroller;
         if(compat.isPreGingerbread) {
            compat.scroller.forceFinished(true);
         } else {
            compat.overScroller.forceFinished(true);
         }

      }
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         CornerAnimation task = (CornerAnimation)this.owner;
         // progress is a percentage: with 5 steps, step 2 gives 40, so each corner sits at (60 *
         // start + 40 * target) / 100.
         float progress = (float)task.step * 100.0F / (float)this.lastX;

         for(int i = 0; i < 4; ++i) {
            int[] targets = (int[])task.targetCoords;
            int index = i * 2;
            float targetX = (float)targets[index] * progress;
            Point start = ((Point[])task.startCorners)[i];
            float remaining = 100.0F - progress;
            float targetY = (float)targets[index + 1] * progress;
            int y = (int)(((float)start.y * remaining + targetY) / 100.0F);
            ((Point[])task.currentCorners)[i] = new Point((int)(((float)start.x * remaining + targetX) / 100.0F), y);
         }

         ((CropFragment)task.fragment).croperView.setCorners((Point[])task.currentCorners);
         ((CropFragment)task.fragment).croperView.invalidate();
         ((Handler)this.scroller).postDelayed(this, (long)(this.lastY / this.lastX));
         // The next frame is posted before step is incremented, and once step passes lastX that
         // post is removed, so the frame drawn when step equals lastX, at 100 percent, is the last
         // one.
         if(++task.step > this.lastX) {
            ((Handler)this.scroller).removeCallbacks(this);
         }
         return;
      default:
         TouchImageView view = (TouchImageView)this.owner;
         CompatScroller compat = (CompatScroller)this.scroller;
         // A finished scroller clears scroller and ends the loop without posting again, which is
         // also what makes stopFling do nothing afterwards.
         if(compat.isPreGingerbread ? compat.scroller.isFinished() : compat.overScroller.isFinished()) {
            this.scroller = null;
            return;
         }

         compat = (CompatScroller)this.scroller;
         boolean computeScrollOffset;
         if(compat.isPreGingerbread) {
            computeScrollOffset = compat.scroller.computeScrollOffset();
         } else {
            compat.overScroller.computeScrollOffset();
            computeScrollOffset = compat.overScroller.computeScrollOffset();
         }

         if(computeScrollOffset) {
            compat = (CompatScroller)this.scroller;
            int currX;
            if(compat.isPreGingerbread) {
               currX = compat.scroller.getCurrX();
            } else {
               currX = compat.overScroller.getCurrX();
            }

            compat = (CompatScroller)this.scroller;
            int currY;
            if(compat.isPreGingerbread) {
               currY = compat.scroller.getCurrY();
            } else {
               currY = compat.overScroller.getCurrY();
            }

            // postTranslate is relative, so only the change since the previous frame is applied
            // before fixTrans adjusts the result.
            int deltaX = currX - this.lastX;
            int deltaY = currY - this.lastY;
            this.lastX = currX;
            this.lastY = currY;
            view.matrix.postTranslate((float)deltaX, (float)deltaY);
            view.fixTrans();
            view.setImageMatrix(view.matrix);
            // The next frame runs on the view's next animation tick for as long as
            // computeScrollOffset reports motion.
            view.postOnAnimation(this);
         }
         return;
      }
   }
}
