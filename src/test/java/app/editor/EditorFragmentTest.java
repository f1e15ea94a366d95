/*
 * Robolectric tests of the filter editor. Screens opens the editor on the synthetic frame, warped
 * from the four corners of its sheet. The tests go through MenuClickListener, option items,
 * buttons, sliders and back presses. They then check the edited bitmap, the numChanges and
 * undoBitmap fields of the shared CropState, and the fragment shown next. center() samples one
 * fixed pixel whose red channel is above 200 in the warped picture, so colour filters show up
 * clearly there.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.exifinterface.media.ExifInterface;
import androidx.lifecycle.ViewModelProvider;

import com.calroren.mycamera3.MainActivity;
import com.calroren.mycamera3.R;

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
import java.io.InputStream;

import base.CropState;
import host.Screens;
import host.ShadowImageCapture;
import host.Wait;
import settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFragmentTest {
    MainActivity activity;
    CropState state;
    EditorFragment editor;
    Uri picture;
    Screens screens;

    /**
     * Runs before each test, so every test starts with its own activity and a freshly warped
     * editor.
     */
    @Before
    public void open() throws Exception {
        screens = new Screens();
        activity = screens.activity;
        state = screens.state;
        picture = screens.picture;
        // the sheet of the synthetic frame, cropped to its corners
        editor = screens.editor(new Point(2000, 1250), new Point(8000, 1667), new Point(7500, 8750), new Point(2500, 8333));
    }

    private int center() {
        // Samples half the width and a quarter of the height, a point in the upper middle of the
        // picture.
        return editor.bitmap.getPixel(editor.bitmap.getWidth() / 2, editor.bitmap.getHeight() / 4);
    }

    @Test
    public void theCornersAreStraightenedIntoAnUprightPicture() {
        // top edge 769 px, bottom 641 px; left and right 683 px
        assertEquals(705, editor.bitmap.getWidth(), 3);
        assertEquals(683, editor.bitmap.getHeight(), 3);
        assertTrue(Color.red(center()) > 200);
        // corners whose warp cannot be done leave the picture whole, not cut to their box
        EditorFragment failed = screens.editor(new Point(864, 2291), new Point(8016, 3436), new Point(7288, 6028), new Point(3511, 9362));
        // 1280 is the full frame width, so the failed warp kept the whole picture.
        assertEquals(1280, failed.bitmap.getWidth());
    }

    @Test
    public void aSetRatioGivesTheHeight() {
        // With a 1:2 ratio set before warping, the height comes out twice the width, to within 2
        // px.
        state.aspectNom = 1;
        state.aspectDenom = 2;
        EditorFragment again = screens.editor(new Point(2000, 1250), new Point(8000, 1667), new Point(7500, 8750), new Point(2500, 8333));
        assertEquals(2 * again.bitmap.getWidth(), again.bitmap.getHeight(), 2);
    }

    @Test
    public void doubleTapZoomsAndDragPans() {
        com.calroren.mycamera3.ui.editor.TouchImageView view = editor.imageView;
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Two taps 100 ms apart at the centre make a double tap.
        for (int tap = 0; tap < 2; tap++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + tap * 100, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + tap * 100 + 20, MotionEvent.ACTION_UP, x, y, 0));
        }
        // The test waits instead of asserting at once, so the zoom can finish on later frames.
        Wait.until(() -> view.currentZoom == view.maxZoom);
        float[] before = new float[9];
        // Index 2 of the matrix values is the x translation (Matrix.MTRANS_X).
        view.matrix.getValues(before);
        now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, x + 40, y + 30, 0));
        float[] after = new float[9];
        view.matrix.getValues(after);
        // A drag of 40 px in x shifts the translation by the same 40, to within half a pixel.
        assertEquals(before[2] + 40, after[2], 0.5);
    }

    @Test
    public void aFilterChangesThePictureAndUndoRedoSwapIt() {
        int before = center();
        new MenuClickListener(editor, 1).onMenuItemClick(new RoboMenuItem(R.id.invert));
        Wait.until(() -> center() != before);
        // Inversion maps each channel c to 255 - c, so a red of 230 becomes 25.
        assertEquals(255 - Color.red(before), Color.red(center()));
        // One applied filter counts as one change.
        assertEquals(1, state.numChanges);
        // Undo brings back the exact earlier pixel, and redo inverts it again.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.nav_undo));
        assertEquals(before, center());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.nav_redo));
        assertEquals(255 - Color.red(before), Color.red(center()));
    }

    @Test
    public void theBestButtonRunsTheDocumentFilter() {
        // The copy keeps the comparison valid whether the filter writes into the same bitmap or
        // replaces it.
        Bitmap before = editor.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        editor.getView().findViewById(R.id.main_add).performClick();
        Wait.until(() -> state.undoBitmap != null);
        assertTrue(!before.sameAs(editor.bitmap));
    }

    @Test
    public void sliderToolOpensMovesAutoAndApplies() {
        int before = center();
        new MenuClickListener(editor, 1).onMenuItemClick(new RoboMenuItem(R.id.adjust_brightness));
        // Opening a slider tool shows crop_tab_bar; applying it later hides that bar again and
        // shows edit_tab_bar.
        View tools = editor.getView().findViewById(R.id.crop_tab_bar);
        assertEquals(View.VISIBLE, tools.getVisibility());
        SeekBar brightness = editor.getView().findViewById(R.id.seek_one);
        brightness.setProgress(20);
        // While the slider moves, the image view shows a colour filter as a preview.
        assertNotNull(editor.imageView.getColorFilter());
        // The auto button moves the slider to the tool's own first progress value.
        editor.getView().findViewById(R.id.slider_button).performClick();
        assertEquals(editor.activeTool.getProgress()[0], brightness.getProgress());
        brightness.setProgress(10);
        // icon_three applies progress 10, closes the tool and clears activeTool.
        editor.getView().findViewById(R.id.icon_three).performClick();
        assertEquals(View.INVISIBLE, tools.getVisibility());
        assertEquals(View.VISIBLE, editor.getView().findViewById(R.id.edit_tab_bar).getVisibility());
        assertNull(editor.activeTool);
        // A lower brightness darkens the sampled red.
        assertTrue(Color.red(center()) < Color.red(before));
    }

    @Test
    public void saturationReachesThePicture() {
        // A uniform colour makes the result independent of where center() samples.
        editor.bitmap.eraseColor(Color.rgb(200, 60, 60));
        new MenuClickListener(editor, 1).onMenuItemClick(new RoboMenuItem(R.id.adjust_saturation));
        ((SeekBar) editor.getView().findViewById(R.id.seek_one)).setProgress(0);
        editor.getView().findViewById(R.id.icon_three).performClick();
        int gray = center();
        assertEquals(Color.red(gray), Color.green(gray), 2);
        // cancelled, the tool leaves no preview
        new MenuClickListener(editor, 1).onMenuItemClick(new RoboMenuItem(R.id.adjust_saturation));
        ((SeekBar) editor.getView().findViewById(R.id.seek_one)).setProgress(0);
        // Back cancels the open tool, and its preview filter is removed from the image view.
        activity.onBackPressed();
        assertNull(editor.imageView.getColorFilter());
    }

    @Test
    public void gammaFollowsOnlyItsSliderAndCancelLeavesThePicture() {
        int before = center();
        new MenuClickListener(editor, 1).onMenuItemClick(new RoboMenuItem(R.id.adjust_gamma));
        // Lets pending work run first, so an unchanged pixel shows that opening gamma alone
        // changed nothing.
        Wait.idle();
        assertEquals("opening gamma changes nothing", before, center());
        ((SeekBar) editor.getView().findViewById(R.id.seek_one)).setProgress(80);
        // Gamma changes the sampled pixel itself, so the test waits until it differs.
        Wait.until(() -> center() != before);
        activity.onBackPressed();
        assertNull(editor.activeTool);
        // Cancelling restores the pixel as it was before the tool opened.
        assertEquals(before, center());
    }

    @Test
    public void painterAndInpaintOpenFromTheDrawMenu() {
        // The draw menu opens the painter. Popping the back stack returns to an editor, which is
        // looked up again and given time to load its bitmap before the inpaint item is tried.
        new MenuClickListener(editor, 2).onMenuItemClick(new RoboMenuItem(R.id.painter));
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof app.painter.PainterFragment);
        assertTrue(activity.currentFragment instanceof app.painter.PainterFragment);
        activity.getSupportFragmentManager().popBackStack();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EditorFragment);
        EditorFragment back = (EditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        Wait.until(() -> back.bitmap != null);
        new MenuClickListener(back, 2).onMenuItemClick(new RoboMenuItem(R.id.stroke));
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof app.inpaint.InpaintFragment);
    }

    @Test
    public void leavingWithEditsAsksAndDropsThem() {
        new MenuClickListener(editor, 1).onMenuItemClick(new RoboMenuItem(R.id.invert));
        Wait.until(() -> state.numChanges == 1);
        // Back with one unsaved change asks for confirmation. The positive button drops the edit,
        // returns to the gallery and resets numChanges and undoBitmap.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof app.gallery.GalleryFragment);
        assertEquals(0, state.numChanges);
        assertNull(state.undoBitmap);
    }

    @Test
    public void saveWritesTheJpegWithItsMakerNoteAndOpensTheViewer() throws Exception {
        // Finishing saves a new picture and opens SettingsFragment, with finalUri pointing at it
        // rather than at the source.
        editor.getView().findViewById(R.id.edit_finish).performClick();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        assertNotNull(state.finalUri);
        assertNotEquals(picture, state.finalUri);
        try (InputStream in = activity.getContentResolver().openInputStream(state.finalUri)) {
            String note = new ExifInterface(in).getAttribute(ExifInterface.TAG_MAKER_NOTE);
            // The maker note starts with the source Uri, the angle 0 and the eight corner
            // coordinates, all separated by semicolons.
            assertTrue(note, note.startsWith(picture + ";0;2000;1250;8000;1667;7500;8750;2500;8333;"));
        }
        // Saving resets the change count.
        assertEquals(0, state.numChanges);
    }
}
