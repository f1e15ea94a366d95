/*
 * Enumerates the shapes a pen can draw, of which HAND_WRITE is the only one, and parcels a value
 * as its ordinal int.
 */
package com.calroren.superpainter;

import android.os.Parcel;
import android.os.Parcelable;

/** The shape a pen draws: free hand. */
public enum ShapeType implements ParcelableParams {
    HAND_WRITE;

    public static final Parcelable.Creator<ShapeType> CREATOR = new Parcelable.Creator<ShapeType>() {
        @Override
        public ShapeType createFromParcel(Parcel in) {
            // Indexes values() with the int read, so any int but 0 throws.
            return values()[in.readInt()];
        }

        @Override
        public ShapeType[] newArray(int size) {
            return new ShapeType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
