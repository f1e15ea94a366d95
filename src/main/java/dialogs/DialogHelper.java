/*
 * Wraps an activity so that dialog listeners can open an address with an ACTION_VIEW intent.
 */
package dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** The about dialog's links: the app's store page and its web page. */
public final class DialogHelper {
    public final Activity activity;

    private DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    public static DialogHelper create(Activity activity) {
        return new DialogHelper(activity);
    }

    public void open(String address) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }
}
