/*
 * Click listener for the about dialog that opens the app's store listing through DialogHelper,
 * with the address built from the running package name.
 */
package dialogs;

import android.content.DialogInterface;

/** About dialog buttons: 0 rates the app in the store, 1 opens its web page. */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final DialogHelper helper;
    public final int mode;

    public DialogButtonListener(DialogHelper helper, int mode) {
        this.helper = helper;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Mode 0 uses the store app's market scheme; every other mode uses the web address.
        String id = helper.activity.getPackageName();
        helper.open(mode == 0 ? "market://details?id=" + id : "https://play.google.com/store/apps/details?id=" + id);
    }
}
