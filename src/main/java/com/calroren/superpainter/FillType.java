/*
 * The two fill kinds FillPaint can hold: solid color or bitmap.
 */
package com.calroren.superpainter;

public enum FillType {
    COLOR,
    BITMAP;

    private FillType() {
    }
}
