/*
 * Robolectric tests of the gallery screen over three synthetic pictures. They are added to the
 * Host media store with rising date_modified, so picture 2 is the newest and shows first. The
 * tests drive the grid, selection mode and the save, share and sort popups through
 * MenuItemListener, and answer file pickers with shadow activity results. They then check the
 * shown order, the remaining media rows, the written files and the fragment that follows. item()
 * waits for a position's view holder before returning it, since a holder exists only after the
 * RecyclerView has laid that position out.
 */
package app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calroren.mycamera3.MainActivity;
import com.calroren.mycamera3.R;
import com.calroren.mycamerax.CameraActivityX;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

import app.crop.CropFragment;
import base.CropState;
import host.DocumentsStub;
import host.Host;
import host.ShadowImageCapture;
import host.Wait;
import settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryFragmentTest {
    /**
     * The controller is kept so a test can recreate the activity.
     */
    org.robolectric.android.controller.ActivityController<MainActivity> controller;
    MainActivity activity;
    GalleryFragment gallery;
    final List<Uri> pictures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.install(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + i + ".jpg");
            ShadowImageCapture.writeFrame(file);
            pictures.add(Host.addPicture(RuntimeEnvironment.getApplication(), file));
            // Rows get date_modified 1000, 1001 and 1002, which fixes the date order.
            Host.media.rows.get(i).put("date_modified", 1000L + i);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        gallery = (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Setup waits until the adapter exists and all three pictures are bound.
        Wait.until(() -> gallery.adapter != null && gallery.recyclerView.getChildCount() == 3);
    }

    private View item(int position) {
        RecyclerView list = gallery.recyclerView;
        Wait.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<Uri> shown() {
        List<Uri> uris = new ArrayList<>();
        // Each adapter item is a MediaStoreData, and the Uris in list order give the on-screen
        // order.
        for (Object data : gallery.adapter.items) uris.add(((MediaStoreData) data).uri);
        return uris;
    }

    private void select(int... positions) {
        // The long click enters selection mode without checking the item. Each listed position is
        // then clicked once to check it.
        item(positions[0]).performLongClick();
        for (int position : positions) item(position).performClick();
    }

    @Test
    public void theGridShowsThePicturesNewestFirstAndAscendingReversesIt() {
        // Newest first: picture 2 is at position 0.
        assertEquals(Arrays.asList(pictures.get(2), pictures.get(1), pictures.get(0)), shown());
        // Ascending goes through the options menu and descending through MenuItemListener. Each
        // waits for the reload, then checks that its item is marked.
        gallery.onOptionsItemSelected(gallery.optionsMenu.findItem(R.id.menu_gallery_asc));
        Wait.until(() -> shown().get(0).equals(pictures.get(0)));
        assertTrue(gallery.optionsMenu.findItem(R.id.menu_gallery_asc).isChecked());
        new MenuItemListener(gallery, 3).onMenuItemClick(new RoboMenuItem(R.id.menu_gallery_desc));
        Wait.until(() -> shown().get(0).equals(pictures.get(2)));
        assertTrue(gallery.optionsMenu.findItem(R.id.menu_gallery_desc).isChecked());
    }

    @Test
    public void tapOpensThePictureInTheViewer() {
        CropState state = new ViewModelProvider(activity).get(CropState.class);
        state.setOutputUri(pictures.get(0));
        item(1).performClick();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        // Position 1 is picture 1. Opening it sets finalUri and leaves originUri null, even though
        // an output Uri was set first.
        assertEquals(pictures.get(1), state.finalUri);
        assertEquals("nothing of an earlier pick", null, state.originUri);
    }

    @Test
    public void selectionModeTogglesAndEndsWithTheLastUncheck() {
        item(0).performLongClick();
        // A long click enters selection mode and shows the selection bar.
        assertTrue(gallery.adapter.selectionMode);
        assertEquals(View.VISIBLE, gallery.getView().findViewById(R.id.gallery_recycler_view_holder).getVisibility());
        item(0).performClick();
        assertEquals(Arrays.asList(pictures.get(2)), gallery.adapter.getSelectedUris());
        // Unchecking the only checked item leaves selection mode.
        item(0).performClick();
        assertFalse(gallery.adapter.selectionMode);
    }

    @Test
    public void deleteRemovesTheSelectedAfterConfirming() {
        select(0, 2);
        // The adapter used during selection is kept so the reload that replaces it can be
        // detected.
        MediaAdapter selecting = gallery.adapter;
        gallery.getView().findViewById(R.id.menu_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> gallery.adapter.getItemCount() == 1);
        assertEquals(Arrays.asList(pictures.get(1)), shown());
        // the library's change notice reloads the grid, out of selection mode
        Wait.until(() -> gallery.adapter != selecting);
        assertEquals(View.VISIBLE, gallery.getView().findViewById(R.id.gallery_toolbar).getVisibility());
        // Only one media row remains, so both deletions reached the store.
        assertEquals(1, Host.media.rows.size());
    }

    @Test
    public void fileInfoSumsUpSeveralPictures() {
        select(0, 1);
        gallery.getView().findViewById(R.id.menu_about).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView files = dialog.findViewById(R.id.about_files);
        // Two checked pictures give "2 files", and the resolution line carries the 1280x960 frame
        // size.
        assertEquals("2 files", files.getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.about_resolution)).getText().toString().contains("1280x960"));
    }

    @Test
    public void savePopupCopiesMovesAndExports() throws Exception {
        select(0, 1);
        gallery.getView().findViewById(R.id.menu_copy).performClick();
        Uri tree = Host.documentsTree();
        // copy to a folder
        new MenuItemListener(gallery, 0).onMenuItemClick(new RoboMenuItem(R.id.menu_save_as_image));
        // The folder picker is answered with the documents tree. Copying writes two files and
        // keeps all three media rows.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(2, Host.documents.folder.listFiles().length);
        assertEquals(3, Host.media.rows.size());
        // export as ZIP
        File zip = new File(Host.documents.folder, "Images.zip");
        new MenuItemListener(gallery, 0).onMenuItemClick(new RoboMenuItem(R.id.menu_save_as_zip));
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/zip", create.getType());
        // The create-document request is answered with a file Uri, and the export counts as done
        // when the busy view is gone.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        Wait.until(() -> activity.findViewById(R.id.busy).getVisibility() == View.GONE);
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            // The first entry is the newest checked picture, picture2.jpg.
            assertEquals("picture2.jpg", in.getNextEntry().getName());
        }
        // export as PDF: a page a picture
        File pdf = new File(Host.documents.folder, "Images.pdf");
        new MenuItemListener(gallery, 0).onMenuItemClick(new RoboMenuItem(R.id.menu_save_as_pdf));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        Wait.until(() -> activity.findViewById(R.id.busy).getVisibility() == View.GONE);
        try (org.apache.pdfbox.pdmodel.PDDocument document = org.apache.pdfbox.Loader.loadPDF(pdf)) {
            assertEquals(2, document.getNumberOfPages());
        }
        // move to a folder, the screen turned while the folder picker is open
        new MenuItemListener(gallery, 0).onMenuItemClick(new RoboMenuItem(R.id.menu_save_sd));
        // The request code is read before recreate, so the result can be dispatched to the new
        // activity's registry, as the platform would do after a rotation.
        int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        activity = controller.recreate().get();
        activity.getActivityResultRegistry().dispatchResult(request, Activity.RESULT_OK, new Intent().setData(tree));
        // Moving removes the two moved rows and leaves one.
        assertEquals(1, Host.media.rows.size());
    }

    @Test
    public void sharePopupSendsThePictures() {
        select(0, 1);
        gallery.getView().findViewById(R.id.menu_move).performClick();
        new MenuItemListener(gallery, 1).onMenuItemClick(new RoboMenuItem(R.id.menu_share_single));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Several pictures are sent as one ACTION_SEND_MULTIPLE intent, wrapped in a chooser, that
        // carries both Uris.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        new MenuItemListener(gallery, 1).onMenuItemClick(new RoboMenuItem(R.id.menu_share_saved_to));
        // Sharing as a ZIP first builds the archive, so the test waits for the chooser to start.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent zip = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", zip.getType());
    }

    @Test
    public void storedSortIsKeptAndApplied() {
        new MenuItemListener(gallery, 2).onMenuItemClick(new RoboMenuItem(R.id.menu_sort_name));
        // Sort by name is stored as 1 under sort_order.
        assertEquals(1, prefs.AppPrefs.getPrefs(activity).getInt("sort_order", 0));
        // Sorted by name, picture 2 leads; switching to date puts picture 0 first.
        assertEquals(pictures.get(2), shown().get(0));
        new MenuItemListener(gallery, 2).onMenuItemClick(new RoboMenuItem(R.id.menu_sort_date));
        assertEquals(pictures.get(0), shown().get(0));
    }

    @Test
    public void takePhotoEndsOnTheCropScreen() {
        View fab = gallery.getView().findViewById(R.id.show_paint);
        fab.performClick();
        // The floating button reveals the take-photo button.
        assertEquals(View.VISIBLE, gallery.getView().findViewById(R.id.show_take_photo).getVisibility());
        gallery.getView().findViewById(R.id.show_take_photo).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivityX.class.getName(), camera.getComponent().getClassName());
        // The camera is given OUTPUT_PATH. The test writes a frame there, as a camera would, and
        // then returns RESULT_OK.
        String path = camera.getStringExtra("OUTPUT_PATH");
        try {
            ShadowImageCapture.writeFrame(new File(path));
        } catch (Exception e) {
            // Rethrown as an AssertionError because this test method declares no checked
            // exceptions.
            throw new AssertionError(e);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CropFragment);
        CropState state = new ViewModelProvider(activity).get(CropState.class);
        assertTrue(state.fromCamera);
        // The captured picture becomes a fourth media row and is set as originUri, with fromCamera
        // true.
        assertEquals(4, Host.media.rows.size());
        assertNotNull(state.originUri);
    }

    @Test
    public void pickPhotoEndsOnTheCropScreen() {
        gallery.getView().findViewById(R.id.show_gallery_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The Uri picked through ACTION_OPEN_DOCUMENT becomes originUri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(pictures.get(0)));
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CropFragment);
        assertEquals(pictures.get(0), new ViewModelProvider(activity).get(CropState.class).originUri);
    }

    @Test
    public void missingPermissionShowsItsReasonAndAsksAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With CAMERA denied and a rationale due, the button shows a snackbar whose action asks
        // for the permission again.
        gallery.getView().findViewById(R.id.show_take_photo).performClick();
        Wait.idle();
        View action = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(action);
        action.performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
    }

    @Test
    public void aboutShowsTheVersion() {
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The about dialog shows the version as "v.1.0".
        assertTrue(((TextView) dialog.findViewById(R.id.about_version)).getText().toString().equals("v.1.0"));
    }
}
