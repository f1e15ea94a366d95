/*
 * Rebuilds one of two Parcelable types from a parcel, chosen by the id given at construction. Any
 * id other than 28 is treated the same as 29.
 */
package com.calroren.mycamera3;

import android.os.Parcel;
import android.os.Parcelable;

import com.calroren.superpainter.FillPaint;

import app.gallery.MediaStoreData;

/** The app's Parcelable creators, by number: 28 a gallery picture, 29 a painter fill. */
public final class ParcelableCreator implements Parcelable.Creator {
    public final int id;

    public ParcelableCreator(int id) {
        this.id = id;
    }

    @Override
    public Object createFromParcel(Parcel in) {
        if (id == 28) return new MediaStoreData(in);
        // The serializable value is read and dropped so that the parcel position reaches the int
        // that FillPaint is built from.
        in.readSerializable();
        return new FillPaint(in.readInt());
    }

    @Override
    public Object[] newArray(int size) {
        // The array type follows the same id test as createFromParcel.
        return id == 28 ? new MediaStoreData[size] : new FillPaint[size];
    }
}
