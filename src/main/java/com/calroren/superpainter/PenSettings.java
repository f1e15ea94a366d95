/*
 * Declares a Parcelable pen setting with a style, an active flag and size setters.
 */
package com.calroren.superpainter;

import android.os.Parcelable;

public interface PenSettings extends Parcelable {
	DoodleItem getStyle();
	boolean isActive();
	void setWidth(float width);
	void setHeight(float height);
}
