/*
 * Saves a checked-state toggle to the default shared preferences under the key "inpaint_precize",
 * using the owning BrushTool's activity as the context.
 */
package com.calroren.superpainter;

import androidx.preference.PreferenceManager;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class InpaintPreciseListener implements CompoundButton.OnCheckedChangeListener{
	public final BrushTool owner;
	public InpaintPreciseListener(BrushTool toolPanel) {
		owner = toolPanel;
	}

	@Override
	public final void onCheckedChanged(CompoundButton p1, boolean check) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(owner.activity);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("inpaint_precize", check);
		// apply() makes the new value visible in memory at once and writes it to disk in the
		// background.
		editor.apply();
	}

}
