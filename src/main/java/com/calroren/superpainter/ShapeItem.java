package com.calroren.superpainter;

/** An item drawn as a shape. */
public abstract class ShapeItem extends CanvasItem {
}
