/*
 * Abstract base for stroke items; the parcel constructor leaves all reading to CanvasItem.
 */
package com.calroren.superpainter;

import android.os.Parcel;

/** An item drawn as a shape: a stroke of the pen. */
public abstract class ShapeItem extends CanvasItem {
    protected ShapeItem() {
    }

    protected ShapeItem(Parcel in) {
        super(in);
    }
}
