/*
 * Routes a popup menu choice to an editor action, according to the mode given at construction.
 * Mode 0, and any mode other than 1 and 2, start an ImageProcessTask with the item id on the
 * editor's current bitmap. Mode 1 lets only a few ids through, either as filter tasks or by
 * selecting an adjustment tool. Mode 2 leaves the editor for a painting or inpainting screen.
 * Every branch returns true, so the click is always reported as handled.
 */
package app.editor;

import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentTransaction;

import com.calroren.mycamera3.MainActivity;
import com.calroren.mycamera3.R;

import app.painter.PainterFragment;

public final class MenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final int mode;
    public final EditorFragment editor;

    public MenuClickListener(EditorFragment editor, int mode) {
        this.mode=mode;
        this.editor=editor;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (mode) {
            case 0:
                new ImageProcessTask(editor, item.getItemId()).execute(editor.bitmap);
                break;
            case 1:
                // The result is unused; the call only throws IllegalStateException if the fragment
                // is not attached to an activity.
                editor.requireActivity();
                switch (item.getItemId()) {
                    case R.id.auto:
                        new ImageProcessTask(editor, item.getItemId()).execute(editor.bitmap);
                        break;
                    case R.id.adjust_brightness:
                    case R.id.adjust_saturation:
                    case R.id.adjust_gamma:
                        // The three adjustment ids share one path, and the id itself is passed on
                        // to selectTool.
                        EditorFragment.selectTool(editor, item.getItemId());
                        break;
                    case R.id.invert:
                        new ImageProcessTask(editor, item.getItemId()).execute(editor.bitmap);
                        break;
                    // Unlisted ids in mode 1 do nothing beyond the requireActivity() call above.
                    default:
                        break;
                }
                break;
            case 2:
                FragmentActivity activity = editor.requireActivity();
                switch (item.getItemId()) {
                    case R.id.shape:
                        // Records the current bitmap, absolute zoom and scroll in the view model
                        // before the editor is replaced; the same three steps come before each of
                        // the three screen changes below.
                        editor.viewModel.bitmap = editor.bitmap;
                        editor.viewModel.curZoom = editor.imageView.getAbsZoom();
                        editor.viewModel.curScroll = editor.imageView.getAbsScroll();
                        // Only a MainActivity host is switched; with any other activity the state
                        // is stored but the screen stays.
                        if (activity instanceof MainActivity) {
                            MainActivity a = (MainActivity) activity;
                            a.currentFragment = new PainterFragment();
                            // The new fragment replaces whatever fills R.id.container and is added
                            // to the back stack, so Back returns to the editor; currentFragment is
                            // assigned before the transaction uses it.
                            a.getSupportFragmentManager().beginTransaction().replace(R.id.container, a.currentFragment)
                                    .addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                            a.updateHomeButton();
                        }
                        break;
                    case R.id.painter:
                        editor.viewModel.bitmap = editor.bitmap;
                        editor.viewModel.curZoom = editor.imageView.getAbsZoom();
                        editor.viewModel.curScroll = editor.imageView.getAbsScroll();
                        if (activity instanceof MainActivity) {
                            MainActivity a = (MainActivity) activity;
                            a.currentFragment = new PainterFragment();
                            a.getSupportFragmentManager().beginTransaction().replace(R.id.container, a.currentFragment)
                                    .addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                            a.updateHomeButton();
                        }
                        break;
                    case R.id.stroke:
                        editor.viewModel.bitmap = editor.bitmap;
                        editor.viewModel.curZoom = editor.imageView.getAbsZoom();
                        editor.viewModel.curScroll = editor.imageView.getAbsScroll();
                        if (activity instanceof MainActivity) {
                            MainActivity a = (MainActivity) activity;
                            // Stroke differs from shape and painter only in opening an
                            // InpaintFragment instead of a PainterFragment.
                            a.currentFragment = new app.inpaint.InpaintFragment();
                            a.getSupportFragmentManager().beginTransaction().replace(R.id.container, a.currentFragment)
                                    .addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                            a.updateHomeButton();
                        }
                        break;
                }
                break;

            default:
                new ImageProcessTask(editor, item.getItemId()).execute(editor.bitmap);
                break;
        }

        return true;
    }
}
