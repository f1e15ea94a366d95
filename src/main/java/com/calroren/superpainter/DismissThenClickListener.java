/*
 * Dismisses its dialog first and then, when callback is non-null, forwards the click with the
 * stored anchor view instead of the clicked view.
 */
package com.calroren.superpainter;

import android.app.Dialog;
import android.view.View;

public final class DismissThenClickListener implements View.OnClickListener
{
    public final Dialog dialog;
    public final View.OnClickListener callback;
    public final View anchor;

    public DismissThenClickListener(Dialog dlg, View v)
    {
        dialog = dlg;
        callback = null;
        anchor = v;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        if (callback != null)
            callback.onClick(anchor);
    }
}
