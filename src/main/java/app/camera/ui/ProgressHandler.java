package app.camera.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.ui.ActionDispatcher;

import com.calroren.mycamerax.CameraActivityX;
import com.calroren.superpainter.PaintUtilsKt;

/**
 * Class which extends Handler
 */
public final class ProgressHandler extends Handler {
    public final ProgressDialog progressDialog;
    public final ActionDispatcher task;

    public ProgressHandler(ProgressDialog dlg, ActionDispatcher task) {
        progressDialog = dlg;
        this.task = task;
    }

    /**
     * Called when the task thread has finished.
     * @param msg The incoming message
     */
    @Override
    public final void handleMessage(Message msg) {
        // msg.what is not inspected, so any message sent to this handler is treated as task
        // completion.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(msg, "msg");
        // Close the Progress Dialog when done
        try {
            // A failed dismiss, for example after the window is gone, is ignored so the result
            // check below still runs.
            progressDialog.dismiss();
        } catch (Throwable ignored) {
        }

        // When an output was produced, report success and close the activity
        if (((CameraActivityX) task.target).outputPath != null) {
            // task.target must be a CameraActivityX. Without an outputPath the activity stays open
            // and no result is set.
            Intent intent = new Intent();
            ((CameraActivityX) task.target).setResult(Activity.RESULT_OK, intent);
            ((CameraActivityX) task.target).finish();
        }
    }
}
