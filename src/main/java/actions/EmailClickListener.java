/*
 * Turns a tap on a text view into a mail compose screen: the tapped view's text, put after
 * mailto:, becomes the SENDTO address. The context given to the constructor starts that activity.
 */
package actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/** The about dialog's e-mail address: composes a mail to it. */
public final class EmailClickListener implements View.OnClickListener {
    public final int mode;
    public final Context context;

    public EmailClickListener(int mode, Context context) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // The cast fails for any view that is not a TextView, so this listener only suits text
        // views.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ((TextView) view).getText())));
    }
}
