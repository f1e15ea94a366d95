/*
 * Handles the rate prompt's Later button by restarting its launch count and first-launch time.
 */
package rate;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/** The rate prompt's "Later": the count of launches and days starts again. */
public final class RateDialogHandler implements DialogInterface.OnClickListener {
    public final int type;
    public final SharedPreferences.Editor editor;

    public RateDialogHandler(int type, SharedPreferences.Editor editor) {
        this.type = type;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.putLong("launch_count", 0);
        editor.putLong("date_firstlaunch", System.currentTimeMillis());
        // commit() writes at once on the calling thread; type and which are not read.
        editor.commit();
    }
}
