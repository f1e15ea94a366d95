/*
 * Rebuilds a StrokePath from a parcel that holds one serialized list of alternating x and y
 * Floats.
 */
package com.calroren.superpainter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** Reads a StrokePath back: its points, the first the start of the path. */
public final class StrokePathCreator implements Parcelable.Creator<StrokePath> {
    /**
     * The id is not kept.
     */
    public StrokePathCreator(int id) {
    }

    @Override
    public StrokePath createFromParcel(Parcel in) {
        StrokePath stroke = new StrokePath();
        ArrayList points = (ArrayList) in.readSerializable();
        // Pairs are read two values at a time and a lone last value is dropped: [1, 2, 3, 4, 5]
        // starts at (1, 2), lines to (3, 4) and ignores 5; an empty list gives an empty stroke.
        for (int i = 0; i + 1 < points.size(); i += 2) {
            float x = (Float) points.get(i), y = (Float) points.get(i + 1);
            if (i == 0) {
                stroke.startStroke(x, y);
            } else {
                stroke.path.lineTo(x, y);
                stroke.points.add(x);
                stroke.points.add(y);
            }
        }
        return stroke;
    }

    @Override
    public StrokePath[] newArray(int size) {
        return new StrokePath[size];
    }
}
