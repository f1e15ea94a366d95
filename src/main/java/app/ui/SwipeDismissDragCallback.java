/*
 * Drives a swipe-to-dismiss gesture for one SwipeDismissBehavior. onViewCaptured records the
 * pointer and starting left edge. The clamp methods keep motion horizontal and within one view
 * width on the allowed sides, while onViewPositionChanged fades the view with the distance
 * travelled. onViewReleased resets the pointer, decides whether to dismiss or return, and picks
 * the final left edge. Snackbar timeouts pause while a drag or settle is under way and resume when
 * the drag state returns to 0.
 */
package app.ui;

import app.snackbar.DismissListener;
import app.snackbar.SnackbarManager;
import app.snackbar.SnackbarRecord;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import app.view.LayoutDirectionHelper;
import app.view.ViewAnimationHelper;
import app.view.ViewUtils;

import java.util.WeakHashMap;

import app.swipe.DismissRunnable;

import app.drag.DragCallback;

public final class SwipeDismissDragCallback extends DragCallback {
   /**
    * -1 means no pointer holds the view, so tryCaptureView accepts any pointer.
    */
   public int activePointerId;
   public int startLeft;
   public final SwipeDismissBehavior swipeBehavior;

   public SwipeDismissDragCallback(SwipeDismissBehavior behavior) {
      this.swipeBehavior = behavior;
      this.activePointerId = -1;
   }

   @Override
   public int clampViewPositionHorizontal(View view, int left) {
      WeakHashMap viewMap = ViewUtils.viewMap;
      boolean isRtl;
      if (LayoutDirectionHelper.getLayoutDirection(view) == 1) {
         isRtl = true;
      } else {
         isRtl = false;
      }

      int direction = this.swipeBehavior.e;
      // The left edge at capture, which anchors every range and distance below.
      int start = this.startLeft;
      int min;
      int max;
      if (direction == 0) {
         if (isRtl) {
            min = start - view.getWidth();
            max = start;
         } else {
            min = start;
            max = start + view.getWidth();
         }
      } else if (direction != 1) {
         min = start - view.getWidth();
         max = start + view.getWidth();
      } else if (isRtl) {
         min = start;
         max = start + view.getWidth();
      } else {
         min = start - view.getWidth();
         max = start;
      }

      // e.g. with a start of 0, a width of 300, LTR and e equal to 0, a left of -50 becomes 0 and
      // a left of 400 becomes 300.
      return Math.min(Math.max(min, left), max);
   }

   @Override
   public int clampViewPositionVertical(View view, int top) {
      // Returning the current top pins the view vertically.
      return view.getTop();
   }

   @Override
   public int getViewHorizontalDragRange(View view) {
      return view.getWidth();
   }

   @Override
   public void onViewCaptured(View view, int pointerId) {
      this.activePointerId = pointerId;
      this.startLeft = view.getLeft();
      ViewParent parent = view.getParent();
      if (parent != null) {
         SwipeDismissBehavior behavior = this.swipeBehavior;
         // d is true only for the duration of the parent call and is cleared straight after it.
         behavior.d = true;
         parent.requestDisallowInterceptTouchEvent(true);
         behavior.d = false;
      }

   }

   @Override
   public void onViewDragStateChanged(int state) {
      DismissListener listener = this.swipeBehavior.b;
      if (listener != null) {
         SnackbarRecord record = listener.record;
         // States 1 and 2 pause the snackbar timeout and 0 restores it. Other states, or a null
         // listener, change nothing.
         if (state != 0) {
            if (state == 1 || state == 2) {
               SnackbarManager.getInstance().pauseTimeout(record.callback);
            }
         } else {
            SnackbarManager.getInstance().restoreTimeout(record.callback);
         }

      }
   }

   @Override
   public void onViewPositionChanged(View view, int left, int dx) {
      float width = (float)view.getWidth();
      SwipeDismissBehavior behavior = this.swipeBehavior;
      float startRatio = behavior.g;
      float width2 = (float)view.getWidth();
      float endRatio = behavior.h;
      left = Math.abs(left - this.startLeft);
      float distance = (float)left;
      // Fade out linearly between the start and end swipe distances
      if (distance <= width * startRatio) {
         view.setAlpha(1.0F);
      } else if (distance >= width2 * endRatio) {
         view.setAlpha(0.0F);
      } else {
         float startDistance = width * startRatio;
         // With a width of 300, g of 0.1 and h of 0.6, fading runs from 30 to 180 pixels. At 105
         // pixels the alpha is 1 - 75/150 = 0.5.
         view.setAlpha(Math.min(Math.max(0.0F, 1.0F - (distance - startDistance) / (width2 * endRatio - startDistance)), 1.0F));
      }
   }

   @Override
   public void onViewReleased(View view, float xVelocity, float yVelocity) {
      this.activePointerId = -1;
      int width = view.getWidth();
      boolean dismiss = true;
      SwipeDismissBehavior behavior = this.swipeBehavior;
      int targetLeft;
      // Any fling decides by direction alone, however short the drag. Only a release with no
      // horizontal velocity uses the distance threshold.
      if (xVelocity != 0.0F) {
         WeakHashMap viewMap = ViewUtils.viewMap;
         boolean isRtl;
         if (LayoutDirectionHelper.getLayoutDirection(view) == 1) {
            isRtl = true;
         } else {
            isRtl = false;
         }

         // A fling dismisses only when it points in an allowed swipe direction
         int direction = behavior.e;
         boolean flungTowardsDismiss;
         if (direction == 2) {
            flungTowardsDismiss = true;
         } else if (direction == 0) {
            flungTowardsDismiss = isRtl ? xVelocity < 0.0F : xVelocity > 0.0F;
         } else if (direction == 1) {
            flungTowardsDismiss = isRtl ? xVelocity > 0.0F : xVelocity < 0.0F;
         } else {
            flungTowardsDismiss = false;
         }

         if (!flungTowardsDismiss) {
            dismiss = false;
         }
      } else {
         int distance = view.getLeft() - this.startLeft;
         // e.g. a width of 300 and f of 0.5 give a threshold of 150, so a release at 120 pixels
         // returns the view to its start.
         int threshold = Math.round((float)view.getWidth() * behavior.f);
         if (Math.abs(distance) < threshold) {
            dismiss = false;
         }
      }

      if (!dismiss) {
         targetLeft = this.startLeft;
      } else if (xVelocity < 0.0F || view.getLeft() < this.startLeft) {
         targetLeft = this.startLeft - width;
      } else {
         targetLeft = this.startLeft + width;
      }

      // When this returns true, a DismissRunnable carrying the dismiss flag is posted to run on
      // the next animation frame. Otherwise a dismissal notifies the listener right away.
      if (behavior.a.o(targetLeft, view.getTop())) {
         DismissRunnable runnable = new DismissRunnable(behavior, view, dismiss);
         WeakHashMap viewMap = ViewUtils.viewMap;
         ViewAnimationHelper.postOnAnimation(view, runnable);
      } else if (dismiss) {
         DismissListener listener = behavior.b;
         if (listener != null) {
            listener.onDismiss(view);
         }
      }

   }

   @Override
   public boolean tryCaptureView(View view, int pointerId) {
      int capturedPointerId = this.activePointerId;
      // A second pointer cannot take a view that another pointer holds, and the behaviour's r
      // check must also pass.
      return (capturedPointerId == -1 || capturedPointerId == pointerId) && this.swipeBehavior.r(view);
   }
}
