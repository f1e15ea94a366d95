/*
 * Dialog button handler that, for action 0, deletes the file behind the owner's view model
 * finalUri and then resets the owner's editor. Action 1, or any other value, does nothing.
 */
package settings;

import android.content.DialogInterface;

import java.io.File;

public final class DeleteClickListener implements DialogInterface.OnClickListener {
    public final SettingsFragment owner;
    public final int action;

    public DeleteClickListener(SettingsFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                SettingsFragment owner = this.owner;
                try {
                    owner.requireContext().getContentResolver().delete(owner.viewModel.finalUri, null, null);
                } catch (Throwable e) {
                    // If the content resolver delete throws, the URI's path is treated as a plain
                    // file path and deleted directly when it exists. A null path skips this.
                    String sourceFile = owner.viewModel.finalUri.getPath();
                    if (sourceFile != null) {
                        File file = new File(sourceFile);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                // Runs whether or not either delete succeeded, then falls through to the return.
                owner.resetEditor();
            case 1:
                return;
        }
    }
}
