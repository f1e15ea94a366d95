/*
 * Robolectric tests with native graphics that drive the inpaint screen through its own widgets.
 * Setup opens the editor on the whole picture, fires the stroke entry of its menu and waits until
 * the inpaint fragment's main paint view has a width. The tests then cover four paths: ticking the
 * tip dialog, painting a mask with synthetic touches and undoing it, setting the pen's precision
 * in its popup, and running the paint button. After the paint button, the pixels the editor shows
 * are compared with a copy of the shared CropState bitmap taken earlier.
 */
package app.inpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;

import androidx.lifecycle.ViewModelProvider;

import com.calroren.mycamera3.MainActivity;
import com.calroren.mycamera3.R;
import com.calroren.superpainter.DoodlePaint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.editor.MenuClickListener;
import base.CropState;
import host.Screens;
import host.ShadowImageCapture;
import host.Wait;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InpaintFragmentTest {
    /**
     * Set afresh by open before every test; view is the inpaint tool's main paint view, which all
     * touches and mask checks go through.
     */
    MainActivity activity;
    CropState state;
    InpaintFragment inpaint;
    DoodlePaint view;

    @Before
    public void open() throws Exception {
        Screens screens = new Screens();
        activity = screens.activity;
        state = screens.state;
        new MenuClickListener(screens.editor(Screens.whole()), 2).onMenuItemClick(new RoboMenuItem(R.id.stroke));
        inpaint = screens.shown(InpaintFragment.class);
        view = inpaint.toolManager.mainPaintView;
        // Touch positions are fractions of the view's size, so nothing can be painted until layout
        // has given the view a width.
        Wait.until(() -> view.getWidth() > 0);
    }

    /**
     * Paints one horizontal stroke 120 px long, centred across the view at a quarter of its
     * height. DOWN comes at x - 60, six MOVEs follow 20 px and 20 ms apart, and UP comes at x + 60
     * at now + 140. With a 400 px wide view, the stroke runs from 140 to 260.
     */
    private void paintMask() {
        float x = view.getWidth() / 2f, y = view.getHeight() / 4f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - 60, y, 0));
        for (int i = 1; i <= 6; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x - 60 + i * 20, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 140, MotionEvent.ACTION_UP, x + 60, y, 0));
        // Lets queued work on the main looper run before the test reads the mask or the items.
        Wait.idle();
    }

    @Test
    public void theTipIsShownUntilTicked() {
        // The tip is shown when the screen opens, so the latest alert dialog is that tip.
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) tip.findViewById(R.id.dont_show_again)).setChecked(true);
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // Ticking the box before pressing the positive button is what stores the
        // "inpaint_dontshowtip" flag as true.
        assertTrue(prefs.AppPrefs.getPrefs(activity).getBoolean("inpaint_dontshowtip", false));
    }

    @Test
    public void theMaskIsPaintedAndUndone() {
        paintMask();
        Bitmap mask = view.getMask();
        // The stroke's middle, in view pixels, goes through computeStart for x and computeEnd for
        // y before it indexes the mask bitmap.
        int x = (int) view.computeStart(view.getWidth() / 2f), y = (int) view.computeEnd(view.getHeight() / 4f);
        // A nonzero alpha at that pixel shows the stroke was drawn into the mask.
        assertTrue(Color.alpha(mask.getPixel(x, y)) > 0);
        // The toolbar undo removes the single stroke item, and redo through the options-menu path
        // brings it back, so one stroke is one entry in view.items.
        inpaint.getView().findViewById(R.id.miUndo).performClick();
        assertEquals(0, view.items.size());
        inpaint.onOptionsItemSelected(new RoboMenuItem(R.id.miRedo));
        assertEquals(1, view.items.size());
    }

    @Test
    public void penPopupSetsSizeAndPrecision() {
        inpaint.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_pen));
        assertTrue(inpaint.toolManager.sizePopup.isShowing());
        ((CheckBox) inpaint.toolManager.sizePopup.getContentView().findViewById(R.id.popup_inpaint_check)).setChecked(true);
        assertTrue(prefs.AppPrefs.getPrefs(activity).getBoolean("inpaint_precize", false));
    }

    @Test
    public void inpaintingRepairsTheMaskAndReturns() {
        // A copy is needed because sameAs compares pixels, and the editor may end up with a new or
        // changed bitmap.
        Bitmap before = state.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        paintMask();
        inpaint.getView().findViewById(R.id.paintbtn).performClick();
        // Inpainting and the return to the editor finish later, so the test waits for the
        // container to hold an EditorFragment and then for its bitmap to be set.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof app.editor.EditorFragment);
        app.editor.EditorFragment editor = (app.editor.EditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        Wait.until(() -> editor.bitmap != null);
        assertFalse(before.sameAs(editor.bitmap));
        // A non-null undoBitmap shows the picture from before inpainting was kept for undo.
        assertNotNull(state.undoBitmap);
    }
}
