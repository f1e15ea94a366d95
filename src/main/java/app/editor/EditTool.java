/*
 * Abstract base for image adjustment tools that work on one bitmap shown in a TouchImageView;
 * EditorFragment drives them through slider progress, rendering, defaults and reset.
 */
package app.editor;

import android.graphics.Bitmap;

import androidx.appcompat.widget.AppCompatImageView;

import com.calroren.mycamera3.ui.editor.TouchImageView;

public abstract class EditTool {
  public final Bitmap bitmap;
  public final AppCompatImageView imageView;
  public int progressOne, progressTwo;

  public EditTool(Bitmap bitmap, TouchImageView view) {
    this.bitmap = bitmap;
    imageView = view;
    // A value of -1 in progressOne means no slider values are held for redo.
    progressOne = progressTwo = -1;
  }

  public abstract void applyProgress(int progress, int control);

  public abstract Bitmap render();

  public abstract boolean canApply();

  public abstract int[] getProgress();

  public abstract int[] getDefaultProgress();

  public abstract void reset();
}
