/*
 * Runnable that shows an OK-only alert naming the folder where the colorization model files were
 * expected.
 */
package runnables;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import java.io.File;

import app.editor.EditorFragment;

/** Tells, on the UI thread, that the colorization model files are not in the folder. */
public final class ModelMissingNotice implements Runnable {
    public final EditorFragment editor;
    public final File folder;
    public final Bitmap bitmap;
    public final int index;
    public final int step;

    public ModelMissingNotice(EditorFragment editor, File folder, Bitmap bitmap, int index, int step) {
        this.editor = editor;
        this.folder = folder;
        this.bitmap = bitmap;
        this.index = index;
        this.step = step;
    }

    /**
     * Builds a dialog, so it has to run on the UI thread; requireActivity throws if the fragment
     * is no longer attached. Only editor and folder are read.
     */
    @Override
    public void run() {
        new AlertDialog.Builder(editor.requireActivity())
                .setMessage(editor.getString(com.calroren.mycamera3.R.string.colorize_missing, folder.getPath()))
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
