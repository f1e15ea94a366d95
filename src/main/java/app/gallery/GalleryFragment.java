/*
 * Shows the device's images as a grid that a loader reads from MediaStore, sorted on
 * date_modified, and handles the toolbar, the options menu and the picker results that act on
 * those images. Changing the sort direction restarts the loader, and each finished load builds a
 * fresh MediaAdapter that reports selections back to this fragment. Copy, move and info actions
 * first store the adapter's selection in selectedUris. That list is saved with the instance state
 * and read again in onActivityResult once a document picker returns. The CropState view model,
 * taken from the activity in onViewCreated, carries the chosen or captured image URI to the crop
 * or settings screen that MainActivity shows.
 */
package app.gallery;

import prefs.AppPrefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calroren.mycamera3.MainActivity;
import com.calroren.mycamera3.R;
import com.calroren.superpainter.PaintUtilsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.TooltipCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import base.CropState;
import com.bumptech.glide.util.Preconditions;
import app.ui.TouchCallback;
import app.ui.NoOpClickListener;
import app.ui.CloseRequest;
import actions.EmailClickListener;

public class GalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<MediaStoreData>>, ActionMode.Callback, TouchCallback, GallerySelectionListener, View.OnClickListener {
    public static final int DEFAULT_SORT_MODE = 0;
    public MediaAdapter adapter;
    public Menu optionsMenu;
    public RecyclerView recyclerView;
    public CropState viewModel;
    /**
     * Filled from the adapter when copy, move or info acts on a selection, and read later by
     * onActivityResult once a picker returns. It stays null if no bundle restored it and none of
     * those actions has run.
     */
    public ArrayList selectedUris;
    public boolean selectionActive = false;
    /**
     * False means newest modified first. onCreateLoader reads it to build the sort clause, and
     * both the options menu and the order popup read it to check the matching item.
     */
    public boolean sortAscending = false;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The selection a folder or document picker acts on outlives a recreation.
        if (bundle != null) this.selectedUris = bundle.getParcelableArrayList("selectedUris");
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Kept so the asc and desc handlers can uncheck the opposite item, which they reach
        // through this menu rather than through the clicked item.
        this.optionsMenu = menu;
        menuInflater.inflate(R.menu.menu_gallery, menu);
        // Checks the item that matches the current direction, so the menu agrees with the order
        // the loader uses.
        menu.findItem(this.sortAscending ? R.id.menu_gallery_asc : R.id.menu_gallery_desc).setChecked(true);
        requireActivity();
        // The help item is removed from the inflated menu, so the help case in
        // onOptionsItemSelected is not reached from this menu.
        menu.removeItem(R.id.help);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_gallery, viewGroup, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.gallery_recycler_view);
        this.recyclerView = recyclerView;
        // enlarge Glide's memory cache and bitmap pool by 1.5x
        Glide.get(requireActivity()).setMemoryCategory(MemoryCategory.HIGH);
        requireActivity();
        WindowManager windowManager = (WindowManager) requireActivity().getSystemService(Context.WINDOW_SERVICE);
        Preconditions.checkNotNull(windowManager, "Argument must not be null");
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        // Windows wider than they are tall get 4 columns and all others get 2. For example, a
        // 1080x2340 display gives 2 columns and a 2340x1080 display gives 4.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity(), point.x > point.y ? 4 : 2);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // The two decorations draw dividers both between rows and between columns of the grid.
        this.recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));
        this.recyclerView.addItemDecoration(new DividerItemDecoration(requireActivity(), DividerItemDecoration.HORIZONTAL));
        // The adapter is built only in onLoadFinished, so it stays null until a load finishes. The
        // selection checks in onClick read this field, so they need a finished load.
        this.adapter = null;
        // Key 13099 is the same loader key that restartLoader uses.
        LoaderManager.getInstance(this).initLoader(13099, null, this);
        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Builds a dialog without a title that shows the package versionName. If the package
            // lookup fails, the text reads "v.???".
            case R.id.about: {
                Context context = requireActivity();
                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.app_about);
                TextView versionView = (TextView) dialog.findViewById(R.id.about_version);
                ((TextView) dialog.findViewById(R.id.about_website)).setVisibility(View.GONE);
                String version = "???";
                try {
                    version = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                versionView.setText("v." + version);
                TextView emailView = (TextView) dialog.findViewById(R.id.about_email);
                emailView.setText("contact@developer.example");
                emailView.setOnClickListener(new EmailClickListener(4, context));
                dialog.show();
                return true;
            }
            case R.id.help: {
                requireActivity();
                return true;
            }
            case R.id.menu_gallery_asc: {
                // Acts only on a real change of direction, so picking the item that is already
                // checked neither reorders nor reloads.
                if (!this.sortAscending) {
                    this.sortAscending = true;
                    menuItem.setChecked(true);
                    this.optionsMenu.findItem(R.id.menu_gallery_desc).setChecked(false);
                    // Restarting makes onCreateLoader run again, and it reads the new
                    // sortAscending value.
                    restartLoader();
                }
                return true;
            }
            case R.id.menu_gallery_desc: {
                if (this.sortAscending) {
                    this.sortAscending = false;
                    menuItem.setChecked(true);
                    this.optionsMenu.findItem(R.id.menu_gallery_asc).setChecked(false);
                    restartLoader();
                }
                return true;
            }
            case R.id.share: {
                com.calroren.mycamera3.FileUtils.shareStorePage(requireActivity());
                return true;
            }
            default: {
                // Returning false lets other handlers, such as the activity, process items this
                // fragment does not handle.
                return false;
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allGranted = true;
        // Every permission must be granted. An empty permissions array leaves allGranted true, so
        // it counts as granted.
        for (int index = 0; index < permissions.length; index++) {
            allGranted = allGranted && grantResults[index] == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            // Success is passed to the shared requester in PaintUtilsKt along with this fragment.
            PaintUtilsKt.sPermissionRequester.onPermissionsGranted(this);
            return;
        }
        Activity activity = requireActivity();
        NoOpClickListener noOpClickListener = new NoOpClickListener();
        // Any denial shows an alert titled with the activity's title, and its OK button uses
        // NoOpClickListener.
        new AlertDialog.Builder(activity).setTitle(activity.getTitle()).setMessage(R.string.err_no_permissions).setPositiveButton(android.R.string.ok, noOpClickListener).show();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Sets the saved zoom to -1 each time the gallery resumes.
        this.viewModel.curZoom = -1.0f;
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // The list is written even when it is null, and onCreate then reads it back as null.
        bundle.putParcelableArrayList("selectedUris", this.selectedUris);
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return true;
    }

    /**
     * The action-mode callbacks accept every event and do nothing; returning true here lets the
     * mode start.
     */
    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }

    /**
     * Swaps which of the two views is visible: true shows the holder and hides the toolbar, and
     * false does the reverse. INVISIBLE keeps each view's layout space, and getView() means this
     * may only be called while the view exists.
     */
    public final void showPlaceholder(boolean show) {
        if (show) {
            getView().findViewById(R.id.gallery_recycler_view_holder).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.gallery_toolbar).setVisibility(View.INVISIBLE);
        } else {
            getView().findViewById(R.id.gallery_recycler_view_holder).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.gallery_toolbar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
    }

    /** Loads the pictures again, in the current order. */
    public final void restartLoader() {
        // Restarting discards the current loader's data and calls onCreateLoader again, which
        // builds a new sort clause.
        LoaderManager.getInstance(this).restartLoader(13099, null, this);
    }

    @Override
    public final Loader<List<MediaStoreData>> onCreateLoader(int id, Bundle args) {
        // The clause becomes "date_modified DESC" when sortAscending is false and "date_modified
        // ASC" when it is true.
        return new MediaStoreLoader(requireActivity(), MediaStore.Images.ImageColumns.DATE_MODIFIED + (sortAscending ? " ASC" : " DESC"));
    }

    @Override
    public final void onLoadFinished(Loader<List<MediaStoreData>> loader, List<MediaStoreData> data) {
        // A new adapter is built for each result, so the previous adapter and any selection it
        // held are no longer used.
        this.adapter = new MediaAdapter(requireActivity(), data, (RequestManagerImpl) Glide.with(this), this.recyclerView);
        // Registers this fragment for the adapter's selection callbacks.
        this.adapter.selectionListener = this;
        this.recyclerView.setAdapter(this.adapter);
        // Once data arrives, the toolbar is shown and the holder view is hidden.
        showPlaceholder(false);
    }

    @Override
    public final void onLoaderReset(Loader<List<MediaStoreData>> loader) {
        // Detaches the adapter when the loader's data is reset; the adapter field itself keeps its
        // old value.
        this.recyclerView.setAdapter(null);
    }

    /** Shows a picture of the grid in the viewer, with nothing of an earlier picture. */
    public final void showSettingsOnImageUri(Uri uri) {
        this.viewModel.setOutputUri(null);
        this.viewModel.fromCamera = false;
        this.viewModel.finalUri = uri;
        FragmentActivity activity = requireActivity();
        // Navigation happens only when the host is MainActivity. With any other host the view
        // model is still updated, but no screen is shown.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showSettingsFragment();
        }
    }

    /**
     * All three TouchCallback answers are false: the fragment is not ready, and it neither handles
     * nor intercepts any close request.
     */
    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final boolean canHandle(CloseRequest closeRequest) {
        return false;
    }

    @Override
    public final boolean shouldIntercept(CloseRequest closeRequest) {
        return false;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.menu_delete:
                // With nothing selected, each selection action (delete, info, copy, move) shows
                // the same delete_all prompt. Each one attaches DeleteConfirmListener with its own
                // variant: 2 here, 1 for info, 5 for copy and 0 for move.
                if (!this.adapter.hasSelection()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(R.string.delete_all);
                    builder.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this, 2));
                    builder.show();
                    return;
                }
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(requireContext());
                confirmBuilder.setMessage(R.string.delete_selected);
                // The yes and no buttons each get their own DeleteConfirmListener variant, 3 and
                // 4.
                confirmBuilder.setPositiveButton(android.R.string.yes, new DeleteConfirmListener(this, 3));
                confirmBuilder.setNegativeButton(android.R.string.no, new DeleteConfirmListener(this, 4));
                confirmBuilder.show();
                return;
            case R.id.menu_about:
                if (!this.adapter.hasSelection()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(R.string.delete_all);
                    builder.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this, 1));
                    builder.show();
                    return;
                }
                this.selectedUris = this.adapter.getSelectedUris();
                // A single selected item is handed straight to FileUtils.showInfo; only two or more items build
                // the summary dialog.
                if (this.selectedUris.size() == 1) {
                    com.calroren.mycamera3.FileUtils.showInfo(requireContext(), (Uri) this.selectedUris.get(0));
                    return;
                }
                // Two or more files build a summary of the file count, the date range, the total
                // size and the resolution range.
                Context context = requireContext();
                ArrayList uris = this.selectedUris;
                AlertDialog.Builder infoBuilder = new AlertDialog.Builder(context);
                View dialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_about_files, (ViewGroup) null);
                infoBuilder.setView(dialogView);
                String minResolution = "";
                String maxResolution = "";
                long totalSize = 0L;
                // The minimum trackers start at Integer.MAX_VALUE and the maximum trackers at 0,
                // so the first readable file sets both. If no file can be read, those start values
                // are what gets formatted, and the resolution line shows only " -".
                int minArea = Integer.MAX_VALUE;
                int minDate = Integer.MAX_VALUE;
                int maxArea = 0;
                int maxDate = 0;
                // Each file is handled on its own, and any exception (a null cursor, a missing
                // column or an unreadable stream) skips the rest of that file. So a file can count
                // toward the dates but not toward the size or resolution.
                Iterator it = uris.iterator();
                while (it.hasNext()) {
                    Uri uri = (Uri) it.next();
                    try {
                        String[] projection = {"_display_name", "date_modified", "date_added", "description"};
                        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                        int nameColumn = cursor.getColumnIndexOrThrow("_display_name");
                        cursor.moveToFirst();
                        cursor.getString(nameColumn);
                        int dateColumn = cursor.getColumnIndexOrThrow("date_modified");
                        // date_modified holds seconds, which is why it is multiplied by 1000L into
                        // milliseconds before DateFormat formats it. The multiplication is done in
                        // long, so it does not overflow int.
                        int date = cursor.getInt(dateColumn);
                        if (date < minDate) {
                            minDate = date;
                        }
                        if (date > maxDate) {
                            maxDate = date;
                        }
                        Format dateFormat = DateFormat.getDateInstance();
                        dateFormat.format(Long.valueOf(cursor.getInt(dateColumn) * 1000L));
                        cursor.getString(cursor.getColumnIndexOrThrow("date_added"));
                        cursor.getString(cursor.getColumnIndexOrThrow("description"));
                        cursor.close();
                        InputStream inputStream = context.getContentResolver().openInputStream(uri);
                        // available() gives the bytes that can be read without blocking, and that
                        // count is what gets added to the total.
                        totalSize += (long) inputStream.available();
                        // read only the image bounds
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, options);
                        inputStream.close();
                        // Resolutions are compared by pixel count. For example, 4000x3000 gives
                        // 12000000, which beats 1920x1080 at 2073600 for the maximum. Because the
                        // comparisons are strict, the first file seen keeps the label on a tie.
                        int area = options.outWidth * options.outHeight;
                        if (area < minArea) {
                            minResolution = options.outWidth + "x" + options.outHeight;
                            minArea = area;
                        }
                        if (area > maxArea) {
                            maxResolution = options.outWidth + "x" + options.outHeight;
                            maxArea = area;
                        }
                    } catch (Throwable ignored) {
                    }
                }
                ((TextView) dialogView.findViewById(R.id.about_files)).setText(uris.size() + " " + context.getString(R.string.files));
                ((TextView) dialogView.findViewById(R.id.about_date)).setText(DateFormat.getDateInstance().format(Long.valueOf(minDate * 1000L)) + " -\n" + DateFormat.getDateInstance().format(Long.valueOf(maxDate * 1000L)));
                ((TextView) dialogView.findViewById(R.id.about_size)).setText(com.calroren.mycamera3.FileUtils.formatSize((int) totalSize));
                ((TextView) dialogView.findViewById(R.id.about_resolution)).setText(minResolution + " -\n" + maxResolution);
                // The OK button does nothing beyond closing the dialog.
                infoBuilder.setPositiveButton(android.R.string.ok, new NoOpClickListener());
                infoBuilder.show();
                return;
            case R.id.menu_copy:
                if (!this.adapter.hasSelection()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(R.string.delete_all);
                    builder.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this, 5));
                    builder.show();
                    return;
                }
                this.selectedUris = this.adapter.getSelectedUris();
                PopupMenu copyPopup = new PopupMenu(requireActivity(), view);
                copyPopup.inflate(R.menu.popup_local_or_drive);
                // A single selection removes the copy to a folder; multiple selections remove
                // saving one picture as a file, so each case shows only one copy option.
                if (this.selectedUris.size() == 1) {
                    copyPopup.getMenu().removeItem(R.id.menu_save_as_image);
                } else {
                    copyPopup.getMenu().removeItem(R.id.menu_save_custom);
                }
                // Copy choices go to MenuItemListener variant 0, and the selection they act on was
                // stored in selectedUris just before.
                copyPopup.setOnMenuItemClickListener(new MenuItemListener(this, 0));
                copyPopup.show();
                return;
            case R.id.menu_move:
                if (!this.adapter.hasSelection()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    builder.setMessage(R.string.delete_all);
                    builder.setPositiveButton(android.R.string.ok, new DeleteConfirmListener(this, 0));
                    builder.show();
                    return;
                }
                this.selectedUris = this.adapter.getSelectedUris();
                PopupMenu movePopup = new PopupMenu(requireActivity(), view);
                movePopup.inflate(R.menu.popup_source);
                // Move choices go to MenuItemListener variant 1, with the selection already stored
                // in selectedUris.
                movePopup.setOnMenuItemClickListener(new MenuItemListener(this, 1));
                movePopup.show();
                return;
            case R.id.more_sup:
                PopupMenu sortPopup = new PopupMenu(requireActivity(), view);
                sortPopup.inflate(R.menu.popup_sup);
                // A stored sort_order of 0 checks the date item and any other value checks the
                // name item. A missing preference counts as 0.
                if (AppPrefs.getPrefs(requireContext()).getInt("sort_order", 0) == 0) {
                    sortPopup.getMenu().findItem(R.id.menu_sort_date).setChecked(true);
                } else {
                    sortPopup.getMenu().findItem(R.id.menu_sort_name).setChecked(true);
                }
                // This popup only shows the current choice; MenuItemListener variant 2 handles the
                // picks.
                sortPopup.setOnMenuItemClickListener(new MenuItemListener(this, 2));
                sortPopup.show();
                return;
            case R.id.sort_asc_desc:
                PopupMenu orderPopup = new PopupMenu(requireActivity(), view);
                orderPopup.inflate(R.menu.popup_asc_desc);
                if (this.sortAscending) {
                    orderPopup.getMenu().findItem(R.id.menu_gallery_asc).setChecked(true);
                } else {
                    orderPopup.getMenu().findItem(R.id.menu_gallery_desc).setChecked(true);
                }
                // The popup's check mirrors sortAscending, and MenuItemListener variant 3 handles
                // the picks.
                orderPopup.setOnMenuItemClickListener(new MenuItemListener(this, 3));
                orderPopup.show();
                return;
            case R.id.select_none:
                // Shows the holder view and hides the toolbar, then turns on the adapter's
                // selectionMode and redraws every item so they pick up the flag.
                showPlaceholder(true);
                MediaAdapter mediaAdapter = this.adapter;
                mediaAdapter.selectionMode = true;
                mediaAdapter.notifyDataSetChanged();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Scoped to the activity, so this fragment shares the same CropState instance with
        // anything else in that activity that asks for it. It must be set before onResume and the
        // click handlers use it.
        this.viewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(CropState.class);
        showPlaceholder(false);
        this.selectionActive = false;
        FloatingActionButton floatingActionButton = (FloatingActionButton) getView().findViewById(R.id.show_paint);
        View takePhotoButton = getView().findViewById(R.id.show_take_photo);
        // The two secondary buttons start gone, shifted down by their own height and fully
        // transparent.
        takePhotoButton.setVisibility(View.GONE);
        takePhotoButton.setTranslationY(takePhotoButton.getHeight());
        takePhotoButton.setAlpha(0.0f);
        View galleryPhotoButton = getView().findViewById(R.id.show_gallery_photo);
        galleryPhotoButton.setVisibility(View.GONE);
        galleryPhotoButton.setTranslationY(galleryPhotoButton.getHeight());
        galleryPhotoButton.setAlpha(0.0f);
        // All three buttons use ActionButtonListener and are told apart by variants 0, 1 and 2.
        floatingActionButton.setOnClickListener(new ActionButtonListener(this, 0));
        getView().findViewById(R.id.show_take_photo).setOnClickListener(new ActionButtonListener(this, 1));
        getView().findViewById(R.id.show_gallery_photo).setOnClickListener(new ActionButtonListener(this, 2));
        TooltipCompat.setTooltipText(getView().findViewById(R.id.show_take_photo), requireActivity().getText(R.string.tooltip_take_photo));
        TooltipCompat.setTooltipText(getView().findViewById(R.id.show_gallery_photo), requireActivity().getText(R.string.tooltip_select_photo));
        TooltipCompat.setTooltipText(getView().findViewById(R.id.show_paint), requireActivity().getText(R.string.tooltip_show_paint));
        // The toolbar controls all go to onClick, which dispatches on the view id.
        getView().findViewById(R.id.select_none).setOnClickListener(this);
        getView().findViewById(R.id.more_sup).setOnClickListener(this);
        getView().findViewById(R.id.sort_asc_desc).setOnClickListener(this);
        getView().findViewById(R.id.menu_delete).setOnClickListener(this);
        getView().findViewById(R.id.menu_copy).setOnClickListener(this);
        getView().findViewById(R.id.menu_move).setOnClickListener(this);
        getView().findViewById(R.id.menu_about).setOnClickListener(this);
    }

    /**
     * Each request code is checked separately and acts only on RESULT_OK. Any other result goes
     * straight through to super.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1240 && resultCode == Activity.RESULT_OK) {
            Uri data = intent.getData();
            // Keeps access to the picked document past this session, then hands it to the crop
            // screen through the view model.
            requireActivity().getContentResolver().takePersistableUriPermission(data, 1);
            this.viewModel.setOutputUri(intent.getData());
            this.viewModel.fromCamera = false;
            FragmentActivity activity = requireActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showCropFragment();
            }
        }
        if (requestCode == 1246 && resultCode == Activity.RESULT_OK) {
            // The camera's photo is read back from the path that FileUtils.cameraPath gives.
            String photoPath = com.calroren.mycamera3.FileUtils.cameraPath(requireActivity());
            try {
                // rotate the captured photo according to its EXIF orientation
                ExifInterface exifInterface = new ExifInterface(photoPath);
                // EXIF orientations 3, 6 and 8 map to 180, 90 and 270 degrees. Any other value,
                // including the default of 1 when the tag is absent, leaves the file untouched.
                int attributeInt = exifInterface.getAttributeInt("Orientation", 1);
                float rotation = 0.0f;
                if (attributeInt != 3) {
                    if (attributeInt != 6) {
                        if (attributeInt == 8) {
                            rotation = 270.0f;
                        }
                    } else {
                        rotation = 90.0f;
                    }
                } else {
                    rotation = 180.0f;
                }
                // When rotation is needed, the whole image is decoded and rotated, then written
                // back over the same file as a JPEG at quality 85.
                if (rotation != 0.0f) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation, 0.0f, 0.0f);
                    Bitmap decodeFile = BitmapFactory.decodeFile(photoPath);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(decodeFile, 0, 0, decodeFile.getWidth(), decodeFile.getHeight(), matrix, true);
                    decodeFile.recycle();
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(photoPath));
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            } catch (Exception | OutOfMemoryError ignored) {
            }
            Date date = new Date();
            Context context = requireContext();
            File file = new File(photoPath);
            // The current time in milliseconds, written as decimal digits, names the new image.
            String fileName = Long.toString(date.getTime());
            Uri uri;
            try {
                // Creates a pending MediaStore entry, copies the file into it in 1 KB chunks, then
                // publishes it.
                uri = com.calroren.mycamera3.FileUtils.newPendingImage(context, fileName);
                InputStream inputStream = new FileInputStream(file);
                ContentResolver contentResolver = context.getContentResolver();
                OutputStream openOutputStream = contentResolver.openOutputStream(uri);
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    // read returns -1 at the end of the stream; the loop also stops on 0.
                    if (read <= 0) {
                        break;
                    }
                    openOutputStream.write(buffer, 0, read);
                }
                inputStream.close();
                openOutputStream.close();
                com.calroren.mycamera3.FileUtils.publishImage(context, contentResolver, uri);
            } catch (Exception e) {
                // Any failure leaves the output URI null, and the crop screen still opens with
                // fromCamera set to true.
                uri = null;
            }
            this.viewModel.setOutputUri(uri);
            this.viewModel.fromCamera = true;
            FragmentActivity activity = requireActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).showCropFragment();
            }
        }
        if (requestCode == 1241 && resultCode == Activity.RESULT_OK) {
            Uri data = intent.getData();
            // Only the first selected URI is passed to FileUtils.copyContent.
            com.calroren.mycamera3.FileUtils.copyContent(requireContext(), (Uri) this.selectedUris.get(0), data);
        }
        if (requestCode == 1242 && resultCode == Activity.RESULT_OK) {
            Uri treeUri = intent.getData();
            // Keeps access to the chosen folder tree past this session before documents are
            // created in it.
            requireContext().getContentResolver().takePersistableUriPermission(treeUri, 2);
            Iterator it = this.selectedUris.iterator();
            while (it.hasNext()) {
                Uri source = (Uri) it.next();
                // Each item gets a new document of its display name in the chosen tree; a failed
                // creation gives a null target.
                String displayName = com.calroren.mycamera3.FileUtils.displayName(requireContext(), source);
                Context context = requireContext();
                DocumentFile found = DocumentFile.fromTreeUri(context, treeUri).createFile("image/jpeg", displayName);
                Uri target = found != null ? found.getUri() : null;
                com.calroren.mycamera3.FileUtils.copyContent(requireContext(), source, target);
            }
        }
        // Works like the folder copy above, but each item is copied inline and then its source is
        // deleted.
        if (requestCode == 1243 && resultCode == Activity.RESULT_OK) {
            Uri treeUri = intent.getData();
            requireContext().getContentResolver().takePersistableUriPermission(treeUri, 2);
            Iterator it = this.selectedUris.iterator();
            while (it.hasNext()) {
                Uri source = (Uri) it.next();
                String displayName = com.calroren.mycamera3.FileUtils.displayName(requireContext(), source);
                Context context = requireContext();
                DocumentFile found = DocumentFile.fromTreeUri(context, treeUri).createFile("image/jpeg", displayName);
                Uri target;
                if (found != null) {
                    target = found.getUri();
                } else {
                    target = null;
                }
                // Copies in 1 KB chunks and publishes the target before the delete below.
                Context copyContext = requireContext();
                try {
                    ContentResolver contentResolver = copyContext.getContentResolver();
                    OutputStream outputStream = contentResolver.openOutputStream(target);
                    InputStream inputStream = contentResolver.openInputStream(source);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                    }
                    inputStream.close();
                    outputStream.close();
                    com.calroren.mycamera3.FileUtils.publishImage(copyContext, contentResolver, target);
                    // The source is deleted only after the copy and the FileUtils.publishImage call finish without
                    // throwing; any exception skips the delete for that item and continues with
                    // the next.
                    contentResolver.delete(source, null, null);
                } catch (Exception ignored) {
                }
            }
        }
        // Both export codes pass the stored selection and the chosen tree to DocumentExportTask,
        // and differ only in its variant, 1 or 0.
        if (requestCode == 1244 && resultCode == Activity.RESULT_OK) {
            Uri treeUri = intent.getData();
            requireContext().getContentResolver().takePersistableUriPermission(treeUri, 2);
            new DocumentExportTask(this, this.selectedUris, treeUri, 1).execute(new Void[0]);
        }
        if (requestCode == 1245 && resultCode == Activity.RESULT_OK) {
            Uri treeUri = intent.getData();
            requireContext().getContentResolver().takePersistableUriPermission(treeUri, 2);
            new DocumentExportTask(this, this.selectedUris, treeUri, 0).execute(new Void[0]);
        }
        // Runs after every branch and for every request code.
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
