/*
 * Gesture states kept in a TouchImageView's touchMode field.
 */
package app.editor;

public enum TouchMode {
  NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM
}
