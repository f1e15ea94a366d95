/*
 * Declares an empty subtype of Android's Parcelable with no added methods.
 */
package com.calroren.superpainter;

import android.os.Parcelable;

public interface ParcelableParams extends Parcelable {
}
