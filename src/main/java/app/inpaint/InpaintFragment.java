/*
 * Runs the brush editing screen on the activity-shared CropState. onViewCreated attaches a
 * BrushTool to a copy of the bitmap, restores saved and carried-over view state, and may show a
 * tip. Clicks and menu items go to the tool first, and the paint button records an undo step and
 * starts a DetectTask on the shared bitmap and the mask. When the screen is asked to close,
 * canHandle either saves scroll and zoom into CropState or holds the close behind a confirm
 * dialog. toolManager and viewModel exist only from onViewCreated on, so the other callbacks
 * assume the view was created.
 */
package app.inpaint;

import androidx.fragment.app.Fragment;
import base.CropState;
import app.crop.DetectTask;
import prefs.AppPrefs;
import app.ui.CloseRequest;
import app.ui.DialogClickHandler;
import app.ui.TouchCallback;
import app.ui.ActionDispatcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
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
import android.widget.TextView;

import com.calroren.mycamera3.R;
import com.calroren.superpainter.BrushTool;
import com.calroren.superpainter.DoodlePaint;
import com.calroren.superpainter.MenuItemActions;
import com.calroren.superpainter.ViewSettings;

/**
 * Brush editing screen over a mutable copy of the shared CropState bitmap.
 */
public class InpaintFragment extends Fragment implements View.OnClickListener, TouchCallback {
    /**
     * Created in onViewCreated. onStart, the menu handlers, clicks and the close checks all use it
     * without a null check.
     */
    public BrushTool toolManager;
    /**
     * Set while the options menu exists and cleared in onDestroyOptionsMenu, so only the menu
     * callbacks read it.
     */
    public Menu optionsMenu = null;
    public CropState viewModel;
    /**
     * Built with the fixed code 13 and this fragment. onViewCreated hands it to the
     * MenuItemActions that the canvas receives.
     */
    public final ActionDispatcher updateCallback = new ActionDispatcher(13, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        optionsMenu = menu;
        inflater.inflate(R.menu.cropmenu, optionsMenu);
        // The check mark mirrors the stored zoomer setting.
        optionsMenu.findItem(R.id.enableZoomer).setChecked(
            ViewSettings.isZoomerEnabled(requireContext()));
    }

    @Override
    public final void onStart() {
        super.onStart();
        // onStart comes after onViewCreated, so toolManager is set here. Any popups still open are
        // closed each time the screen starts again.
        toolManager.dismissPopups();
    }

    @Override
    public final void onDestroyOptionsMenu() {
        optionsMenu = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop2, container, false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every item goes to toolManager first. The zoomer toggle then updates the preference, the
        // view and the check mark together.
        toolManager.onToolSelected(item.getItemId());
        if (item.getItemId() == R.id.enableZoomer) {
            // The new value is the stored setting flipped, so each selection toggles it. apply
            // writes it without blocking.
            boolean zoomerEnabled = !ViewSettings.isZoomerEnabled(requireContext());
            SharedPreferences.Editor editor = AppPrefs.getPrefs(requireContext()).edit();
            editor.putBoolean("zoomer", zoomerEnabled);
            editor.apply();
            toolManager.mainPaintView.zoomerEnabled = zoomerEnabled;
            optionsMenu.findItem(R.id.enableZoomer).setChecked(zoomerEnabled);
        }
        // Returning false lets the selection go on to other handlers, even for the zoomer item
        // handled here.
        return false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the tool's state goes into the bundle. restoreState reads it back in onViewCreated.
        toolManager.saveState(outState);
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final boolean shouldIntercept(CloseRequest request) {
        // Intercepting and handling are the same decision here, and both depend on whether editing
        // is in progress.
        return canHandle(request);
    }

    @Override
    public final boolean canHandle(CloseRequest request) {
        // When not editing, the view position is saved and false lets the close go ahead. While
        // editing, a confirm dialog holds the close and true is returned.
        if (!toolManager.isEditing) {
            // The next onViewCreated picks these up through its check for a positive curZoom.
            viewModel.curScroll = toolManager.mainPaintView.getAbsScroll();
            viewModel.curZoom = toolManager.mainPaintView.getAbsZoom();
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        Context context = requireContext();
        CharSequence message = context.getString(R.string.instrument_error);
        // a '#' in the message is shown as the info icon
        int intendedIconIndex = message.toString().indexOf("#");
        // Only the first '#' is replaced. If there is none, the text is shown plain.
        if (intendedIconIndex != -1) {
            Spannable spannable = new SpannableStringBuilder(message);
            ImageSpan imageSpan = new ImageSpan(context, R.drawable.ic_info_outline_black_24dp);
            // The icon span covers exactly the one '#' character.
            spannable.setSpan(imageSpan, intendedIconIndex, intendedIconIndex + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            message = spannable;
        }
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.yes, new ConfirmListener(this, 0));
        builder.setNegativeButton(android.R.string.no, new ConfirmListener(this, 1));
        // show returns at once, so the close is held by the true returned below while the dialog
        // waits for an answer.
        builder.show();
        return true;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Tool buttons claimed by toolManager take priority. Only unclaimed ids reach the checks
        // below.
        if (toolManager.onToolSelected(id)) {
            return;
        }
        if (id == R.id.paintbtn) {
            // The undo copy is taken before the task starts, so it holds the bitmap as it was
            // before detection. The same call clears redo and counts one change.
            viewModel.pushUndo(viewModel.bitmap);
            // Detection runs on the shared bitmap and the painted mask.
            new DetectTask(this, viewModel.bitmap, toolManager.mainPaintView.getMask()).execute();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The provider is scoped to the activity, so every screen of the activity gets the same
        // CropState instance.
        viewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(CropState.class);
        toolManager = new BrushTool();
        // The tool is bound to the activity before it is given a canvas and before its buttons are
        // updated.
        toolManager.setActivity(requireActivity(), true);
        FrameLayout previewContainer = getView().findViewById(R.id.preview_container);
        RelativeLayout brushPaintPanel = getView().findViewById(R.id.paintPanel);
        // Edits go to a mutable copy, so strokes do not alter viewModel.bitmap.
        Bitmap bitmap = viewModel.bitmap.copy(viewModel.bitmap.getConfig(), true);
        toolManager.attachCanvas(brushPaintPanel, bitmap, new MenuItemActions(toolManager, updateCallback));
        toolManager.updateToolButtons();
        if (savedInstanceState != null) {
            // This runs after the canvas is attached and the buttons are updated, so the saved
            // tool state is applied to the new canvas.
            toolManager.restoreState(savedInstanceState);
        }
        float zoom = viewModel.curZoom;
        // A positive savedZoom marks a stored view. Setting it to -1 after handing it to the paint
        // view applies it only once.
        if (zoom > 0) {
            // restore the zoom kept from the previous screen
            DoodlePaint paintView = toolManager.mainPaintView;
            paintView.pendingScroll = viewModel.curScroll;
            paintView.pendingZoom = zoom;
            paintView.hasPendingTransform = true;
            viewModel.curZoom = -1;
        }
        // Both buttons report to onClick, where toolManager gets the first chance at each id.
        getView().findViewById(R.id.miUndo).setOnClickListener(this);
        getView().findViewById(R.id.paintbtn).setOnClickListener(this);
        SharedPreferences prefs = AppPrefs.getPrefs(requireContext());
        // The tip shows until the opt-out is stored. A missing key means it is shown.
        boolean dontShowAgain = prefs.getBoolean("inpaint_dontshowtip", false);
        if (!dontShowAgain) {
            TextView msg;
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            // Inflated without a parent because setView makes the dialog its container.
            View dontShowLayout = requireActivity().getLayoutInflater()
                .inflate(R.layout.alert_dont_show_again, null);
            msg = dontShowLayout.findViewById(R.id.messageText);
            Context context = requireContext();
            // toString drops any styling from the resource before the icon span is added.
            CharSequence message = requireActivity().getText(R.string.inpainting_tip).toString();
            // a '#' in the message is shown as the info icon
            int intendedIconIndex = message.toString().indexOf("#");
            if (intendedIconIndex != -1) {
                Spannable spannable = new SpannableStringBuilder(message);
                ImageSpan imageSpan = new ImageSpan(context, R.drawable.ic_info_outline_black_24dp);
                spannable.setSpan(imageSpan, intendedIconIndex, intendedIconIndex + 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                message = spannable;
            }
            msg.setText(message);
            builder.setView(dontShowLayout)
                .setPositiveButton(android.R.string.ok, new DialogClickHandler(this, dontShowLayout, 2));
            builder.show();
        }
    }

}
