/*
 * Records a stroke as an android Path plus a flat list of its coordinates; only the coordinate
 * list is written to a Parcel.
 */
package com.calroren.superpainter;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class StrokePath implements Parcelable
{
    public static final Parcelable.Creator<StrokePath> CREATOR
            = new StrokePathCreator(9);
    public Path path;
    public ArrayList points;

    public final void startStroke(float x, float y)
    {
        path.moveTo(x, y);
        // Points are stored flat as x, y, x, y, so the list size is always even after these calls.
        points.add(Float.valueOf(x));
        points.add(Float.valueOf(y));
    }

    public final void reset()
    {
        path.reset();
        points.clear();
    }

    public StrokePath()
    {
        path = new Path();
        points = new ArrayList();
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        // Only the coordinate list is serialized; the Path is not written.
        out.writeSerializable(points);
    }

    /**
     * Leaves path and points null; both must be assigned before startStroke or reset is called.
     */
    public StrokePath(int i) {}
}
