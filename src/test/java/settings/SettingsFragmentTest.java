package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.crop.CropFragment;
import app.editor.EditorFragment;
import app.gallery.GalleryFragment;
import base.CropState;
import host.Host;
import host.ShadowImageCapture;
import host.Wait;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsFragmentTest {
    MainActivity activity;
    CropState state;
    SettingsFragment viewer;
    Uri original, saved;

    @Before
    public void setUp() throws Exception {
        Host.install(RuntimeEnvironment.getApplication());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.jpg");
        ShadowImageCapture.writeFrame(file);
        original = Host.addPicture(RuntimeEnvironment.getApplication(), file);
        // a result as the editor saves it: its MakerNote names the original
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKER_NOTE, original + ";1;2500;2500;7500;2500;7500;7500;2500;7500;");
        exif.saveAttributes();
        saved = Host.addPicture(RuntimeEnvironment.getApplication(), file);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        state = new ViewModelProvider(activity).get(CropState.class);
    }

    private void show(Uri uri) {
        ((GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).showSettingsOnImageUri(uri);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        viewer = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int id) {
        viewer.getView().findViewById(id).performClick();
    }

    @Test
    public void showsTheChosenPicture() {
        show(saved);
        assertEquals(1280, viewer.bitmap.getWidth());
        assertTrue(viewer.getView().findViewById(R.id.sett_saved).isShown());
    }

    @Test
    public void showsTheEditorsBitmapAndRestoresItsZoomOnce() {
        state.finalUri = saved;
        state.bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        state.curZoom = 2f;
        state.curScroll = new android.graphics.PointF(0.5f, 0.5f);
        activity.showSettingsFragment();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        viewer = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        Wait.idle();
        assertEquals(300, viewer.bitmap.getWidth());
        assertEquals(2f, viewer.imageView.getAbsZoom(), 0.01);
        assertEquals(-1f, state.curZoom, 0);
    }

    @Test
    public void shareSendsThePicture() {
        show(saved);
        click(R.id.sett_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksThenRemovesAndReturnsToTheGallery() {
        show(saved);
        click(R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GalleryFragment);
        assertEquals(1, Host.media.rows.size());
    }

    @Test
    public void editAgainCropsTheOriginalNamedInTheMakerNote() {
        show(saved);
        click(R.id.sett_saved);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CropFragment);
        assertEquals(original, state.originUri);
        assertTrue(state.fromCamera);
        activity.onBackPressed();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) == viewer);
        assertEquals("back on the viewer, its picture", saved, state.finalUri);
    }

    @Test
    public void editAgainWithoutAnOriginalOpensTheEditor() {
        show(original);
        click(R.id.sett_saved);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EditorFragment);
    }

    @Test
    public void infoShowsNameSizeAndResolution() {
        show(saved);
        click(R.id.remove_file);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.startsWith("doc.jpg"));
        assertTrue(message, message.contains("1280 x 960"));
    }

    @Test
    public void saveAsCopiesIntoTheChosenDocument() {
        show(saved);
        click(R.id.remove_uri);
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File target = new File(Host.documents.folder, "copy.jpg");
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        assertTrue(target.length() > 1000);
    }

    @Test
    public void newGoesBackToTheGallery() {
        show(saved);
        click(R.id.set_wallpaper);
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GalleryFragment);
        assertEquals(null, state.finalUri);
        assertEquals(null, state.originUri);
    }
}
