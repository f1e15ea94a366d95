/*
 * A stroke held as a StrokePath whose coordinates are relative to position, so moving the item
 * moves the whole stroke. lineTo appends to both the path and its points, and relayout bounds the
 * path with room for half the stroke width. drawContent builds its paint from the type, size and
 * fill on every draw. writeToParcel and the Parcel constructor must keep the same order.
 */
package com.calroren.superpainter;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Parcel;
import android.os.Parcelable;

/** A free-hand stroke; its points are kept relative to its position, where it started. */
public final class PenItem extends ShapeItem {
    /**
     * The "marker" and "airbrush" types change the paint; any other type draws a plain stroke.
     */
    public String type;
    public Xfermode xfermode;
    /**
     * Stroke width in picture pixels; setSize keeps thickness equal to it.
     */
    public int size;
    public final StrokePath stroke;

    public static final Parcelable.Creator<PenItem> CREATOR = new Parcelable.Creator<PenItem>() {
        @Override
        public PenItem createFromParcel(Parcel in) {
            return new PenItem(in);
        }

        @Override
        public PenItem[] newArray(int n) {
            return new PenItem[n];
        }
    };

    public PenItem(PenType pen, String type, FillPaint fill, int size, float x, float y) {
        penType = pen;
        this.fill = fill;
        stroke = new StrokePath();
        position.set(x, y);
        // The start point is the origin, since position already holds it.
        stroke.startStroke(0, 0);
        // stroke is assigned before setSize because setSize's relayout reads its path.
        setType(type);
        setSize(size);
    }

    PenItem(Parcel in) {
        super(in);
        setType(in.readString());
        size = in.readInt();
        stroke = StrokePath.CREATOR.createFromParcel(in);
        // Bounds are computed once the stroke has been read back.
        relayout(layout);
    }

    private void setType(String type) {
        this.type = type;
        // DARKEN keeps the darker of the stroke and what is beneath it, so marker lines do not
        // cover darker marks.
        xfermode = "marker".equals(type) ? new PorterDuffXfermode(PorterDuff.Mode.DARKEN) : null;
    }

    public void setColor(FillPaint fill) {
        this.fill = fill;
        invalidateDoodle();
    }

    public void setSize(int size) {
        this.size = size;
        thickness = size;
        relayout(layout);
        invalidateDoodle();
    }

    /** Continues the stroke to the picture point x, y. */
    public void lineTo(float x, float y) {
        // Points are stored relative to the start: a stroke started at 100, 50 adds 30, 20 for
        // lineTo 130, 70.
        stroke.path.lineTo(x - position.x, y - position.y);
        stroke.points.add(x - position.x);
        stroke.points.add(y - position.y);
        relayout(layout);
    }

    public Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(size);
        ((FillPaint) fill).applyToPaint(this, paint);
        paint.setXfermode(xfermode);
        // The blur radius is half the size, at least 1: size 10 gives 5, and size 1 gives 1.
        if ("airbrush".equals(type)) paint.setMaskFilter(new BlurMaskFilter(Math.max(1, size / 2f), BlurMaskFilter.Blur.NORMAL));
        return paint;
    }

    @Override
    public void drawContent(Canvas canvas) {
        canvas.drawPath(stroke.path, newPaint());
    }

    @Override
    public void relayout(Rect layout) {
        RectF bounds = new RectF();
        stroke.path.computeBounds(bounds, true);
        // Grows by half the stroke width plus 1 on each side to include the round caps; size 10
        // adds 6.
        bounds.inset(-size / 2f - 1, -size / 2f - 1);
        bounds.roundOut(layout);
    }

    @Override
    public DoodleItem getStyle() {
        // The new item starts its own stroke, which path.set then replaces with this item's path.
        PenItem copy = copyInto(new PenItem((PenType) penType, type, ((FillPaint) fill).copy(), size, position.x, position.y));
        copy.stroke.path.set(stroke.path);
        copy.stroke.points.addAll(stroke.points);
        return copy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The common fields come first, then type, size and stroke, in the order PenItem(Parcel)
        // reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(type);
        dest.writeInt(size);
        stroke.writeToParcel(dest, flags);
    }
}
