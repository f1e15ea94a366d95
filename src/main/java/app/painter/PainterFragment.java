/*
 * Runs a paint editor on a mutable copy of the bitmap in CropState, taken from the activity-scoped
 * ViewModel. onViewCreated builds the PaintToolPanel, attaches the canvas, restores saved panel
 * state and any pending scroll and zoom, and wires the tool buttons to onClick. On a close
 * request, canHandle records scroll and zoom when nothing was edited. When there are edits it
 * shows a confirm dialog instead, and SaveOnClickListener handles the answer. The done button
 * keeps the old bitmap on the undo stack, stores the result, and pops the back stack.
 */
package app.painter;

import prefs.AppPrefs;

import androidx.fragment.app.Fragment;
import base.CropState;
import app.ui.CloseRequest;
import app.ui.TouchCallback;
import app.ui.ActionDispatcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calroren.mycamera3.R;
import com.calroren.superpainter.DoodlePaint;
import com.calroren.superpainter.MenuItemActions;
import com.calroren.superpainter.PaintToolPanel;
import com.calroren.superpainter.ViewSettings;

/**
 * Paint editor over CropState's bitmap. Edits reach the state only through the button with id
 * R.id.paint_done.
 */
public class PainterFragment extends Fragment implements View.OnClickListener, TouchCallback {

    @Override
    public final boolean isReady() {
        return true;
    }

    /**
     * Created in onViewCreated; onStart, canHandle and the menu handlers rely on it, so they must
     * not run before the view exists.
     */
    public PaintToolPanel painter;
    /**
     * Non-null only between onCreateOptionsMenu and onDestroyOptionsMenu; the zoomer toggle writes
     * its checked state through it.
     */
    public Menu optionsMenu = null;

    public CropState state;

    @Override
    public final boolean canHandle(CloseRequest request)
    {
        // Scroll and zoom go into state on this path, so reopening the painter restores the view,
        // because onViewCreated applies them when curZoom > 0.
        if (!painter.isEditing){
            state.curScroll = painter.mainPaintView.getAbsScroll();
            state.curZoom = painter.mainPaintView.getAbsZoom();
            return false;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            Context context = requireContext();
            String stretchedString = context.getString(R.string.paint_leave_message);
            CharSequence msg = stretchedString;
            // Without a "#" the message stays plain text. With one, the span covers exactly that
            // character: for a message "Tap # here", indexOf returns 4 and the icon spans 4 to 5.
            int tokenInt = stretchedString.indexOf("#");
            if(tokenInt != -1){
                // Replace the "#" placeholder with an inline icon
                SpannableStringBuilder result = new SpannableStringBuilder(msg);
                ImageSpan span = new ImageSpan(context, R.drawable.ic_info_outline_black_24dp);
                result.setSpan(span, tokenInt, tokenInt + 1, 18);
                msg = result;
            }
            builder.setMessage(msg);

            // "Yes" (type 0) leaves without copying the edits into state, and "No" (type 1) only
            // closes the dialog and keeps editing.
            builder.setPositiveButton(android.R.string.yes, new SaveOnClickListener(this, 0));
            builder.setNegativeButton(android.R.string.no, new SaveOnClickListener(this, 1));
            builder.show();

            return true;
        }
    }

    @Override
    public final boolean shouldIntercept(CloseRequest request) {
        // Delegates, so an intercept check has the same side effects as canHandle, including
        // showing the dialog.
        return canHandle(request);
    }

    /**
     * Given to MenuItemActions when the canvas is attached in onViewCreated.
     */
    public final ActionDispatcher backCallback = new ActionDispatcher(14, this);

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.optionsMenu = menu;
        inflater.inflate(R.menu.menu_paint, menu);
        this.optionsMenu.findItem(R.id.enableZoomer).setChecked(ViewSettings.isZoomerEnabled(requireContext()));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paint, container, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        painter.dismissPopups();
    }

    @Override
    public final void onDestroyOptionsMenu() {
        this.optionsMenu = null;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every item is first offered to the panel, and its result is ignored. The zoomer item
        // then flips the stored preference, the paint view flag and the checkbox together.
        // Example: a stored true writes false to all three. The method always returns false.
        this.painter.onToolSelected(item.getItemId());
        if (item.getItemId() == R.id.enableZoomer) {
            boolean zoomerEnabled = ViewSettings.isZoomerEnabled(requireContext());
            Context context = requireContext();
            boolean enable = !zoomerEnabled;
            SharedPreferences.Editor editor = AppPrefs.getPrefs(context).edit();
            editor.putBoolean("zoomer", enable);
            editor.apply();
            this.painter.mainPaintView.zoomerEnabled = enable;
            this.optionsMenu.findItem(R.id.enableZoomer).setChecked(!zoomerEnabled);
        }
        return false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The panel state written here is read back in onViewCreated whenever the bundle is
        // non-null.
        this.painter.saveState(outState);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Tool buttons are consumed by the panel first; only ids it does not handle reach the done
        // check.
        if(this.painter.onToolSelected(id)){
            return;
        }
        if(id == R.id.paint_done){
            // Without edits the bitmap and undo stack are left unchanged; scroll and zoom are
            // still saved below.
            if(this.painter.isEditing) {
                state.pushUndo(state.bitmap);
                state.bitmap = painter.mainPaintView.getResultBitmap();
            }
            state.curScroll = painter.mainPaintView.getAbsScroll();
            state.curZoom = painter.mainPaintView.getAbsZoom();
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Scoped to the activity, so the same CropState is shared with other fragments of that
        // activity.
        this.state = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(CropState.class);
        this.painter = new PaintToolPanel();
        this.painter.setActivity(requireActivity(), false);
        FrameLayout previewContainer = (FrameLayout) getView().findViewById(R.id.preview_container);
        RelativeLayout relativeLayout = (RelativeLayout) getView().findViewById(R.id.paintPanel);
        Bitmap currentBitmap = this.state.bitmap;
        PaintToolPanel painter = this.painter;
        // Draws on a mutable copy so state.bitmap stays untouched until done is pressed;
        // state.bitmap must be non-null here.
        currentBitmap = currentBitmap.copy(currentBitmap.getConfig(), true);
        ActionDispatcher callback = this.backCallback;
        painter.attachCanvas(relativeLayout, currentBitmap, new MenuItemActions(painter, callback));
        painter.updateToolButtons();
        if(bundle != null){
            // Runs after attachCanvas and updateToolButtons, so the restored panel state is
            // applied on top of the freshly attached canvas.
            this.painter.restoreState(bundle);
        }
        // A positive curZoom marks a saved transform. Setting it to -1 consumes the transform, so
        // it is applied only once per save.
        if(this.state.curZoom > 0){
            // Restore the previous scroll and zoom once the view is laid out
            DoodlePaint paintView = this.painter.mainPaintView;
            paintView.pendingScroll = this.state.curScroll;
            paintView.pendingZoom = this.state.curZoom;
            paintView.hasPendingTransform = true;
            this.state.curZoom = -1f;
        }
        getView().findViewById(R.id.hand_tool).setOnClickListener(this);
        getView().findViewById(R.id.brush_tool).setOnClickListener(this);
        getView().findViewById(R.id.eraser_tool).setOnClickListener(this);
        getView().findViewById(R.id.text_tool).setOnClickListener(this);
        getView().findViewById(R.id.paint_done).setOnClickListener(this);
        // Read from preferences on each view creation, so the view matches the menu checkbox set
        // in onCreateOptionsMenu.
        this.painter.mainPaintView.zoomerEnabled = ViewSettings.isZoomerEnabled(requireContext());
        return;
    }
}
