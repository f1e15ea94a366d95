/*
 * Robolectric tests of the main activity, each started after the Host fakes are installed on the
 * application. The tests cover four areas: a fresh start showing the gallery and deleting old temp
 * images, the rating prompt driven by the "apprater" preferences, CropState coming back from the
 * saved instance Bundle alone, and going to the crop screen, surviving recreation and returning
 * with back.
 */
package com.calroren.mycamera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import app.crop.CropFragment;
import app.gallery.GalleryFragment;
import base.CropState;
import host.Host;
import host.ShadowImageCapture;
import host.Wait;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of building any activity, so each start sees the Host
        // setup.
        Host.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void freshStartShowsTheGalleryAndPrunesOldTempFiles() throws Exception {
        // Two files in the external cache's Temp folder: one dated 25 hours back (90,000,000 ms)
        // and one dated now. A start deletes the first and keeps the second.
        File temp = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Temp");
        temp.mkdirs();
        File old = new File(temp, "old.png"), recent = new File(temp, "recent.png");
        old.createNewFile();
        recent.createNewFile();
        old.setLastModified(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        // setup() takes the activity through create, start and resume, where the gallery is shown
        // and the pruning runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GalleryFragment);
        assertTrue(activity.currentFragment instanceof GalleryFragment);
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void theRatePromptComesOnTheSeventhLaunchAfterThreeDays() {
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // A launch count of 6 and a first launch 4 days back (4 × 86,400,000 ms) make the next
        // start the seventh launch after three days, which shows the prompt.
        rater.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86400000L).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button resets launch_count to 0; the counters are set again before a second
        // start tries the positive button.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.idle();
        assertEquals(0, rater.getLong("launch_count", -1));
        rater.edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86400000L).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // The positive button starts an ACTION_VIEW activity and sets "dontshowagain".
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(rater.getBoolean("dontshowagain", false));
    }

    @Test
    public void recreatedActivityGetsItsCropStateBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The values are set on the live view model, and the activity must write them to its saved
        // state, since the restored activity gets a fresh view model.
        CropState state = new ViewModelProvider(controller.get()).get(CropState.class);
        state.originUri = Uri.parse("content://media/external/images/media/7");
        state.corners = new Point[]{new Point(1, 2), new Point(3, 4), new Point(5, 6), new Point(7, 8)};
        state.aspectNom = 3;
        state.aspectDenom = 2;
        state.bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        state.numChanges = 2;
        // a new process: the view model is gone, the bundle comes back
        controller.saveInstanceState(new android.os.Bundle());
        ActivityController<MainActivity> restored = Robolectric.buildActivity(MainActivity.class)
                .setup(bundleOf(controller));
        CropState back = new ViewModelProvider(restored.get()).get(CropState.class);
        assertEquals(state.originUri, back.originUri);
        assertEquals(new Point(5, 6), back.corners[2]);
        assertEquals(3, back.aspectNom);
        assertEquals(2, back.aspectDenom);
        assertEquals(20, back.bitmap.getWidth());
        assertEquals(2, back.numChanges);
        assertNull(back.undoBitmap);
    }

    /**
     * Saves the controller's current instance state into a fresh Bundle that can be passed to a
     * new activity's setup.
     */
    private static android.os.Bundle bundleOf(ActivityController<MainActivity> controller) {
        android.os.Bundle bundle = new android.os.Bundle();
        controller.saveInstanceState(bundle);
        return bundle;
    }

    @Test
    public void forwardToTheCropScreenAndBack() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.jpg");
        // Writes a camera frame to a JPEG in the cache and registers it with Host to get a content
        // Uri for the crop screen.
        ShadowImageCapture.writeFrame(picture);
        Uri uri = Host.addPicture(RuntimeEnvironment.getApplication(), picture);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        new ViewModelProvider(controller.get()).get(CropState.class).setOutputUri(uri);
        controller.get().showCropFragment();
        // The fragment transaction runs later, so the test waits for the container to hold the
        // CropFragment.
        Wait.until(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof CropFragment);
        // recreated (a rotation), the crop screen is the current one at once
        MainActivity activity = controller.recreate().get();
        assertTrue(activity.currentCallback instanceof CropFragment);
        assertTrue(activity.getSupportActionBar().isShowing());
        activity.onBackPressed();
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GalleryFragment);
        assertTrue(activity.currentFragment instanceof GalleryFragment);
        assertNotNull(activity.currentCallback);
    }
}
