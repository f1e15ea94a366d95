package app.editor;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.calroren.cameralib.CameraLib;

/**
 * Runs CameraLib.gamma from source into target off the main thread, then invalidates view on the
 * main thread so it redraws with the new pixels. All four fields must be set before execute.
 */
public final class GammaTask extends AsyncTask<Void, Void, Void> {
    public Bitmap source;
    public Bitmap target;
    public View view;
    public float gamma;
    @Override
    public final Void doInBackground(Void... params) {
        CameraLib.gamma(source, target, gamma);
        return null;
    }
    @Override
    public final void onPostExecute(Void nothing) {
        super.onPostExecute(nothing);
        view.invalidate();
    }
}
