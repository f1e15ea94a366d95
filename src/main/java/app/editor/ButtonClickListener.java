/*
 * Handles a click in one of two modes. Mode 0 runs the R.id.best filter task on the editor's
 * bitmap. Any other mode finishes the active tool: it restores the edit bars, commits the tool's
 * rendered bitmap and clears the tool.
 */
package app.editor;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calroren.mycamera3.R;

public final class ButtonClickListener implements View.OnClickListener {
    public final EditorFragment editor;
    public final int mode;
    public ButtonClickListener(EditorFragment editor, int mode) {
        this.mode=mode;
        this.editor=editor;
    }

    @Override
    public final void onClick(View view) {

        switch (mode) {
            case 0:
                new ImageProcessTask(editor, R.id.best).execute(editor.bitmap);
                break;
            default:
                editor.getView().findViewById(R.id.edit_tab_bar).setVisibility(View.VISIBLE);
                editor.getView().findViewById(R.id.crop_tab_bar).setVisibility(View.INVISIBLE);
                ((FloatingActionButton) editor.getView().findViewById(R.id.main_add)).setVisibility(View.VISIBLE);
                // Needs a non-null activeTool; a null render result leaves the editor's bitmap as
                // it was.
                Bitmap bitmap = editor.activeTool.render();
                if (bitmap != null) {
                    EditorFragment.commitBitmap(editor, bitmap);
                }
                editor.activeTool = null;
                editor.updateMenuItems();
                editor.updateHost(false);
                break;
        }
    }
}
