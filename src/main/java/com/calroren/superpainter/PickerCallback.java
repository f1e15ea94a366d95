package com.calroren.superpainter;

/** Told whether there is something to undo and to redo. */
public interface PickerCallback {
    void setFlagsAndNotify(boolean canUndo, boolean canRedo);
}
