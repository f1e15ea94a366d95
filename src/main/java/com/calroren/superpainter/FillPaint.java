/*
 * Describes a fill as either a solid color or a bitmap pattern, applies it to a Paint, copies
 * itself and writes its type and color to a Parcel. Both constructors start with mirrored tiling,
 * so a bitmap shader repeats by reflecting unless tileX or tileY is changed.
 */
package com.calroren.superpainter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;

public final class FillPaint implements ParcelableValue {
    public static final Parcelable.Creator<FillPaint> CREATOR = new com.calroren.mycamera3.ParcelableCreator(29);
    public int sizeFactor = 1;
    public final FillType type;
    public int color;
    public Shader.TileMode tileX;
    public Shader.TileMode tileY;
    public Matrix matrix = null;
    public Bitmap bitmap;

    public FillPaint(Bitmap bitmapObj) {
        this.tileY = Shader.TileMode.MIRROR;
        this.tileX = Shader.TileMode.MIRROR;
        this.type = FillType.BITMAP;
        this.bitmap = bitmapObj;
        this.tileX = Shader.TileMode.MIRROR;
        this.tileY = Shader.TileMode.MIRROR;
    }
    public FillPaint(int colorValue) {
        this.tileY = Shader.TileMode.MIRROR;
        this.tileX = Shader.TileMode.MIRROR;
        this.type = FillType.COLOR;
        this.color = colorValue;
    }

    public final void applyToPaint(PenSettings cfg, Paint paint) {
        // only doodle items are expected here
        DoodleItem item = (DoodleItem) cfg;
        BitmapShader bitmapShader;
        // Color fills set the paint color and clear any shader, since setShader(null) below
        // removes a bitmap shader left from an earlier bitmap fill.
        if (this.type == FillType.COLOR) {
            paint.setColor(this.color);
            bitmapShader = null;
        } else if (this.type == FillType.BITMAP) {
            // The shader takes the tile modes and matrix as they are at call time, so later
            // changes to those fields need another call to reach the paint.
            bitmapShader = new BitmapShader(this.bitmap, this.tileX, this.tileY);
            bitmapShader.setLocalMatrix(this.matrix);
        } else {
            return;
        }
        paint.setShader(bitmapShader);
    }

    public final FillPaint copy() {
        // The copy gets its own Matrix, so transforming one fill's pattern leaves the other's
        // alone, while the bitmap itself is shared by reference.
        FillPaint bitmapPaint = this.type == FillType.COLOR
            ? new FillPaint(this.color)
            : new FillPaint(this.bitmap);
        bitmapPaint.tileX = this.tileX;
        bitmapPaint.tileY = this.tileY;
        bitmapPaint.matrix = new Matrix(this.matrix);
        bitmapPaint.sizeFactor = this.sizeFactor;
        return bitmapPaint;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Type is written before color, and a reader has to take them back in that order.
        dest.writeSerializable(this.type);
        dest.writeInt(this.color);
    }
}
