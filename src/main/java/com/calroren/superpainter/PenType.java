/*
 * Lists the painter's pens as an enum whose ordinal is both the stored code and the int written to
 * a parcel. CREATOR reads that int back by indexing values(), so the declaration order must not
 * change; draws() picks out the five pens that make strokes.
 */
package com.calroren.superpainter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The painter's pens. Their order is their stored code (st_pen, st_retouch) and the order the
 * callers switch on; 2, 3, 6 and 7 are kept free so that the codes keep their places.
 */
public enum PenType implements ParcelableState {
    NO, TEXT, FREE_2, FREE_3, OBJ_ERASER, BRUSH, FREE_6, FREE_7, SMOOTH, SHARP, PATCH, MASK;

    /**
     * Same number writeToParcel writes, so a stored code and a parceled pen agree.
     */
    public final int code = ordinal();

    public static final Parcelable.Creator<PenType> CREATOR = new Parcelable.Creator<PenType>() {
        @Override
        public PenType createFromParcel(Parcel in) {
            // Indexes values() with the int read, so an int outside 0..11 throws
            // ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public PenType[] newArray(int size) {
            return new PenType[size];
        }
    };

    /** whether the pen draws strokes */
    public boolean draws() {
        return this == BRUSH || this == MASK || this == SMOOTH || this == SHARP || this == PATCH;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
