/*
 * Hosts the app's screens as fragments in one container, starting with a gallery and pushing
 * editor, crop or settings screens onto the back stack. currentFragment and currentCallback track
 * the visible screen: each show method sets currentFragment first and then calls updateHomeButton,
 * which derives currentCallback and the up-button state from it. Back, key and up-button events go
 * first to that callback or fragment, then fall back to popping the back stack or the default
 * handling. Crop data lives in a shared CropState ViewModel that is written to the instance bundle
 * on save and rebuilt from it on re-creation. Each launch also prunes day-old temp files and may
 * show a rating prompt.
 */
package com.calroren.mycamera3;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.crop.CropFragment;
import app.editor.EditorFragment;
import app.gallery.GalleryFragment;
import rate.RateDialogHandler;
import settings.SettingsFragment;
import base.CropState;
import app.ui.ActivityHolder;
import app.ui.CloseRequest;
import app.ui.DialogClickHandler;
import ui.FragmentChangeListener;
import app.ui.NoOpClickListener;
import app.ui.TouchCallback;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.Date;

public class MainActivity extends AppCompatActivity implements FragmentChangeListener, CloseRequest {

    /**
     * The screen last shown or reported; updateHomeButton relies on it being set before it runs.
     */
    public Fragment currentFragment;
    /**
     * Non-null only when currentFragment implements TouchCallback; recomputed in updateHomeButton
     * and consulted by the back and up handlers.
     */
    public TouchCallback currentCallback;

    @Override
    public void onFragmentChanged(Fragment fragment) {
        currentFragment = fragment;
        updateHomeButton();
    }

    /**
     * Pops one back-stack entry when any exist; with an empty stack the default back behaviour
     * runs, which normally finishes the activity.
     */
    public void popBackStackOrExit() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets curZoom in the shared CropState to -1 on each configuration change; the same field is
     * also saved and restored with the other crop values.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        (new ViewModelProvider(this).get(CropState.class)).curZoom = -1f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // delete temp files older than one day
        File tempDir = new File(getExternalCacheDir(), "Temp");
        if (tempDir.exists()) {
            File[] allFiles = tempDir.listFiles();
            long nowMillis = new Date().getTime();

            for (int i = 0; i < allFiles.length; i++) {
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, and fits in int; a file modified
                // 25 hours ago is deleted, one modified 23 hours ago is kept.
                if (nowMillis - allFiles[i].lastModified() > 24 * 60 * 60 * 1000)
                    allFiles[i].delete();
            }
        }

        setContentView(R.layout.activity_main);
        // A null bundle means a fresh start: the gallery is installed without a back-stack entry,
        // and commitNow attaches it before the up button is updated.
        if (savedInstanceState == null) {
            GalleryFragment galleryFragment = new GalleryFragment();
            currentFragment = galleryFragment;
            getSupportFragmentManager().beginTransaction().replace(R.id.container, galleryFragment).commitNow();
            updateHomeButton();
        } else {
            // Rebuilds CropState from the keys written in onSaveInstanceState; each key, including
            // the spelling mAspertDenom, must match there or the value comes back as its default.
            CropState cropState = new ViewModelProvider(this).get(CropState.class);
            cropState.originUri = savedInstanceState.getParcelable("mOriginUri");
            cropState.finalUri = savedInstanceState.getParcelable("mFinalUri");
            Parcelable[] parcels = savedInstanceState.getParcelableArray("mCorners");
            // Corners come back as a Parcelable array and are cast element by element to Point; a
            // missing array restores corners as null.
            if (parcels != null) {
                cropState.corners = new Point[parcels.length];
                int i = 0;
                for (Parcelable p : parcels) {
                    cropState.corners[i] = (Point)p;
                    ++i;
                }
            } else
                cropState.corners = null;
            cropState.angle = savedInstanceState.getFloat("mAngle");
            cropState.canCalculate = savedInstanceState.getBoolean("mCanCalculate");
            cropState.aspectNom = savedInstanceState.getInt("mAspectNom");
            cropState.aspectDenom = savedInstanceState.getInt("mAspertDenom");
            cropState.bitmap = com.calroren.mycamera3.FileUtils.loadBitmap(savedInstanceState, "mBitmap");
            cropState.fromCamera = savedInstanceState.getBoolean("mFromCamera");
            cropState.undoBitmap = com.calroren.mycamera3.FileUtils.loadBitmap(savedInstanceState, "mUndoBitmap");
            cropState.redoBitmap = com.calroren.mycamera3.FileUtils.loadBitmap(savedInstanceState, "mRedoBitmap");
            cropState.curScroll = savedInstanceState.getParcelable("mCurScroll");
            cropState.curZoom = savedInstanceState.getFloat("mCurZoom");
            cropState.numChanges = savedInstanceState.getInt("mNumChanges");
        }
        // Invoked once by hand because registering the listener does not fire it for the current
        // state.
        ActivityHolder backStackListener = new ActivityHolder(this);
        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        backStackListener.onBackStackChanged();

        // ask the user to rate the app
        final SharedPreferences appFlags = getSharedPreferences("apprater", 0);
        if (!appFlags.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = appFlags.edit();
            // Counts this launch; the count and first-launch time are only tracked until
            // dontshowagain is set.
            long launchCount = appFlags.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launchCount);
            Long dateFirstLaunch = appFlags.getLong("date_firstlaunch", 0);
            if (dateFirstLaunch == 0) {
                dateFirstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", dateFirstLaunch);
            }

            if (launchCount >= 7) {
                // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, three days, still inside int range;
                // e.g. the seventh launch shows the prompt only if at least three days have passed
                // since the first.
                if (System.currentTimeMillis() >= dateFirstLaunch + (3 * 24 * 60 * 60 * 1000)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.rate_dialog_title));
                    builder.setMessage(getString(R.string.rate_dialog_message));
                    builder.setPositiveButton(getString(R.string.rate_dialog_title),
                            new DialogClickHandler(this, editor));
                    builder.setNeutralButton(getString(R.string.rate_dialog_no),
                            new NoOpClickListener());
                    builder.setNegativeButton(getString(R.string.rate_dialog_later),
                            new RateDialogHandler(1, editor));
                    builder.show();
                }
            }
            // Commits the new launch count and, on the first launch, the start time, whether or
            // not the dialog was shown.
            editor.commit();
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        CropState cropState = new ViewModelProvider(this).get(CropState.class);
        savedInstanceState.putParcelable("mOriginUri", cropState.originUri);
        savedInstanceState.putParcelable("mFinalUri", cropState.finalUri);
        // Point is Parcelable, so the corners array is stored directly; a null array is allowed
        // and onCreate restores it as null.
        savedInstanceState.putParcelableArray("mCorners", cropState.corners);
        savedInstanceState.putFloat("mAngle", cropState.angle);
        savedInstanceState.putBoolean("mCanCalculate", cropState.canCalculate);
        savedInstanceState.putInt("mAspectNom", cropState.aspectNom);
        savedInstanceState.putInt("mAspertDenom", cropState.aspectDenom);
        // Bitmaps go through FileUtils.saveBitmap under the same keys that onCreate passes to
        // FileUtils.loadBitmap.
        com.calroren.mycamera3.FileUtils.saveBitmap(this, savedInstanceState, "mBitmap", cropState.bitmap);
        savedInstanceState.putBoolean("mFromCamera", cropState.fromCamera);
        com.calroren.mycamera3.FileUtils.saveBitmap(this, savedInstanceState, "mUndoBitmap", cropState.undoBitmap);
        com.calroren.mycamera3.FileUtils.saveBitmap(this, savedInstanceState, "mRedoBitmap", cropState.redoBitmap);
        savedInstanceState.putParcelable("mCurScroll", cropState.curScroll);
        savedInstanceState.putFloat("mCurZoom", cropState.curZoom);
        savedInstanceState.putInt("mNumChanges", cropState.numChanges);
    }

    /**
     * currentFragment is assigned before updateHomeButton, so the up button reflects the editor
     * rather than the previous screen.
     */
    public void showEditorFragment() {
        EditorFragment editorFragment = new EditorFragment();
        currentFragment = editorFragment;
        showFragment(editorFragment);
        updateHomeButton();
    }

    /**
     * Pushes a CropFragment onto the back stack, in the same way as showEditorFragment.
     */
    public void showCropFragment() {
        CropFragment cropFragment = new CropFragment();
        currentFragment = cropFragment;
        showFragment(cropFragment);
        updateHomeButton();
    }

    /**
     * Enables the up arrow only when the current fragment implements TouchCallback and reports
     * isReady; for any other fragment it is hidden.
     */
    public void updateHomeButton() {
        currentCallback = currentFragment instanceof TouchCallback ? (TouchCallback)currentFragment : null;
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (currentCallback != null && currentCallback.isReady()) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
    }

    /** Replaces the screen, on the back stack, with a fade. */
    private void showFragment(Fragment fragment) {
        // addToBackStack lets popBackStackOrExit return to the screen this one replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    public void showSettingsFragment() {
        SettingsFragment settingsFragment = new SettingsFragment();
        currentFragment = settingsFragment;
        showFragment(settingsFragment);
        updateHomeButton();
    }

    /**
     * The gallery finishes the activity outright; another callback screen may consume back through
     * canHandle; anything else pops the back stack or exits.
     */
    public void onBackPressed() {
        if (currentCallback != null) {
            if (currentCallback instanceof GalleryFragment) {
                finish();
                return;
            }
            if (currentCallback.canHandle(this)) {
                return;
            }
        }
        popBackStackOrExit();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Offers the key to the current fragment through its OnKeyListener with a null view; only
        // a true result stops the default key handling.
        if (currentFragment instanceof View.OnKeyListener && ((View.OnKeyListener) currentFragment).onKey(null, keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow first lets the callback intercept, and otherwise behaves as back; without a
        // callback the item goes to the default handler.
        if (item.getItemId() == android.R.id.home) {
            if (currentCallback != null) {
                if (currentCallback.shouldIntercept(this))
                    return true;

                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
