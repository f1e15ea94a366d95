/*
 * Robolectric tests of the crop screen. Each run installs the Host fakes, writes a 1280x960
 * synthetic frame into the media store, starts MainActivity, gives the shared CropState the
 * picture's Uri and shows CropFragment. Corners are compared on a 0 to 10000 scale of the picture,
 * so 2500 is a quarter of the way in. The tests touch the CroperView, its buttons and the menu
 * handlers, then read the view's corners, the CropState fields and the fragment the activity moves
 * to.
 */
package app.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.calroren.mycamera3.MainActivity;
import com.calroren.mycamera3.R;
import com.calroren.mycamera3.ui.croper.CroperView;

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

import app.editor.EditorFragment;
import app.ui.ActionDispatcher;
import base.CropState;
import host.Host;
import host.ShadowImageCapture;
import host.Wait;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropFragmentTest {
    MainActivity activity;
    CropState state;
    CropFragment crop;

    /**
     * Sets fromCamera before the fragment is shown, so the crop screen sees the flag from its
     * start. It returns only after the container holds the CropFragment, so crop is never null
     * afterwards.
     */
    private void open(boolean fromCamera) throws Exception {
        Host.install(RuntimeEnvironment.getApplication());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.jpg");
        ShadowImageCapture.writeFrame(file);
        Uri uri = Host.addPicture(RuntimeEnvironment.getApplication(), file);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the activity-scoped instance, the same one handed to anything that asks the
        // activity's ViewModelProvider for CropState.
        state = new ViewModelProvider(activity).get(CropState.class);
        state.setOutputUri(uri);
        state.fromCamera = fromCamera;
        activity.showCropFragment();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CropFragment);
        crop = (CropFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Point[] corners() {
        // Filled before the call because copyCornersFrom is given this array to write the view's
        // corners into. The points are then compared by value.
        Point[] corners = new Point[4];
        for (int i = 0; i < 4; i++) corners[i] = new Point();
        crop.croperView.copyCornersFrom(corners);
        return corners;
    }

    private static void near(int x, int y, Point point) {
        // The tolerance is 400 on each axis separately, about 4% of the picture's width or height.
        // On failure, the message names both points.
        assertTrue(point + " is not near " + x + "," + y, Math.abs(point.x - x) < 400 && Math.abs(point.y - y) < 400);
    }

    @Test
    public void showsThePictureWithTheQuarterFrame() throws Exception {
        open(false);
        assertEquals(1280, crop.croperView.getBitmap().getWidth());
        // Without found corners, the frame starts a quarter of the way in from each side: 2500 of
        // 10000 at the top left, 7500 at the bottom right.
        assertEquals(new Point(2500, 2500), corners()[0]);
        assertEquals(new Point(7500, 7500), corners()[2]);
    }

    @Test
    public void cameraPicturesGetTheirCornersFoundAndModeResetsToTheWhole() throws Exception {
        open(true);
        // Waits until the finder reports readiness and corner 0 has moved left of 2300, that is,
        // off the default 2500 frame.
        Wait.until(() -> state.canCalculate && corners()[0].x < 2300);
        Wait.idle();
        Point[] found = corners();
        // The found quad is skewed like the sheet in the synthetic frame, and each corner is
        // checked only to within 400.
        near(2000, 1250, found[0]);
        near(8000, 1666, found[1]);
        near(7500, 8750, found[2]);
        near(2500, 8333, found[3]);
        // The mode button switches to the whole picture: corners 0 and 2 become 0,0 and
        // 10000,10000, and cropMode reads 1.
        crop.getView().findViewById(R.id.mode).performClick();
        Wait.idle();
        assertEquals(new Point(0, 0), corners()[0]);
        assertEquals(new Point(10000, 10000), corners()[2]);
        assertEquals(1, crop.cropMode);
    }

    @Test
    public void draggingACornerMovesItUnderTheMagnifier() throws Exception {
        open(false);
        CroperView view = crop.croperView;
        // Corner 0 at 2500,2500 lies a quarter into the 1280x960 bitmap. Mapping that point
        // through the image matrix gives the screen point to touch.
        float[] corner = {1280 * 0.25f, 960 * 0.25f};
        view.getImageMatrix().mapPoints(corner);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, corner[0], corner[1], 0));
        // Dragging 20,10 screen pixels while held starts the magnifier.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, corner[0] + 20, corner[1] + 10, 0));
        assertTrue(view.magnifier.initialized);
        // The magnifier's centre stays at least one radius inside both sides of the view.
        assertTrue(view.magnifier.translateX >= view.magnifier.radius);
        assertTrue(view.magnifier.translateX <= view.getWidth() - view.magnifier.radius);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, corner[0] + 20, corner[1] + 10, 0));
        // Dropping moves corner 0 right and down, and the view's corner equals the one stored in
        // CropState.
        assertTrue(corners()[0].x > 2500);
        assertTrue(corners()[0].y > 2500);
        assertEquals(corners()[0], state.corners[0]);
    }

    @Test
    public void rotatingTurnsThePictureAndItsCorners() throws Exception {
        open(false);
        // Corner 0 is set to a known point so the rotation has something to move.
        state.corners[0].set(1000, 2000);
        crop.croperView.setCorners(state.corners);
        crop.getView().findViewById(R.id.rotate_right).performClick();
        // A quarter turn swaps the sides, so the 1280-wide bitmap becomes 960 wide.
        Wait.until(() -> crop.croperView.getBitmap().getWidth() == 960);
        assertEquals(90f, state.angle, 0);
        // Turning right maps x,y to 10000 - y, x, so 1000,2000 becomes 8000,1000 and is found at
        // index 1.
        near(8000, 1000, state.corners[1]);
        crop.getView().findViewById(R.id.rotate_left).performClick();
        // Turning left undoes it: the width is back to 1280 and the angle to 0.
        Wait.until(() -> crop.croperView.getBitmap().getWidth() == 1280);
        assertEquals(0f, state.angle, 0);
    }

    @Test
    public void rectangleAndPerspectiveModes() throws Exception {
        open(false);
        // Items go straight to onOptionsItemSelected without a real options menu.
        crop.onOptionsItemSelected(new RoboMenuItem(R.id.crop_persp_mode));
        assertFalse(crop.croperView.getRectMode());
        crop.onOptionsItemSelected(new RoboMenuItem(R.id.crop_rect_mode));
        assertTrue(crop.croperView.getRectMode());
        // The PopupMenu only supplies a Menu inflated from menu_crop, so onPrepareOptionsMenu can
        // check the current mode.
        android.widget.PopupMenu menu = new android.widget.PopupMenu(activity, crop.getView());
        menu.inflate(R.menu.menu_crop);
        crop.onPrepareOptionsMenu(menu.getMenu());
        assertTrue(menu.getMenu().findItem(R.id.crop_rect_mode).isChecked());
    }

    @Test
    public void ratioPresetsFreeAndCustomSize() throws Exception {
        open(false);
        ActionDispatcher sizes = new ActionDispatcher(12, crop);
        RoboMenuItem preset = new RoboMenuItem(R.id.crop_size_4_3);
        // The title is set to 4:3 before the click, and the stored ratio must match it.
        preset.setTitle("4:3");
        sizes.onMenuItemClick(preset);
        assertArrayEquals(new int[]{4, 3}, new int[]{state.aspectNom, state.aspectDenom});
        sizes.onMenuItemClick(new RoboMenuItem(R.id.crop_size_free));
        // A free ratio is stored as aspectNom -1.
        assertEquals(-1, state.aspectNom);
        sizes.onMenuItemClick(new RoboMenuItem(R.id.crop_size_custom));
        // The custom-size dialog takes width and height; 5 and 2, confirmed with the positive
        // button, store 5:2.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dimension_width)).setText("5");
        ((EditText) dialog.findViewById(R.id.dimension_height)).setText("2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        assertArrayEquals(new int[]{5, 2}, new int[]{state.aspectNom, state.aspectDenom});
        crop.getView().findViewById(R.id.size).performClick();
    }

    @Test
    public void applyOpensTheFilterEditorWithTheCorners() throws Exception {
        open(false);
        // Apply replaces the crop screen with EditorFragment.
        crop.getView().findViewById(R.id.apply).performClick();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EditorFragment);
        EditorFragment editor = (EditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The default frame spans half of 1280, so the editor's bitmap is 640 wide once it has
        // loaded.
        Wait.until(() -> editor.bitmap != null && editor.bitmap.getWidth() == 640);
        assertNotNull(editor.bitmap);
    }
}
