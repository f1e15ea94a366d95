/*
 * On click, moves the two seek bars to the active tool's current progress values, first and second
 * in order; activeTool must be non-null and must return at least two values.
 */
package app.editor;

import android.view.View;
import android.widget.SeekBar;

public final class SeekBarSyncListener implements View.OnClickListener {
    public final EditorFragment editor;
    public final SeekBar secondBar;
    public final SeekBar firstBar;


    public SeekBarSyncListener(EditorFragment editor, SeekBar firstBar, SeekBar secondBar) {
        this.editor=editor;
        this.firstBar=firstBar;
        this.secondBar=secondBar;
    }

    @Override
    public final void onClick(View view) {

      int[] values = editor.activeTool.getProgress();
        firstBar.setProgress(values[0]);
        secondBar.setProgress(values[1]);
    }
}
