package app.camera.ui;

import android.content.DialogInterface;

/**
 * Class which implements DialogInterface.OnClickListener
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog the dialog that received the click.
     * @param which the button that was clicked (ex.
     * {@link DialogInterface#BUTTON_POSITIVE}) or the position
     * of the item clicked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
