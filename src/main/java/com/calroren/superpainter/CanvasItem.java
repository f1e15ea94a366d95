/*
 * Base for canvas items. The no-argument constructor sets DoodleItem's fields to defaults, the
 * Parcel constructor reads the saved values over them, and copyInto copies them into a fresh item.
 * Subclasses compute layout relative to position through relayout. contains shifts a picture point
 * by the position before testing it against that layout.
 */
package com.calroren.superpainter;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;

import java.util.ArrayList;

/**
 * An item on the painter's canvas that can be selected, moved and removed. Its layout is its
 * bounds around its position, in the picture's pixels.
 */
public abstract class CanvasItem extends DoodleItem {
    public final Rect layout = new Rect();

    protected CanvasItem() {
        // Every item gets its own position, child list and fill, so no two items share them.
        position = new PointF();
        children = new ArrayList();
        scale = 1;
        visible = true;
        invalidates = true;
        penType = PenType.NO;
        shapeType = ShapeType.HAND_WRITE;
        fill = new FillPaint(Color.BLACK);
    }

    /** reads what DoodleItem.writeToParcel wrote */
    protected CanvasItem(Parcel in) {
        // Defaults are set first, so fields not in the parcel, such as visible, keep them.
        this();
        // These reads must follow the order in which DoodleItem.writeToParcel writes; a change on
        // one side needs the same change on the other.
        rotation = in.readFloat();
        position.set(in.readFloat(), in.readFloat());
        penType = PenType.CREATOR.createFromParcel(in);
        shapeType = ShapeType.CREATOR.createFromParcel(in);
        thickness = in.readFloat();
        fill = FillPaint.CREATOR.createFromParcel(in);
        pivotX = in.readFloat();
        pivotY = in.readFloat();
        scale = in.readFloat();
    }

    /** copies the common fields into a fresh item, which belongs to no view yet */
    protected final <T extends CanvasItem> T copyInto(T copy) {
        copy.rotation = rotation;
        copy.position.set(position);
        copy.penType = penType;
        copy.shapeType = shapeType;
        copy.thickness = thickness;
        // The fill is copied so that a colour change on the copy leaves the original alone.
        copy.fill = ((FillPaint) fill).copy();
        copy.pivotX = pivotX;
        copy.pivotY = pivotY;
        copy.scale = scale;
        copy.visible = visible;
        copy.layout.set(layout);
        return copy;
    }

    /** Computes the bounds around the position into layout. */
    public abstract void relayout(Rect layout);

    /** whether the picture point x, y is on the item */
    public boolean contains(float x, float y) {
        // layout is relative to position: an item at 100, 50 tests the point 130, 70 as 30, 20.
        // Fractions are truncated to int.
        return layout.contains((int) (x - position.x), (int) (y - position.y));
    }

    @Override
    public boolean isActive() {
        return visible;
    }

    @Override
    public void setHeight(float height) {
        // For this item the height is its thickness, and the canvas is told to redraw.
        thickness = height;
        invalidateDoodle();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
