/*
 * Provides the fling scroller. Only overScroller is built, from the given context. The final flag
 * is false and scroller is null, so overScroller is the only scroller this class provides.
 */
package com.calroren.mycamera3.ui.editor;

import android.content.Context;
import android.widget.OverScroller;
import android.widget.Scroller;

/** The scroller of TouchImageView's fling: an OverScroller (isPreGingerbread is for Scroller-only devices, none now). */
public final class CompatScroller {
    public final boolean isPreGingerbread = false;
    public final Scroller scroller = null;
    public final OverScroller overScroller;

    public CompatScroller(Object view, Context context) {
        overScroller = new OverScroller(context);
    }
}
