/*
 * Base for drawable canvas items: subclasses supply drawContent, and drawItem wraps it in the
 * item's translation, rotation and scale. Setters and moveTo update state, pass a numeric change
 * code down the children tree, then ask the attached doodle to redraw. State goes to a Parcel in a
 * fixed field order.
 */
package com.calroren.superpainter;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Parcel;

import java.util.ArrayList;

public abstract class DoodleItem implements PenSettings {
    public boolean invalidates;
    public PointF position;
    public float rotation;
    public float pivotX;
    public float pivotY;
    public float extraX;
    public float extraY;
    public float scale;
    public float thickness;
    public boolean visible;
    public ParcelableState penType;
    public ParcelableParams shapeType;
    public ParcelableValue fill;
    public ContextHost doodle;
    public ArrayList children;

    @Override
    public void setWidth(float width) {
        this.thickness = width;
        notifyChildren(2);
        invalidateDoodle();
    }

    public abstract void drawContent(Canvas canvas);

    public final void drawItem(Canvas canvas) {
        int state = canvas.save();
        this.position.set(this.position.x, this.position.y);
        canvas.translate(this.position.x, this.position.y);
        // The canvas is already translated to position, so the pivot is re-expressed relative to
        // it: position (10, 20) and pivot (15, 25) give (5, 5).
        float px = this.pivotX - this.position.x;
        float py = this.pivotY - this.position.y;
        canvas.rotate(this.rotation, px, py);
        canvas.scale(this.scale, this.scale, px, py);
        drawContent(canvas);
        canvas.restoreToCount(state);
    }

    /**
     * Each child receives the same code and passes it on to its own children, so every descendant
     * is reached.
     */
    public final void notifyChildren(int params) {
        for (int i = 0; i < this.children.size(); i++) {
            DoodleItem child = (DoodleItem) this.children.get(i);
            child.notifyChildren(params);
        }
    }

    public final void invalidateDoodle() {
        // Redraws only when invalidates is set and a doodle is attached; the doodle must be a
        // DoodlePaint or the cast throws.
        if (this.invalidates && this.doodle != null) {
            ((DoodlePaint) this.doodle).invalidate();
        }
    }

    public final void setDoodle(ContextHost doodlePaint) {
        // A doodle may be set when none is attached, or cleared with null at any time, but
        // replacing one non-null doodle with another throws.
        if (doodlePaint == null || this.doodle == null) {
            this.doodle = doodlePaint;
        } else {
            throw new RuntimeException("item's doodle object is not null");
        }
    }

    public void moveTo(float newX, float newY, boolean moveWithAnchor) {
        // The delta is taken before position changes: moving (10, 10) to (30, 15) gives dx 20 and
        // dy 5, and with moveWithAnchor a pivot at (15, 25) follows to (35, 30).
        float dx = newX - this.position.x;
        float dy = newY - this.position.y;
        this.position.set(newX, newY);
        notifyChildren(7);
        if (moveWithAnchor) {
            this.pivotX = this.pivotX + dx;
            this.pivotY = this.pivotY + dy;
            notifyChildren(3);
            notifyChildren(4);
        }
        invalidateDoodle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A reader must consume values in this exact order: rotation, x, y, pen type, shape type,
        // thickness, fill, pivot x, pivot y, scale.
        dest.writeFloat(this.rotation);
        dest.writeFloat(this.position.x);
        dest.writeFloat(this.position.y);
        ((PenType) this.penType).writeToParcel(dest, flags);
        ((ShapeType) this.shapeType).writeToParcel(dest, flags);
        dest.writeFloat(this.thickness);
        ((FillPaint) this.fill).writeToParcel(dest, flags);
        dest.writeFloat(this.pivotX);
        dest.writeFloat(this.pivotY);
        dest.writeFloat(this.scale);
    }
}
