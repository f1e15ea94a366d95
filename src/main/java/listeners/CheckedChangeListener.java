/*
 * Saves the anti-blur checkbox state to the default preferences each time it changes.
 */
package listeners;

import android.widget.CompoundButton;

import androidx.preference.PreferenceManager;

import com.calroren.mycamerax.CameraActivityX;

/** The camera's anti-blur box: kept as the setting anti_blur. */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final CameraActivityX activity;
    public final int mode;

    public CheckedChangeListener(CameraActivityX activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Only the new checked value is stored; apply() writes it in the background without
        // blocking the click.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("anti_blur", checked).apply();
    }
}
