/*
 * Keeps paired stacks of item lists and selected indices for undo and redo, with at most five undo
 * entries. push snapshots the list before each change, empties the redo side and then reports to
 * the listener whether undo and redo are possible. restoreFrom rebuilds both sides from a Bundle
 * and reports the same way. Each state list and its selection list must stay the same length, so
 * every add, remove and clear touches both.
 */
package undo;

import android.os.Bundle;

import com.calroren.superpainter.DoodleItem;
import com.calroren.superpainter.PenSettings;
import com.calroren.superpainter.UndoRedoListener;

import java.util.ArrayList;

/**
 * The painter's undo and redo: each state is the list of items as it was, with the index of the
 * item then selected (-1 for none). At most 5 states are kept.
 */
public final class UndoHistory {
    public final ArrayList<ArrayList<PenSettings>> undoStates = new ArrayList<>();
    public final ArrayList<ArrayList<PenSettings>> redoStates = new ArrayList<>();
    public final ArrayList<Integer> undoSelections = new ArrayList<>();
    public final ArrayList<Integer> redoSelections = new ArrayList<>();
    public UndoRedoListener listener;

    /** Keeps the items as they are before a change; the selected one as a copy, since it may change. */
    public void push(ArrayList<PenSettings> items, PenSettings selected) {
        // new ArrayList copies only the list, so every item except the selected one is still
        // shared with the caller's list.
        ArrayList<PenSettings> state = new ArrayList<>(items);
        // indexOf compares with equals. A selected item that is not in the list gives -1, and then
        // no copy is stored.
        int index = selected == null ? -1 : state.indexOf(selected);
        if (index >= 0) {
            DoodleItem copy = selected.getStyle();
            state.set(index, copy);
        }
        undoStates.add(state);
        undoSelections.add(index);
        // A sixth push drops the oldest state and its index together.
        if (undoStates.size() > 5) {
            undoStates.remove(0);
            undoSelections.remove(0);
        }
        // A new change makes anything undone before it unreachable.
        redoStates.clear();
        redoSelections.clear();
        notifyListener();
    }

    public void notifyListener() {
        if (listener != null) listener.setUndoRedo(undoStates.size() > 0, redoStates.size() > 0);
    }

    /** Reads back what PaintToolPanel.saveState wrote. */
    public void restoreFrom(Bundle bundle) {
        undoStates.clear();
        undoSelections.clear();
        redoStates.clear();
        redoSelections.clear();
        // A missing UNDO_SIZE or REDO_SIZE reads as 0, which leaves that side empty.
        for (int i = 0; i < bundle.getInt("UNDO_SIZE"); i++) {
            undoStates.add(bundle.getParcelableArrayList("UNDO_" + i));
            undoSelections.add(bundle.getInt("UNDO_SELECTED_" + i));
        }
        for (int i = 0; i < bundle.getInt("REDO_SIZE"); i++) {
            redoStates.add(bundle.getParcelableArrayList("REDO_" + i));
            redoSelections.add(bundle.getInt("REDO_SELECTED_" + i));
        }
        notifyListener();
    }
}
