/*
 * Forwards slider movement to the editor's active tool: mode 0 sets channel 0 and any other mode
 * sets channel 1. Menu items are refreshed only for user drags, so setProgress calls made by code,
 * as in SeekBarSyncListener, update the tool without a refresh. Touch start and stop do nothing.
 */
package app.editor;

import android.widget.SeekBar;

public final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {

    public final Object target;
    public final int mode;

    public SliderChangeListener(int mode, Object obj) {
        this.mode = mode;
        this.target = obj;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 0:
                // target must be an EditorFragment with a non-null activeTool, or the cast or the
                // call throws.
                EditorFragment editor=(EditorFragment)target;
                ((EditorFragment)target).activeTool.applyProgress(0, progress);
                if (fromUser) {
                    editor.updateMenuItems();
                }
                break;
            default:
                EditorFragment editorFragment=(EditorFragment)target;
                ((EditorFragment)target).activeTool.applyProgress(1, progress);
                if (fromUser) {
                    editorFragment.updateMenuItems();
                }
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {

        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {
        }
    }
}
