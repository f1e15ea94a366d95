/*
 * Logs a warning when switching the torch on fails. A successful switch is ignored.
 */
package callback;

import android.util.Log;

import androidx.camera.core.impl.utils.futures.FutureCallback;

/** The torch's switching on: only a failure is worth telling. */
public final class TorchCallback implements FutureCallback<Void> {
    @Override
    public void onSuccess(Void result) {
    }

    @Override
    public void onFailure(Throwable t) {
        Log.w("CameraX", "Torch failed", t);
    }
}
