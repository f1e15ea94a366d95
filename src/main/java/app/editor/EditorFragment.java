/*
 * Hosts the photo editor: a single mutable bitmap is shown in a TouchImageView and edited in
 * place, while the activity-scoped CropState keeps the one-step undo and redo bitmaps, the change
 * count, the source and result URIs and the zoom to restore. selectTool opens an adjustment tool;
 * while activeTool is set, the tab bar gives way to sliders and undo and redo act on slider
 * positions instead of pixels. onViewCreated must run first, since it sets the viewModel and
 * bitmap that the menu, buttons and tools use. Finishing saves a JPEG when needed and hands the
 * bitmap and zoom back through CropState.
 */
package app.editor;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calroren.mycamera3.MainActivity;
import com.calroren.mycamera3.R;
import com.calroren.mycamera3.ui.editor.TouchImageView;

import app.ui.CloseRequest;
import app.ui.DialogClickHandler;
import app.ui.TouchCallback;

import androidx.fragment.app.Fragment;
import base.CropState;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.TooltipCompat;
import androidx.exifinterface.media.ExifInterface;

import app.ui.NoOpClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Objects;

/**
 * Photo editor screen: applies adjustment tools to the image, keeps undo/redo state
 * and saves the result.
 */
public class EditorFragment extends Fragment implements
        View.OnClickListener, TouchCallback {

  public static final int DEFAULT_TOOL = 0;
  public CropState viewModel;
  public TouchImageView imageView;
  /**
   * Undo, redo and commitBitmap draw into this object instead of replacing it, so imageView keeps
   * showing the same Bitmap and only needs an invalidate.
   */
  public Bitmap bitmap;
  /**
   * Null when no tool is open; this decides what undo, redo, back and the menu enabled states do.
   */
  public EditTool activeTool;
  /**
   * Set in onCreateOptionsMenu and cleared in onDestroyView; updateMenuItems does nothing while it
   * is null.
   */
  public Menu menu;

  @Override public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
    // invoked.
    setHasOptionsMenu(true);
  }

  @Override public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    inflater.inflate(R.menu.menu_edit, menu);
    this.menu = menu;
    // Enables undo and redo at once to match the state already held in the view model.
    updateMenuItems();
  }

  @Override public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_image_view, container, false);
  }

  @Override public final void onDestroyView() { super.onDestroyView(); menu = null; }

  @Override public final boolean onOptionsItemSelected(@NonNull final MenuItem item) {
    final int id = item.getItemId();
    if (id == R.id.nav_undo) {
      // There is only one undo slot and one redo slot, so undo and redo swap a single step; for
      // example numChanges goes from 2 to 1 and a second undo does nothing until another change is
      // made.
      if (activeTool == null) {
        final CropState state = viewModel;
        final Bitmap current = bitmap;
        if (state.undoBitmap != null) {
          // The copy is taken before drawing so that redo keeps the pixels from before the undo.
          state.redoBitmap = current.copy(current.getConfig(), true);
          new Canvas(current).drawBitmap(state.undoBitmap, 0.0F, 0.0F, null);
          state.undoBitmap = null;
          state.numChanges--;
        }
        updateMenuItems();
        imageView.invalidate();
      } else {
        // With a tool open, undo puts the sliders back to the tool's defaults and keeps the prior
        // positions for redo; for example sliders at 70 and 40 are both read here before
        // setProgress overwrites them, then stored in progressOne and progressTwo.
        int[] oldProgress = activeTool.getDefaultProgress();
        final SeekBar first = getView().findViewById(R.id.seek_one);
        final SeekBar second = getView().findViewById(R.id.seek_two);
        final int firstProgress = first.getProgress(), secondProgress = second.getProgress();
        first.setProgress(oldProgress[0]);
        second.setProgress(oldProgress[1]);
        activeTool.progressOne = firstProgress;
        activeTool.progressTwo = secondProgress;
        updateMenuItems();
      }
      return true;
    }
    if (id == R.id.nav_redo) {
      if (activeTool == null) {
        final CropState state = viewModel;
        final Bitmap current = bitmap;
        if (state.redoBitmap != null) {
          state.undoBitmap = current.copy(current.getConfig(), true);
          new Canvas(current).drawBitmap(state.redoBitmap, 0.0F, 0.0F, null);
          state.redoBitmap = null;
          state.numChanges++;
        }
        updateMenuItems();
        imageView.invalidate();
      } else {
        final SeekBar first = getView().findViewById(R.id.seek_one);
        final SeekBar second = getView().findViewById(R.id.seek_two);
        // Redo restores the stored slider positions, then sets -1, which updateMenuItems reads as
        // nothing left to redo.
        first.setProgress(activeTool.progressOne);
        second.setProgress(activeTool.progressTwo);
        activeTool.progressOne = activeTool.progressTwo = -1;
        updateMenuItems();
      }
      return true;
    }
    // Returning false lets other handlers process menu items that are neither undo nor redo.
    return false;
  }

  @Override public final void onResume() {
    super.onResume();
  }

  @Override public final void onSaveInstanceState(@NonNull final Bundle output) {
    // The bitmap is stored under "mBitmap"; onViewCreated reads it back only when the view model
    // does not already hold a bitmap.
    com.calroren.mycamera3.FileUtils.saveBitmap(getContext(), output, "mBitmap", bitmap);
  }

  @Override
  public final void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Scoped to the activity, so the same CropState outlives this fragment and is shared with
    // other fragments of that activity.
    viewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(CropState.class);
    // The bitmap source, in order: the one handed over in the view model, then saved state, then
    // decoding finalUri or originUri further down.
    bitmap = savedInstanceState != null
            && viewModel.bitmap == null
            ? com.calroren.mycamera3.FileUtils.loadBitmap(savedInstanceState, "mBitmap")
            : viewModel.bitmap;
    // Cleared so a handed-over bitmap is taken only once; finishing puts it back.
    viewModel.bitmap = null;
    imageView = getView().findViewById(R.id.main_image);
    if (bitmap == null) {
      // A saved result is preferred over the original image.
      final Uri outUri = viewModel.finalUri != null ? viewModel.finalUri : viewModel.originUri;
      try (InputStream in = getActivity().getContentResolver().openInputStream(outUri)) {
        // A stream that cannot be decoded leaves bitmap null, and an IOException is only printed.
        bitmap = BitmapFactory.decodeStream(in);
      } catch (final java.io.IOException error) {
        error.printStackTrace();
      }
    }
    // Without a bitmap the method returns before any image, button or menu set-up.
    if (bitmap == null) return;
    // Undo, redo and commitBitmap draw on a Canvas built over this bitmap, and a Canvas needs a
    // mutable bitmap.
    if (!bitmap.isMutable()) bitmap = bitmap.copy(bitmap.getConfig(), true);
    // The perspective crop task starts only on a fresh creation with corners set, so it does not
    // run again after a state restore.
    if (viewModel.corners != null && savedInstanceState == null) {
      PerspectiveCropTask task = new PerspectiveCropTask();
      task.editor = this;
      task.execute(bitmap);
    }
    imageView.setImageBitmap(bitmap);
    // A positive curZoom means a zoom was stored on finishing; resetting it to -1 makes the
    // restore happen only once.
    if (viewModel.curZoom > 0.0F) {
      imageView.pendingRestore = true;
      imageView.restoreScroll = viewModel.curScroll;
      imageView.restoreZoom = viewModel.curZoom;
      viewModel.curZoom = -1;
    }
    final FloatingActionButton addBtn = getView().findViewById(R.id.main_add);
    TooltipCompat.setTooltipText(addBtn, getActivity().getText(R.string.load_image));
    addBtn.setOnClickListener(new ButtonClickListener(this, 0));
    // buttons
    getView().findViewById(R.id.edit_finish).setOnClickListener(this);
    getView().findViewById(R.id.edit_filters).setOnClickListener(this);
    getView().findViewById(R.id.edit_frame).setOnClickListener(this);
    getView().findViewById(R.id.edit_text_view).setOnClickListener(this);
    getView().findViewById(R.id.edit_preferences).setOnClickListener(this);
    updateMenuItems();
  }

  @Override public final boolean isReady() {
    return false;
  }

  public final void updateHost(boolean edit) {
    if (getActivity() instanceof MainActivity) {
      // the Up button follows the open tool
      ((MainActivity) getActivity()).updateHomeButton();
    }
  }

  // leaves the active tool, or asks before leaving with unsaved edits
  @Override public final boolean canHandle(CloseRequest request) {
    // With no tool open, back asks for confirmation only when there are unsaved changes and
    // returns true to hold the close; with none it returns false and the close goes ahead.
    if (activeTool == null) {
      // viewModel is still null before onViewCreated, and in that case nothing is pending.
      if (viewModel != null && viewModel.numChanges > 0) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final Context context = getContext();
        final String text = context.getString(R.string.confirm_apply_edits);
        CharSequence message = text;
        int cameraIconIndex;
        // '#' in the message is shown as the camera icon
        if ((cameraIconIndex = text.indexOf("#")) != -1) {
          SpannableStringBuilder ssb = new SpannableStringBuilder(message);
          ssb.setSpan(new ImageSpan(context, R.drawable.ic_photo_camera),
                                    cameraIconIndex, cameraIconIndex + 1,
                  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
          message = ssb;
        }
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.yes, new DialogClickHandler(this, request, 1));
        builder.setNegativeButton(android.R.string.no, new NoOpClickListener());
        builder.show();
        return true;
      } else return false;
    }
    // With a tool open, back only leaves the tool and restores the tab bar and the add button, so
    // a second back reaches the confirmation.
    getView().findViewById(R.id.edit_tab_bar).setVisibility(View.VISIBLE);
    getView().findViewById(R.id.crop_tab_bar).setVisibility(View.INVISIBLE);
    getView().findViewById(R.id.main_add).setVisibility(View.VISIBLE);
    // reset runs before the reference is dropped, and updateMenuItems then shows the view-model
    // undo and redo again.
    activeTool.reset();
    activeTool = null;
    imageView.invalidate();
    updateMenuItems();
    updateHost(false);
    return true;
  }

  @Override public final boolean shouldIntercept(CloseRequest request) {
    // Deciding to intercept also performs the close or shows the dialog, because canHandle has
    // those side effects.
    return canHandle(request);
  }

  @Override public final void onClick(@NonNull final View v) {
    int id = v.getId();
    if (id == R.id.edit_text_view) {
      PopupMenu menu = new PopupMenu(getActivity(), v);
      menu.inflate(R.menu.text_tools);
      menu.setOnMenuItemClickListener(new MenuClickListener(this, 2));
      menu.show();
    } else if (id == R.id.edit_preferences) {
      PopupMenu menu = new PopupMenu(getActivity(), v);
      menu.inflate(R.menu.adjust_tools);
      menu.setOnMenuItemClickListener(new MenuClickListener(this, 3));
      menu.show();
    } else if (id == R.id.edit_frame) {
      PopupMenu menu = new PopupMenu(getActivity(), v);
      menu.inflate(R.menu.frame_options);
      menu.setOnMenuItemClickListener(new MenuClickListener(this, 0));
      menu.show();
    } else if (id == R.id.edit_filters) {
      PopupMenu menu = new PopupMenu(getActivity(), v);
      menu.inflate(R.menu.filters_menu);
      menu.setOnMenuItemClickListener(new MenuClickListener(this, 1));
      menu.show();
    } else if (id == R.id.edit_finish) {
      FragmentActivity activity = getActivity();
      final CropState state = viewModel;
      // A save is needed for a camera image, for unsaved changes, or when no result was ever
      // saved; otherwise control goes straight to handing the state back.
      final boolean result = Boolean.valueOf(state.fromCamera || state.numChanges > 0 || state.finalUri == null);
      if (result) {
        // The image name is the current time in milliseconds as a decimal string.
        final String name = Long.toString(new Date().getTime());
        final Uri input = viewModel.originUri;
        final boolean autocrop = viewModel.fromCamera;
        final Point[] cp = viewModel.cropPoints;
        final Bitmap bitmap = this.bitmap;
        Uri outUri = null;
        try {
          final File outFile = new File(com.calroren.mycamera3.FileUtils.tempJpegPath(activity, "tmp"));
          String outPath = null;
          // save bitmap
          try {
            final FileOutputStream out = new FileOutputStream(outFile);
            // The JPEG at quality 85 goes to a temporary file first; any failure leaves outPath
            // null and skips the metadata and the copy.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.close();
            outPath = outFile.getPath();
          } catch (final Throwable ignore) {
          }
          // save crop data to MakerNote exif
          if (outPath != null) {
            final ExifInterface exif = new ExifInterface(outPath);
            // MakerNote layout: the origin URI (or a single space), the autocrop flag 1 or 0, then
            // four x and y pairs, each field ending in ';'; with no input and no crop points it is
            // " ;0;2500;2500;7500;2500;7500;7500;2500;7500;".
            String makerNote = (input != null ? input.toString() : " ") + ";";
            makerNote += (autocrop ? "1;" : "0;");
            if (cp == null) {
              makerNote += "2500;2500;7500;2500;7500;7500;2500;7500;";
            } else {
              // cropPoints must hold at least four points; any further ones are ignored.
              for (int i = 0; i < 4; i++) {
                makerNote += Integer.toString(cp[i].x) + ";" + Integer.toString(cp[i].y) + ";";
              }
            }
            exif.setAttribute("MakerNote", makerNote);
            exif.saveAttributes();
            // copy the tmp file to the output uri
            final File file = new File(outPath);
            try {
              // The temporary file is copied to a new pending image in 1 KB chunks; outUri is set
              // only after the copy and the publish succeed.
              final Uri dstUri = com.calroren.mycamera3.FileUtils.newPendingImage(activity, name);
              final InputStream in = new FileInputStream(file);
              final ContentResolver resolver = activity.getContentResolver();
              final OutputStream out = resolver.openOutputStream(dstUri);
              final byte[] buf = new byte[1024];
              int len;
              while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
              }
              in.close();
              out.close();
              com.calroren.mycamera3.FileUtils.publishImage(activity, resolver, dstUri);
              outUri = dstUri;
            } catch (final Exception ignored) {
            }
            // The temporary file is removed whether or not the copy succeeded, since copy errors
            // are caught above.
            file.delete();
            com.calroren.mycamera3.FileUtils.publishImage(activity, activity.getContentResolver(), outUri);
          }
        } catch (final Exception ignored) {
          outUri = null;
        }
        // A failed save stores null, so the next finish tries again through the finalUri == null
        // condition.
        viewModel.finalUri = outUri;
        if (outUri != null) {
          // After a save, undo history and the change count are cleared, so leaving no longer asks
          // for confirmation.
          viewModel.undoBitmap = viewModel.redoBitmap = null;
          viewModel.numChanges = 0;
        }
      }
      // Cleared so that coming back to this editor does not start the perspective crop again.
      viewModel.corners = null;
      viewModel.bitmap = bitmap;
      // Zoom and scroll are stored for onViewCreated to restore when the editor is shown again.
      viewModel.curZoom = imageView.getAbsZoom();
      viewModel.curScroll = imageView.getAbsScroll();
      activity = getActivity();
      if (activity instanceof MainActivity) {
        ((MainActivity) activity).showSettingsFragment();
      }
    }
  }

  // switches to the sliders of the chosen adjustment tool
  public static void selectTool(final EditorFragment editor, int option) {
    // The edit tab bar and add button are hidden and the slider bar is shown; canHandle reverses
    // this.
    editor.getView().findViewById(R.id.edit_tab_bar).setVisibility(View.INVISIBLE);
    editor.getView().findViewById(R.id.crop_tab_bar).setVisibility(View.VISIBLE);
    editor.getView().findViewById(R.id.main_add).setVisibility(View.INVISIBLE);
    final ImageView first = editor.getView().findViewById(R.id.icon_one);
    final ImageView second = editor.getView().findViewById(R.id.icon_two);
    final SeekBar barone = editor.getView().findViewById(R.id.seek_one);
    final SeekBar bartwo = editor.getView().findViewById(R.id.seek_two);
    // Both sliders span 0 to 100 for every tool.
    int max = 100;
    barone.setMax(max);
    bartwo.setMax(max);
    if (option == R.id.adjust_brightness) {
      BrightnessContrastFilter bri = new BrightnessContrastFilter(
              editor.bitmap, editor.imageView);
      // Each tool starts at neutral values: contrast 1 and brightness 0, hue 0 and saturation 1,
      // or gamma 1.
      bri.contrast = 1.0F;
      editor.activeTool = bri;
      bri.brightness = 0.0F;
      bri.colorMatrix = new ColorMatrix();
      // The second slider row is shown for the two-value tools and hidden for gamma, which uses
      // one slider.
      editor.getView().findViewById(R.id.slider_two_row).setVisibility(View.VISIBLE);
      first.setImageResource(R.drawable.ic_brightness);
      second.setImageResource(R.drawable.ic_contrast);
      editor.getView().findViewById(R.id.slider_button).setVisibility(View.VISIBLE);
    } else if (option == R.id.adjust_saturation) {
      SaturationFilter saturationFilter = new SaturationFilter(
              editor.bitmap, editor.imageView);
      saturationFilter.hue = 0.0F;
      editor.activeTool = saturationFilter;
      saturationFilter.saturation = 1.0F;
      saturationFilter.colorMatrix = new ColorMatrix();
      editor.getView().findViewById(R.id.slider_two_row).setVisibility(View.VISIBLE);
      first.setImageResource(R.drawable.ic_hue);
      second.setImageResource(R.drawable.ic_invert_colors);
      editor.getView().findViewById(R.id.slider_button).setVisibility(View.INVISIBLE);
    } else if (option == R.id.adjust_gamma) {
      GammaFilter gammaFilter = new GammaFilter(
              editor.bitmap, editor.imageView);
      gammaFilter.gamma = 1.0F;
      editor.activeTool = gammaFilter;
      // The gamma tool gets its own mutable copy of the bitmap as it is before adjusting.
      gammaFilter.original = editor.bitmap.copy(editor.bitmap.getConfig(), true);
      editor.getView().findViewById(R.id.slider_two_row).setVisibility(View.INVISIBLE);
      first.setImageResource(R.drawable.ic_gamma);
      editor.getView().findViewById(R.id.slider_button).setVisibility(View.VISIBLE);
    }
    // Runs after activeTool is set, so undo and redo follow the tool's state.
    editor.updateMenuItems();
    editor.updateHost(true);
    // The default positions are applied before this call attaches its slider listeners below.
    int[] progress = editor.activeTool.getDefaultProgress();
    barone.setProgress(progress[0]);
    bartwo.setProgress(progress[1]);
    // button listeners
    editor.getView().findViewById(R.id.icon_three).setOnClickListener(new ButtonClickListener(editor, 1));
    editor.getView().findViewById(R.id.slider_button).setOnClickListener(new SeekBarSyncListener(editor, barone, bartwo));
    // The first argument tells each listener which slider it serves, 0 or 1.
    barone.setOnSeekBarChangeListener(new SliderChangeListener(0, editor));
    bartwo.setOnSeekBarChangeListener(new SliderChangeListener(1, editor));
  }

  public static void commitBitmap(EditorFragment editor, Bitmap bitmap) {
    // The current pixels go to pushUndo before they are overwritten, so this order must stay.
    editor.viewModel.pushUndo(editor.bitmap);
    editor.updateMenuItems();
    // The rendered bitmap is drawn at the origin into the shown bitmap; a smaller source leaves
    // the rest of the pixels as they were.
    new Canvas(editor.bitmap).drawBitmap(bitmap, 0, 0, null);
    editor.imageView.invalidate();
  }

  public final void updateMenuItems() {
    // Until both the menu and the view model exist there is nothing to update.
    if (menu == null || viewModel == null) {
      return;
    }
    MenuItem undo = menu.findItem(R.id.nav_undo);
    MenuItem redo = menu.findItem(R.id.nav_redo);
    // With no tool, undo and redo are enabled only when the matching view-model bitmap exists.
    if (activeTool == null) {
      if (undo != null) {
        undo.setEnabled(viewModel.undoBitmap != null);
      }
      if (redo == null) {
        return;
      }
      redo.setEnabled(viewModel.redoBitmap != null);
    } else {
      redo.setEnabled(false);
      // With a tool open, undo follows canApply and redo is enabled only while slider positions
      // are stored, that is progressOne is 0 or more.
      undo.setEnabled(activeTool.canApply());
      redo.setEnabled(activeTool.progressOne >= 0);
    }
  }
}
