package app.editor;

import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a_2;

import com.calroren.mycamera3.MainActivity;
import com.calroren.mycamera3.R;

import menu.OptionsMenuListener;

import painter.PainterHolder;

import shape.ShapeMenuHolder;

import stroke.StrokeHolder;

public final class MenuClickListener implements OptionsMenuListener {
    public final int mode;
    public final EditorFragment editor;

    public MenuClickListener(EditorFragment editor, int mode) {
        this.mode=mode;
        this.editor=editor;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Mode 0 and unknown modes pass the item id straight to ImageProcessTask. Mode 1 either
        // filters or opens a geometry tool. Mode 2 switches to a holder fragment.
        switch (mode) {
            case 0:
                new ImageProcessTask(editor, item.getItemId()).execute(editor.bitmap);
                break;
            case 1:
                editor.p();
                switch (item.getItemId()) {
                    case R.id.auto:
                        new ImageProcessTask(editor, item.getItemId()).execute(editor.bitmap);
                        break;
                    case R.id.rotate:
                    case R.id.flip:
                    case R.id.perspective:
                        // Rotate, flip and perspective open an interactive tool instead of running
                        // a filter at once.
                        EditorFragment.selectTool(editor, item.getItemId());
                        break;
                    case R.id.invert:
                        new ImageProcessTask(editor, item.getItemId()).execute(editor.bitmap);
                        break;
                    // Unlisted ids in mode 1 do nothing beyond the p() call above.
                    default:
                        break;
                }
                break;
            case 2:
                FragmentActivity activity = editor.p();
                switch (item.getItemId()) {
                    case R.id.shape:
                        // Bitmap, zoom and scroll are stored in the view model before the fragment
                        // is replaced. The three branches repeat this sequence and differ only in
                        // the fragment class.
                        editor.viewModel.bitmap = editor.bitmap;
                        editor.viewModel.zoom = editor.imageView.getAbsZoom();
                        editor.viewModel.scroll = editor.imageView.getAbsScroll();
                        // Outside a MainActivity the state is still stored, but no fragment change
                        // happens.
                        if (activity instanceof MainActivity) {
                            MainActivity a = (MainActivity) activity;
                            FragmentManager mFragmentManager = a.X.c();
                            a_2 localBackStackRecord = new a_2(mFragmentManager);
                            a.currentFragment = new ShapeMenuHolder();
                            localBackStackRecord.k(a.currentFragment);
                            localBackStackRecord.c();
                            localBackStackRecord.f = 4099;
                            localBackStackRecord.e(false);
                            a.onFragmentChanged();
                        }
                        break;
                    case R.id.painter:
                        editor.viewModel.bitmap = editor.bitmap;
                        editor.viewModel.zoom = editor.imageView.getAbsZoom();
                        editor.viewModel.scroll = editor.imageView.getAbsScroll();
                        if (activity instanceof MainActivity) {
                            MainActivity a = (MainActivity) activity;
                            FragmentManager mFragmentManager = a.X.c();
                            a_2 localBackStackRecord = new a_2(mFragmentManager);
                            a.currentFragment = new PainterHolder();
                            localBackStackRecord.k(a.currentFragment);
                            localBackStackRecord.c();
                            localBackStackRecord.f = 4099;
                            localBackStackRecord.e(false);
                            a.onFragmentChanged();
                        }
                        break;
                    case R.id.stroke:
                        editor.viewModel.bitmap = editor.bitmap;
                        editor.viewModel.zoom = editor.imageView.getAbsZoom();
                        editor.viewModel.scroll = editor.imageView.getAbsScroll();
                        if (activity instanceof MainActivity) {
                            MainActivity a = (MainActivity) activity;
                            FragmentManager mFragmentManager = a.X.c();
                            a_2 localBackStackRecord = new a_2(mFragmentManager);
                            a.currentFragment = new StrokeHolder();
                            localBackStackRecord.k(a.currentFragment);
                            localBackStackRecord.c();
                            localBackStackRecord.f = 4099;
                            localBackStackRecord.e(false);
                            a.onFragmentChanged();
                        }
                        break;
                }
                break;

            default:
                new ImageProcessTask(editor, item.getItemId()).execute(editor.bitmap);
                break;
        }

        // The click is always reported as handled, including ids that no branch matches.
        return true;
    }
}
