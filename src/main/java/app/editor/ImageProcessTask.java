/*
 * Runs one image filter, chosen by a menu item id, off the UI thread and commits the result to the
 * editor. onPreExecute shows the busy indicator, doInBackground builds a new bitmap from the first
 * argument, and onPostExecute passes it to EditorFragment.commitBitmap and hides the indicator.
 * Library filters work on a mutable copy made with Bitmap.copy, and the pixel filters write into a
 * fresh ARGB_8888 bitmap, so the input bitmap is left as it was. An id that no case matches
 * returns the input bitmap itself, which is then committed unchanged.
 */
package app.editor;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.calroren.cameralib.CameraLib;
import com.calroren.mycamera3.R;

import java.io.File;

import runnables.ModelMissingNotice;

public final class ImageProcessTask extends AsyncTask<Bitmap, Void, Bitmap> {
    public final int filterId;
    public final EditorFragment editor;

    public ImageProcessTask(EditorFragment editor, int filterId) {
        this.editor = editor;
        this.filterId = filterId;
    }

    @Override
    public final Bitmap doInBackground(Bitmap... bitmaps) {
        Bitmap bitmap = bitmaps[0];
        switch (filterId) {
            case R.id.invert: {
                Bitmap source = bitmaps[0];
                int height = source.getHeight();
                int width = source.getWidth();
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                int size = width * height;
                int[] argbArray = new int[size];
                // Reads the whole image row by row into one array with a stride equal to the
                // width, so a pixel's index is y * width + x.
                source.getPixels(argbArray, 0, width, 0, 0, width, height);
                // Each channel becomes 255 minus itself and alpha is dropped; a pixel with red 16,
                // green 64, blue 160 becomes 239, 191, 95.
                for (int index = 0; index < size; index++) {
                    int red = 255 - ((argbArray[index] >> 16) & 255);
                    int green = 255 - ((argbArray[index] >> 8) & 255);
                    int blue = 255 - (argbArray[index] & 255);
                    if (red > 255) {
                        red = 255;
                    }
                    if (green > 255) {
                        green = 255;
                    }
                    // Result is always fully opaque
                    argbArray[index] = blue | ((red << 16) | 0xff000000 | (green << 8));
                }
                // Writes into the new bitmap created above, not into the source.
                bitmap.setPixels(argbArray, 0, width, 0, 0, width, height);
                break;
            }
            case R.id.auto:
                bitmap = bitmaps[0];
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                CameraLib.auto(bitmap);
                break;
            case R.id.relocate:
                bitmap = bitmaps[0];
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                CameraLib.dust(bitmap);
                break;
            case R.id.best:
                bitmap = bitmaps[0];
                // Both library calls act on the same copy, denoising first and then adjusting
                // brightness and contrast with the fixed arguments shown.
                Bitmap bm = bitmap.copy(bitmap.getConfig(), true);
                CameraLib.nativeDenoiseBm(bm, 10, 0);
                CameraLib.brightnesscontrast(bm, 5, 50);
                bitmap = bm;
                break;
            case R.id.unwanted:
                bitmap = bitmaps[0];
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                CameraLib.scratch(bitmap);
                break;
            case R.id.denoise1:
                bitmap = bitmaps[0];
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                CameraLib.unsharpmask(bitmap);
                break;
            case R.id.denoise:
                bitmap = bitmaps[0];
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                CameraLib.ocvdenoise(bitmap);
                break;
            case R.id.denoise2:
                bitmap = bitmaps[0];
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                CameraLib.median(bitmap);
                break;
            case R.id.denoise3:
                bitmap = bitmaps[0];
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                CameraLib.nativeDenoiseBm(bitmap, 10, 0);
                break;
            case R.id.old: {
                Bitmap source = bitmaps[0];
                int height = source.getHeight();
                int width = source.getWidth();
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                int size = width * height;
                int[] argbArray = new int[size];
                source.getPixels(argbArray, 0, width, 0, 0, width, height);
                for (int index = 0; index < size; index++) {
                    // Plain average of red, green and blue; red 100, green 150, blue 200 gives
                    // grey 150 and a pixel of 190, 170, 150, while grey 240 gives red 280, clamped
                    // to 255.
                    int greyValue = (((argbArray[index] >> 16) & 255) + ((argbArray[index] >> 8) & 255) + (argbArray[index] & 255)) / 3;
                    // Sepia tint: lift red and green above the grey level
                    int red = greyValue + 40;
                    int green = greyValue + 20;
                    if (red > 255) {
                        red = 255;
                    }
                    if (green > 255) {
                        green = 255;
                    }
                    argbArray[index] = (red << 16) | 0xff000000 | (green << 8) | greyValue;
                }
                bitmap.setPixels(argbArray, 0, width, 0, 0, width, height);
                break;
            }
            case R.id.colorize:
                bitmap = bitmaps[0];
                bitmap = bitmap.copy(bitmap.getConfig(), true);
                // The model files are looked up in the app's external files directory, whose
                // absolute path is also handed to CameraLib.colorize.
                File filesDir = ImageProcessTask.this.editor.requireContext().getExternalFilesDir((String) null);
                File loadFile = new File(filesDir, "colorization_deploy_v2.prototxt");
                File modelFile = new File(filesDir, "colorization_release_v2.caffemodel");
                // Model files missing or incomplete: hand over to the UI thread instead of colorizing
                if ((!loadFile.exists() || !modelFile.exists()) || (loadFile.length() < 9900 || modelFile.length() < 128946700)) {
                    // The notice gets the directory and the uncolorized copy; the task still
                    // returns that copy, so onPostExecute commits it unchanged.
                    ImageProcessTask.this.editor.requireActivity().runOnUiThread(new ModelMissingNotice(ImageProcessTask.this.editor, filesDir, bitmap, 5, 0));
                    break;
                } else {
                    CameraLib.colorize(filesDir.getAbsolutePath(), bitmap);
                    break;
                }
            case R.id.negative: {
                Bitmap source = bitmaps[0];
                int height = source.getHeight();
                int width = source.getWidth();
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                int size = width * height;
                int[] argbArray = new int[size];
                source.getPixels(argbArray, 0, width, 0, 0, width, height);
                for (int index = 0; index < size; index++) {
                    // Weighted grey from 0.2989 red, 0.587 green and 0.114 blue, truncated; red
                    // 100, green 150, blue 200 gives 29.89 + 88.05 + 22.8 = 140.74, stored as 140
                    // in all three channels.
                    int grey = (int) ((argbArray[index] & 255) * 0.114 + (((argbArray[index] >> 8) & 255) * 0.587 + ((argbArray[index] >> 16) & 255) * 0.2989));
                    argbArray[index] = grey | ((grey > 255 ? 255 : grey) << 16 | 0xff000000 | (grey > 255 ? 255 : grey) << 8);
                }
                bitmap.setPixels(argbArray, 0, width, 0, 0, width, height);
                break;
            }
        }
        return bitmap;
    }

    @Override
    public final void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // Runs on the UI thread, so the editor's bitmap and views change only here.
        EditorFragment.commitBitmap(editor, bitmap);
        com.calroren.mycamera3.ViewUtils.showBusy(editor, false);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // Shown before the background work starts, and hidden again only in onPostExecute.
        com.calroren.mycamera3.ViewUtils.showBusy(editor, true);
    }
}
