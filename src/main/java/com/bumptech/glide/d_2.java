package com.bumptech.glide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens the app's store page. */
public final class d_2 {
    public static void y(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
