/*
 * Sends accessibility content-change events when tracked views appear or disappear, on API levels
 * below 28 only. The tracker registers itself as a global layout listener when a view attaches and
 * removes itself on detach. Each layout pass compares every view's current shown state with the
 * one stored in shownViews.
 */
package app.view;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public final class ViewVisibilityTracker implements ViewTreeObserver.OnGlobalLayoutListener, View.OnAttachStateChangeListener {
   // Tracked views mapped to whether they were shown at the last layout pass
   public final WeakHashMap shownViews = new WeakHashMap();

   public final void onGlobalLayout() {
      if (Build.VERSION.SDK_INT < 28) {
         WeakHashMap map = this.shownViews;
         Iterator iterator = map.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            View view = (View)entry.getKey();
            boolean wasShown = (Boolean)entry.getValue();
            boolean isShown;
            // A view counts as shown only if it and its ancestors are visible and its window
            // visibility is 0, which is View.VISIBLE.
            if (view.isShown() && view.getWindowVisibility() == 0) {
               isShown = true;
            } else {
               isShown = false;
            }

            // Notify only when the shown state has flipped since the last pass
            if (wasShown != isShown) {
               android.view.accessibility.AccessibilityEvent event = android.view.accessibility.AccessibilityEvent.obtain(
                     android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
               event.setContentChangeTypes(isShown ? 16 : 32);
               view.sendAccessibilityEventUnchecked(event);
               // Replacing the value of an existing key is not a structural change, so the
               // iteration in progress keeps working.
               map.put(view, isShown);
            }
         }

      }
   }

   public final void onViewAttachedToWindow(View view) {
      view.getViewTreeObserver().addOnGlobalLayoutListener(this);
   }

   public final void onViewDetachedFromWindow(View view) {
      view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
   }
}
