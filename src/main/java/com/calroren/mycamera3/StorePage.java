/*
 * Opens the app's store listing through a market: URI built from the package name.
 */
package com.calroren.mycamera3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens the app's store page. */
public final class StorePage {
    public static void open(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
