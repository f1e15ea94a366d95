/*
 * Holds values only; nothing in it checks or uses them.
 */
package com.calroren.superpainter;

/** The panel's default pen settings; tileX is the zoomer's magnification. */
public final class PaintStyle {
    public boolean antiAlias;
    public String type;
    public float strength;
    public int color;
    public boolean filled;
    public float tileX = 2.5f;
}
