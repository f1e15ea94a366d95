/*
 * Shows one picture from the shared CropState view model and runs the buttons around it.
 * onActivityCreated fetches the model, takes its bitmap or decodes finalUri, checks the stored
 * saved-output note, restores a pending zoom and wires every button to onClick. onClick dispatches
 * by view id: share a copy, confirm a delete, hand the picture to the crop or editor screen, show
 * info, start a save-as request whose result onActivityResult copies into, or reset. resetEditor
 * clears the model and, inside MainActivity, swaps in a fresh GalleryFragment.
 */
package settings;

import androidx.fragment.app.Fragment;
import base.CropState;

import app.gallery.GalleryFragment;
import app.ui.CloseRequest;
import app.ui.TouchCallback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.fragment.app.FragmentTransaction;

import com.calroren.mycamera3.FileUtils;
import com.calroren.mycamera3.MainActivity;
import com.calroren.mycamera3.R;
import com.calroren.mycamera3.ui.editor.TouchImageView;

/**
 * Shows the source image held in the activity's CropState and offers share, delete, save-as and
 * edit actions.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, TouchCallback {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Fetched in onActivityCreated; onClick and resetEditor read it, so they only work after that
     * has run.
     */
    public CropState viewModel;
    public TouchImageView imageView;
    /**
     * Taken out of the model when the view is set up, and given back to it only by the sett_saved
     * action.
     */
    public Bitmap bitmap;
    /** the picture this viewer shows, which Edit may take out of the model */
    public Uri shownUri;

    /**
     * Clears every CropState field so the next image starts from defaults, then returns to a fresh
     * gallery when hosted by MainActivity.
     */
    public final void resetEditor() {
        getActivity();

        final CropState model
                = viewModel;

        // finalUri is cleared too, but shownUri keeps this viewer's picture, which
        // onActivityCreated puts back if this fragment is shown again.
        model.originUri = null;
        model.finalUri = null;

        model.corners = null;

        model.angle = 0f;
        model.canCalculate = false;
        model.aspectNom = -1;
        model.aspectDenom = 1;

        model.bitmap = null;
        model.fromCamera = true;

        model.undoBitmap = null;
        model.redoBitmap = null;

        model.curScroll = null;
        // -1 means no saved zoom; onActivityCreated restores only positive values.
        model.curZoom = -1f;
        model.numChanges = 0;

        FragmentActivity fragmentActivity = getActivity();
        // Outside MainActivity only the model is cleared, and the screen stays as it is.
        if (fragmentActivity instanceof MainActivity) {
            MainActivity activity = (MainActivity) fragmentActivity;
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            GalleryFragment galleryFragment = new GalleryFragment();
            // The activity keeps a reference to the gallery that is now shown.
            activity.currentFragment = galleryFragment;
            transaction.replace(R.id.container, galleryFragment);
            // On the back stack, so Back returns to the fragment that this gallery replaced.
            transaction.addToBackStack(null);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
            // Runs after currentFragment is set, so anything it reads there is already the
            // gallery.
            activity.updateHomeButton();
        }
    }

    /**
     * As a TouchCallback this viewer always answers false: it is never ready, and it neither
     * handles nor intercepts any CloseRequest.
     */
    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final boolean canHandle(CloseRequest request) {
        return false;
    }

    @Override
    public final boolean shouldIntercept(CloseRequest request) {
        return false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.fragment_editor,
                container,
                false);
    }

    @Override
    public final void onClick(View v) {
        final int id
                = v.getId();

        // Ids not listed here fall through and do nothing.
        switch (id) {
            case R.id.sett_share: {
                // shareCopy makes the copy that is actually sent, not finalUri itself.
                Uri uri = FileUtils.shareCopy(
                        requireContext(),
                        viewModel.finalUri,
                        "Image");

                // The MIME type is always image/jpeg, whatever the copy holds.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The read grant covers the intent's ClipData, so putting the stream there as well
                // lets the chosen app open it.
                intent.setClipData(ClipData.newUri(
                        requireContext().getContentResolver(),
                        requireContext().getString(
                                R.string.send_to),
                        uri));

                startActivity(Intent.createChooser(
                        intent, requireContext().getString(
                                R.string.send_to)));
                break;
            }
            case R.id.delete: {
                final AlertDialog.Builder dialog
                        = new AlertDialog.Builder(requireContext());

                dialog.setMessage(
                        R.string.confirm_delete);
                // Yes and No share one listener class, told apart by mode 0 and mode 1.
                dialog.setPositiveButton(
                        android.R.string.yes,
                        new DeleteClickListener(this, 0));
                dialog.setNegativeButton(
                        android.R.string.no,
                        new DeleteClickListener(this, 1));
                dialog.show();

                break;
            }
            case R.id.sett_saved: {
                String savedUri = FileUtils.makerNote(
                        requireContext(),
                        viewModel.finalUri);
                // A null note means nothing is stored, and the model is left as it was.
                if (savedUri != null) {
                    // The stored value is "uri" or "uri;flag". Only the first part is the output
                    // URI, and a flag of exactly "1" sets keepRatio.
                    String[] uris = savedUri.split(";");

                    Uri uri = Uri.parse(uris[0]);
                    if (uri != null) {
                        // The stream is opened and closed only to check the saved output is still
                        // readable. Any failure treats it as absent.
                        try {
                            // A null stream also ends in the catch, since close() on it throws, so
                            // the uri counts as absent.
                            requireContext().getContentResolver()
                                    .openInputStream(uri).close();
                        } catch (Throwable e) {
                            uri = null;
                        }
                    }
                    if (uri != null) {
                        viewModel.setOutputUri(uri);
                        // fromCamera becomes true only for a second part of exactly "1" and false
                        // for any other; with no second part it keeps its value.
                        if (uris.length > 1) {
                            viewModel.fromCamera = uris[1].compareTo("1") == 0;
                        }
                    }
                }
                // These are handed over so the next screen, and this one on return, can reuse the
                // bitmap and view position.
                viewModel.bitmap = bitmap;
                // Read from the view, so this action needs onActivityCreated to have found
                // imageView first.
                viewModel.curZoom = imageView.getAbsZoom();
                viewModel.curScroll = imageView.getAbsScroll();

                FragmentActivity fragmentActivity = getActivity();
                // With a readable saved output, go straight to filters; otherwise start at
                // cropping.
                if (viewModel.originUri != null) {
                    // Outside MainActivity neither screen opens, though the model has already been
                    // updated.
                    if (fragmentActivity instanceof MainActivity) {
                        ((MainActivity) fragmentActivity).showCropFragment();
                    }
                } else {
                    if (fragmentActivity instanceof MainActivity) {
                        ((MainActivity) fragmentActivity).showEditorFragment();
                    }
                }
                break;
            }
            case R.id.remove_file: {
                // Shows details of finalUri; nothing in the model changes.
                FileUtils.showInfo(
                        requireContext(),
                        viewModel.finalUri);
                break;
            }
            case R.id.remove_uri: {
                String name = FileUtils.displayName(
                        requireContext(),
                        viewModel.finalUri);
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/jpeg");
                // The current file's display name is offered as the new document's title, and
                // EXTRA_INITIAL_URI only suggests where the picker starts.
                intent.putExtra(Intent.EXTRA_TITLE, name);
                intent.putExtra(
                        DocumentsContract.EXTRA_INITIAL_URI,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // 30960 must match the request code checked in onActivityResult.
                startActivityForResult(intent, 30960);
                break;
            }
            case R.id.set_wallpaper:
                // This button only clears the model and returns to the gallery.
                resetEditor();
                break;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so the activity's other fragments get the same CropState and see
        // what is written here.
        viewModel = new ViewModelProvider(
                requireActivity()).get(CropState.class);
        // Back from an edit, this viewer shows and acts on its own picture again.
        if (shownUri != null) {
            viewModel.finalUri = shownUri;
            viewModel.bitmap = null;
        }
        // Recorded on each pass, so a later pass can put this viewer's picture back after another
        // screen has changed finalUri.
        shownUri = viewModel.finalUri;

        // The bitmap is taken out of the model so only this fragment holds it.
        bitmap = viewModel.bitmap;
        viewModel.bitmap = null;

        // getView() has a view here because onCreateView always returns the inflated layout.
        imageView = getView().findViewById(
                R.id.image_view);

        // Decode from the source only when no bitmap was handed over. A failed decode sends the
        // user back to the gallery.
        if (bitmap == null) {
            Uri uri = viewModel.finalUri;
            try (java.io.InputStream in = getActivity()
                        .getContentResolver().openInputStream(uri)) {
                // Data that is not an image gives a null bitmap without an exception, so only a
                // failed open or read reaches resetEditor.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
                resetEditor();
            }
        }
        // The same note check as the sett_saved action, run here only to decide the button's
        // visibility.
        String savedUri = FileUtils.makerNote(
                requireContext(),
                viewModel.finalUri);
        if (savedUri != null) {
            String[] uris = savedUri.split(";");
            Uri uri = Uri.parse(uris[0]);
            if (uri != null) {
                try {
                    requireContext().getContentResolver()
                            .openInputStream(uri).close();
                } catch (Throwable e) {
                    uri = null;
                }
            }
            // The saved button stays visible when nothing is stored. It is hidden only when a
            // stored output no longer opens.
            if (uri == null) {
                getView().findViewById(
                        R.id.sett_saved).setVisibility(View.GONE);
            }
        }

        imageView.setImageBitmap(bitmap);

        // Only a positive zoom is applied, so the -1 that resetEditor writes skips the restore.
        if (viewModel.curZoom > 0) {
            TouchImageView cropView = imageView;
            PointF scroll = viewModel.curScroll;
            float zoom = viewModel.curZoom;

            // The view applies this saved zoom and scroll itself. Resetting zoomLevel to -1 makes
            // the restore happen once.
            cropView.pendingRestore = true;
            cropView.restoreScroll = scroll;
            cropView.restoreZoom = zoom;

            viewModel.curZoom = -1f;
        }

        // Buttons are wired last, after the model, bitmap and view are in place, so no click
        // reaches onClick before viewModel is set.
        getView().findViewById(
                R.id.delete).setOnClickListener(this);
        getView().findViewById(
                R.id.sett_saved).setOnClickListener(this);
        getView().findViewById(
                R.id.sett_share).setOnClickListener(this);
        getView().findViewById(
                R.id.remove_uri).setOnClickListener(this);
        getView().findViewById(
                R.id.remove_file).setOnClickListener(this);
        getView().findViewById(
                R.id.set_wallpaper).setOnClickListener(this);

        getActivity();
    }

    @Override
    public final void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        // Result of the "save as" document request started from onClick.
        if (requestCode == 30960 &&
                resultCode == Activity.RESULT_OK) {
            // The chosen document URI is the target for the source image.
            Uri uri = data.getData();
            // The copy is of finalUri's current content, not of the bitmap on screen.
            FileUtils.copyContent(requireContext(),
                    viewModel.finalUri,
                    uri);
        }
        // Runs for every result, including ones not handled here.
        super.onActivityResult(
                requestCode,
                resultCode,
                data);
    }
}
