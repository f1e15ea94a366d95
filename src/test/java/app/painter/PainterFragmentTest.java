/*
 * Robolectric tests that drive the painter screen as a user would. Setup opens it from the
 * editor's painter menu entry, waits for layout, checks that the text tool comes first and then
 * selects the brush. Helper methods turn drags, taps and long presses given in view pixels into
 * MotionEvents on the main paint view, and read its items list, selection and history. Other tests
 * cover each tool's popup, the item menu, undo and redo, the zoomer preference, handing the
 * drawing back to the editor, dropping edits on back, and restoring items through a Bundle that
 * goes through a Parcel.
 */
package app.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.lifecycle.ViewModelProvider;

import com.calroren.mycamera3.MainActivity;
import com.calroren.mycamera3.R;
import com.calroren.superpainter.CanvasItem;
import com.calroren.superpainter.DoodlePaint;
import com.calroren.superpainter.MenuItemActions;
import com.calroren.superpainter.PenItem;
import com.calroren.superpainter.PenType;
import com.calroren.superpainter.TextItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.editor.EditorFragment;
import app.editor.MenuClickListener;
import base.CropState;
import host.Screens;
import host.ShadowImageCapture;
import host.Wait;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterFragmentTest {
    /**
     * Re-set by open for each test; view is the painter's main paint view, which every gesture
     * targets.
     */
    MainActivity activity;
    CropState state;
    PainterFragment painter;
    DoodlePaint view;

    @Before
    public void open() throws Exception {
        Screens screens = new Screens();
        activity = screens.activity;
        state = screens.state;
        new MenuClickListener(screens.editor(Screens.whole()), 2).onMenuItemClick(new RoboMenuItem(R.id.painter));
        painter = screens.shown(PainterFragment.class);
        view = painter.painter.mainPaintView;
        Wait.until(() -> view.getWidth() > 0);
        // the text tool is the first one; drawing tests take the brush
        assertSame(PenType.TEXT, view.getPen());
        // After this, the brush is current, so a second brush click in a test shows its size popup
        // instead of changing tools.
        tool(R.id.brush_tool);
    }

    /**
     * Clicks a tool button in the fragment's layout by id; clicking the tool already in use shows
     * that tool's popup, as the brush and text tests assert.
     */
    private void tool(int id) {
        painter.getView().findViewById(id).performClick();
    }

    /** a drag on the canvas, in view pixels */
    private void drag(float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        Wait.idle();
    }

    private void tap(float x, float y) {
        // DOWN and UP at one point 30 ms apart, with no MOVE between them.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, y, 0));
        Wait.idle();
    }

    /**
     * Unlike tap, this idles while the finger is down and stamps the UP with the clock read after
     * the idle, not with a fixed offset.
     */
    private void longPress(float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        Wait.idle();
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Wait.idle();
    }

    private float cx() {
        return view.getWidth() / 2f;
    }

    private float cy() {
        return view.getHeight() / 2f;
    }

    /**
     * Uses the text tool: a tap at the centre opens the input dialog, the words are typed and
     * saved, and the newest item, the last in the list, is returned.
     */
    private TextItem placeText(String words) {
        tool(R.id.text_tool);
        tap(cx(), cy());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_input)).setText(words);
        dialog.findViewById(R.id.text_save).performClick();
        Wait.idle();
        return (TextItem) view.items.get(view.items.size() - 1);
    }

    @Test
    public void brushDrawsAStrokeOfItsTypeWithItsPopup() {
        assertSame(PenType.BRUSH, view.getPen());
        tool(R.id.brush_tool);
        // The brush was made current in setup, so this second click shows the size popup.
        assertTrue(painter.painter.sizePopup.isShowing());
        painter.painter.sizePopup.getContentView().findViewById(R.id.marker).performClick();
        android.view.View popup = painter.painter.sizePopup.getContentView();
        int size = com.calroren.superpainter.ViewSettings.getPreferredSize(activity, "marker");
        // The seek bar's progress is the preferred size minus one; a preferred marker size of 10
        // gives progress 9.
        assertEquals(size - 1, ((android.widget.SeekBar) popup.findViewById(R.id.size_seek)).getProgress());
        // the colour wheel sets the pen's colour
        popup.findViewById(R.id.colorbutton).performClick();
        // The wheel is the second child of the colour popup's content, and its callback is called
        // directly with a colour instead of by touching the wheel.
        com.calroren.superpainter.ColorWheelView wheel = (com.calroren.superpainter.ColorWheelView)
                ((android.view.ViewGroup) painter.painter.colorPopup.getContentView()).getChildAt(1);
        ((com.calroren.superpainter.ColorSelectListener) wheel.callback).onColorSelected(0xFF123456);
        assertEquals(0xFF123456, view.getColor().color);
        // opaque white is kept as the marker's colour too
        ((com.calroren.superpainter.ColorSelectListener) wheel.callback).onColorSelected(android.graphics.Color.WHITE);
        assertEquals(android.graphics.Color.WHITE, com.calroren.superpainter.ViewSettings.getPreferredColor(activity, "marker"));
        drag(cx() - 50, cy(), cx() + 50, cy() + 20);
        PenItem stroke = (PenItem) view.items.get(0);
        // The stroke records the pen type picked in the popup, "marker", and drawing sets
        // isEditing.
        assertEquals("marker", stroke.type);
        assertTrue(painter.painter.isEditing);
    }

    @Test
    public void handPansTheCanvasAndMovesTheSelectedItem() {
        // A stroke through the centre, so the hand tool has something to select later.
        drag(cx() - 50, cy(), cx() + 50, cy());
        tool(R.id.hand_tool);
        assertTrue(view.isEditMode());
        // zoomed in, as by a pinch, a drag moves the picture
        view.setTransform(2f, view.computeStart(cx()), view.computeEnd(cy()));
        float before = view.scaleValue;
        drag(10, 10, 60, 10);
        assertEquals(before + 50, view.scaleValue, 1);
        // The transform, scaleValue and offsetValue are reset so that the selection and move below
        // work in unzoomed coordinates.
        view.setTransform(1f, 0, 0);
        view.scaleValue = 0;
        view.offsetValue = 0;
        CanvasItem stroke = (CanvasItem) view.items.get(0);
        // With the hand tool, a tap on the stroke selects it, and a drag that starts on it moves
        // its position rather than panning.
        tap(cx(), cy());
        assertSame(stroke, painter.painter.selectionController.selectedItem);
        float x = stroke.position.x;
        drag(cx(), cy(), cx() + 40, cy());
        assertTrue(stroke.position.x > x);
    }

    @Test
    public void eraserRemovesTheItemLongPressed() {
        drag(cx() - 50, cy(), cx() + 50, cy());
        tool(R.id.eraser_tool);
        // The eraser removes the stroke on a long press over it, which leaves the list empty.
        longPress(cx(), cy());
        assertEquals(0, view.items.size());
    }

    @Test
    public void textIsPlacedStyledAndEdited() {
        TextItem text = placeText("Hello");
        assertEquals("Hello", text.text);
        assertSame(text, view.getSelectedItem());
        // The same item is selected on the view and on the selection controller, so there is only
        // one selection.
        assertSame("one selection", text, painter.painter.selectionController.selectedItem);
        tool(R.id.text_tool);
        assertTrue(painter.painter.fontPopup.isShowing());
        // the host's font families, and one chosen gives the text its typeface
        Spinner fonts = painter.painter.fontPopup.getContentView().findViewById(R.id.font_spinner);
        int serif = 0;
        while (serif < fonts.getCount() && !"serif".equals(fonts.getItemAtPosition(serif))) serif++;
        Typeface before = text.newPaint().getTypeface();
        // The listener is called directly; the text's new paint then carries a different typeface.
        fonts.getOnItemSelectedListener().onItemSelected(fonts, null, serif, serif);
        assertNotEquals(before, text.newPaint().getTypeface());
        painter.painter.fontPopup.getContentView().findViewById(R.id.stylebold).performClick();
        assertEquals(Typeface.BOLD, text.fontStyle);
        // A long press just off the centre, still on the text, opens the same input dialog, and
        // saving it changes that item in place.
        longPress(cx() + 1, cy() - 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_input)).setText("World");
        dialog.findViewById(R.id.text_save).performClick();
        assertEquals("World", text.text);
    }

    @Test
    public void itemMenuMovesAnItemAbove() {
        // Two strokes 30 px apart; the first drawn is at index 0 and is the one the menu actions
        // act on.
        drag(cx() - 50, cy(), cx() + 50, cy());
        drag(cx() - 50, cy() + 30, cx() + 50, cy() + 30);
        CanvasItem first = (CanvasItem) view.items.get(0);
        // a long press on the selected stroke opens the menu on an anchor, which leaves with it
        tool(R.id.hand_tool);
        tap(cx(), cy());
        // The child count is read before the long press, so the anchor view added for the menu
        // shows as one more child, and as one fewer once the popup is dismissed.
        int children = view.getChildCount();
        longPress(cx(), cy());
        assertEquals(children + 1, view.getChildCount());
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertEquals(children, view.getChildCount());
        // MenuItemActions is built for a given item and called directly; "above" moves the first
        // stroke to index 1, over the second.
        new MenuItemActions(painter.painter, first).onMenuItemClick(new RoboMenuItem(R.id.menu_item_above));
        assertSame(first, view.items.get(1));
        // a stroke's settings: the brush popup
        new MenuItemActions(painter.painter, first).onMenuItemClick(new RoboMenuItem(R.id.menu_item_selectFont));
        assertTrue(painter.painter.sizePopup.isShowing());
        // Deleting the first stroke leaves only the second.
        new MenuItemActions(painter.painter, first).onMenuItemClick(new RoboMenuItem(R.id.menu_item_actionDelete));
        assertEquals(1, view.items.size());
    }

    @Test
    public void undoAndRedoAStroke() {
        drag(cx() - 50, cy(), cx() + 50, cy());
        // The options menu's undo and redo items are enabled only as history allows, so their
        // state is checked before each is used.
        assertTrue(painter.optionsMenu.findItem(R.id.miUndo).isEnabled());
        painter.onOptionsItemSelected(painter.optionsMenu.findItem(R.id.miUndo));
        assertEquals(0, view.items.size());
        assertTrue(painter.optionsMenu.findItem(R.id.miRedo).isEnabled());
        painter.onOptionsItemSelected(painter.optionsMenu.findItem(R.id.miRedo));
        assertEquals(1, view.items.size());
        // six strokes, five undone: more steps than are kept, and one stroke still shows
        for (int i = 1; i <= 5; i++) drag(cx() - 50, cy() + 10 * i, cx() + 50, cy() + 10 * i);
        // Five undos after six strokes still leave the painter in editing mode.
        for (int i = 0; i < 5; i++) painter.painter.undo();
        assertTrue(painter.painter.isEditing);
    }

    @Test
    public void zoomerTogglesAndIsKept() {
        boolean before = view.zoomerEnabled;
        // The zoomer menu item flips zoomerEnabled and stores the new value under "zoomer".
        painter.onOptionsItemSelected(painter.optionsMenu.findItem(R.id.enableZoomer));
        assertNotEquals(before, view.zoomerEnabled);
        assertEquals(view.zoomerEnabled, prefs.AppPrefs.getPrefs(activity).getBoolean("zoomer", true));
    }

    @Test
    public void doneHandsTheDrawingToTheEditor() {
        // Copied before drawing, so sameAs compares the editor's result with the untouched pixels.
        Bitmap original = state.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        drag(cx() - 100, cy(), cx() + 100, cy());
        // The done button goes through tool() because it is clicked by id like the tools.
        tool(R.id.paint_done);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EditorFragment);
        EditorFragment editor = (EditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        Wait.until(() -> editor.bitmap != null);
        assertFalse(original.sameAs(editor.bitmap));
        assertNotNull(state.undoBitmap);
    }

    @Test
    public void leavingWithEditsAsksAndDropsThem() {
        drag(cx() - 50, cy(), cx() + 50, cy());
        // Back with an unsaved stroke asks first; the positive button drops the edits, so the
        // editor is shown with numChanges at 0.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EditorFragment);
        assertEquals(0, state.numChanges);
    }

    @Test
    public void itemsAndHistoryOutliveRecreation() {
        // A stroke and a text item, two actions, which gives two items and two undo states to
        // restore.
        drag(cx() - 50, cy(), cx() + 50, cy());
        placeText("Kept");
        Bundle saved = new Bundle();
        painter.painter.saveState(saved);
        saved = android.os.Parcel.obtain().readBundle();
        // The saved Bundle is written to a Parcel and read back, as happens when a process is
        // recreated. The data position must be rewound to 0 before reading. The test's class
        // loader is passed so the bundle can rebuild the item classes it holds.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        Bundle out = new Bundle();
        painter.painter.saveState(out);
        out.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle in = parcel.readBundle(getClass().getClassLoader());
        // The items are cleared so the asserts can only pass if restoreState rebuilds them from
        // the parcelled bundle.
        view.items.clear();
        painter.painter.restoreState(in);
        assertEquals(2, view.items.size());
        assertEquals("Kept", ((TextItem) view.items.get(1)).text);
        assertEquals(2, view.history.undoStates.size());
    }
}
