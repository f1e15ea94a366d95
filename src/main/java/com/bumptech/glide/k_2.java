package com.bumptech.glide;

import android.content.Context;
import android.widget.OverScroller;
import android.widget.Scroller;

/** The scroller of TouchImageView's fling: an OverScroller (H is for Scroller-only devices, none now). */
public final class k_2 {
    public final boolean H = false;
    public final Scroller I = null;
    public final OverScroller J;

    public k_2(Object view, Context context) {
        J = new OverScroller(context);
    }
}
