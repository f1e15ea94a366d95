package app.camera.ui;

import androidx.camera.core.impl.utils.futures.FutureCallback;

import com.calroren.mycamerax.CameraActivityX;

/**
 * Class which implements FutureCallback
 */
public final class ActivityCallback implements FutureCallback<Void> {

    public final CameraActivityX activity;

    public ActivityCallback(CameraActivityX activity) {
        this.activity = activity;
    }

    /**
     * Method which executes when the task fails
     * @param t [Throwable] Exception class
     */
    @Override
    public void onFailure(Throwable t) {
        // Any failure forces flashMode to 2. The UI is refreshed afterwards so it reflects that
        // value.
        activity.flashMode = 2;
        activity.refreshUi();
    }

    /**
     * Method which executes when the task is completed successfully
     * @param result [Void]
     */
    @Override
    public void onSuccess(Void result) {}
}
