/*
 * Holds a zoom level, a translation and a scale type.
 */
package app.editor;

import android.widget.ImageView;

public final class ViewState {
  public float zoom, translateX, translateY;
  public ImageView.ScaleType scaleType;
}
