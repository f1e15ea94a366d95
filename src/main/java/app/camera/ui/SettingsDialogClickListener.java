package app.camera.ui;

import prefs.AppPrefs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ToggleButton;

import com.calroren.mycamerax.CameraActivityX;
import com.calroren.superpainter.PaintUtilsKt;
import com.calroren.superpainter.R;

import dialogs.DialogButtonListener;
import dialogs.DialogHelper;

/**
 * Class which implements DialogInterface.OnClickListener
 */
public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final CameraActivityX activity;
    public final ToggleButton volumeToggle;
    public final ToggleButton gridToggle;
    public final ToggleButton extraToggle;

/**
 * Click listener class constructor component
 * @param activity
 * @param volumeToggle [ToggleButton] Reference to the volume toggle button
 * @param gridToggle [ToggleButton] Reference to the grid toggle button
 * @param extraToggle [ToggleButton] Reference to the level toggle button
 */
public SettingsDialogClickListener(CameraActivityX activity, ToggleButton volumeToggle, ToggleButton gridToggle, ToggleButton extraToggle, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.volumeToggle = volumeToggle;
    this.gridToggle = gridToggle;
    this.extraToggle = extraToggle;
}

/**
 * Method which executes when user click a button in the Settings dialog
 * @param dialogInterface [DialogInterface] Reference to the Dialog Interface
 * @param i [Int] The button that was clicked
 */
@Override
public final void onClick(DialogInterface dialogInterface, int i) {

    // Mode 0 only saves the toggles. Any other value saves the same toggles and then opens the
    // about dialog.
    switch (mode){
        case 0 ->{
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "$activity");
            boolean toggleVolumeChecked = volumeToggle.isChecked();
            // [SharedPreferences.Editor] Update the SharedPreferences with the changes
            final SharedPreferences.Editor editor = AppPrefs.getPrefs(activity).edit();
            // These key strings must stay identical in both branches.
            editor.putBoolean("vol_to_take", toggleVolumeChecked);
            // commit writes synchronously, so vol_to_take is on disk before the next step runs.
            editor.commit();

            boolean toggleGridChecked = gridToggle.isChecked();
            // [SharedPreferences.Editor] Update the data store with the preferences
            SharedPreferences.Editor visibleEditor = AppPrefs.getPrefs(activity).edit();
            visibleEditor.putBoolean("camera_grid", toggleGridChecked);
            // apply updates the in-memory preferences at once and writes to disk later. Reads made
            // right after it already see the new value.
            visibleEditor.apply();
            // Update the Grid lines in the PreviewView UI on check or uncheck
            activity.updateGridOverlay();

            // The level setting goes straight to the activity and is not stored in preferences
            // here.
            activity.setLevelEnabled(extraToggle.isChecked());
        }
        // Repeats case 0 before showing the dialog. Both branches must be kept in step.
        default -> {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "$activity");
            boolean toggleChecked = volumeToggle.isChecked();
            // [SharedPreferences.Editor] Update the SharedPreferences with the changes
            final SharedPreferences.Editor editor = AppPrefs.getPrefs(activity).edit();
            editor.putBoolean("vol_to_take", toggleChecked);
            editor.commit();

            boolean gridToggleCheck = gridToggle.isChecked();
            // [SharedPreferences.Editor] Update the data store with the preferences
            SharedPreferences.Editor visibleEditor = AppPrefs.getPrefs(activity).edit();
            visibleEditor.putBoolean("camera_grid", gridToggleCheck);
            visibleEditor.apply();
            // Update the Grid lines in the PreviewView UI on check or uncheck
            activity.updateGridOverlay();

            activity.setLevelEnabled(extraToggle.isChecked());

            // A single helper is shared by the positive and neutral button listeners, which differ
            // only by the number passed.
            DialogHelper dialogHelper = DialogHelper.create(activity);

            AlertDialog.Builder about = new AlertDialog.Builder(activity);
            about
                .setTitle(R.string.menu_about)
                .setIcon(null)
                .setCancelable(true)
                .setPositiveButton(R.string.local_website, new DialogButtonListener(dialogHelper, 1))
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(R.string.rate_app, new DialogButtonListener(dialogHelper, 0))
                .setMessage(R.string.about_dlg);
            // The button argument i is never checked, so any click that reaches onClick saves all
            // three toggles before this dialog appears.
            about.show();
    }
    }
}
}
