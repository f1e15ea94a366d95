/*
 * Callback that receives both flags together whenever undo or redo availability is reported.
 */
package com.calroren.superpainter;

/** Told whether there is something to undo and to redo. */
public interface UndoRedoListener {
    void setUndoRedo(boolean canUndo, boolean canRedo);
}
