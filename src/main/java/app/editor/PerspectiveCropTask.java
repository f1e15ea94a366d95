/*
 * Warps the quadrilateral held in the editor's view model into an upright rectangle on a
 * background thread and installs the result as the editor's bitmap. The editor field must be set
 * before execute, since all three callbacks read it. Corners are in a 0..10000 space, in the order
 * top-left, top-right, bottom-right, bottom-left, as the destination rectangle lists them.
 * onPostExecute sets the image view and the editor's bitmap, hides the busy indicator and clears
 * the corners, so each set of corners serves one crop.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Pair;

import geometry.PerspectiveMath;

public final class PerspectiveCropTask extends AsyncTask<Bitmap, Void, Bitmap> {
    public EditorFragment editor;


    @Override
    public final Bitmap doInBackground(Bitmap... bitmaps) {
        EditorFragment editorFragment = this.editor;
        Pair size = editorFragment.viewModel.getRatio();
        Bitmap bitmap = bitmaps[0];
        Point[] vertices = editorFragment.viewModel.corners;
        // A negative first value means no fixed ratio and is passed on as -1; otherwise the ratio
        // is second divided by first, so 4 and 3 give 0.75.
        float ratio = ((Integer) size.first).intValue() < 0 ? -1.0f : (float) ((Integer) size.second).intValue() / ((Integer) size.first).intValue();
        // Corners are normalized to 0..10000; the full frame needs no warp
        if (vertices[0].x == 0 && vertices[0].y == 0 && vertices[1].x == 10000 && vertices[1].y == 0 && vertices[2].x == 10000 && vertices[2].y == 10000 && vertices[3].x == 0 && vertices[3].y == 10000) {
            try {
                return bitmap.copy(bitmap.getConfig(), true);
            } catch (Exception e) {
                return null;
            }
        }
        Bitmap tmpBitmap = null;
        try {
            int[] imageSize = new int[2];
            int snapsizeW = bitmap.getWidth();
            int snapsizeH = bitmap.getHeight();
            // Fills imageSize with the output width and height.
            PerspectiveMath.computeOutputSize(snapsizeW, snapsizeH, vertices, imageSize, ratio);
            int w = imageSize[0];
            int h = imageSize[1];

            // Scale up so the smaller side is at least 128
            if (w < 128 || h < 128) {
                // For 64 by 200, h becomes 200 * 128 / 64 = 400 and w becomes 128.
                if (w < h) {
                    h = (h * 128) / w;
                    w = 128;
                } else {
                    w = (w * 128) / h;
                    h = 128;
                }
            }
            if (w > 4000 || h > 4000) {
                // Caps the larger side at 4000 and keeps the aspect; 8000 by 6000 becomes 4000 by
                // 3000.
                if (w > h) {
                    h = (h * 4000) / w;
                    w = 4000;
                } else {
                    w = (w * 4000) / h;
                    h = 4000;
                }
            }
            float[] dst = {0.0f, 0.0f, (float) w, 0.0f, (float) w, (float) h, 0.0f, (float) h};
            // Each corner is scaled from 0..10000 to pixels and clamped into the image; x = 5000
            // on a 3000-wide image gives 1500.
            float[] src = {(float) Math.min(Math.max(0, (vertices[0].x * snapsizeW) / 10000), snapsizeW - 1), (float) Math.min(Math.max(0, (vertices[0].y * snapsizeH) / 10000), snapsizeH - 1), (float) Math.min(Math.max(0, (vertices[1].x * snapsizeW) / 10000), snapsizeW - 1), (float) Math.min(Math.max(0, (vertices[1].y * snapsizeH) / 10000), snapsizeH - 1), (float) Math.min(Math.max(0, (vertices[2].x * snapsizeW) / 10000), snapsizeW - 1), (float) Math.min(Math.max(0, (vertices[2].y * snapsizeH) / 10000), snapsizeH - 1), (float) Math.min(Math.max(0, (vertices[3].x * snapsizeW) / 10000), snapsizeW - 1), (float) Math.min(Math.max(0, (vertices[3].y * snapsizeH) / 10000), snapsizeH - 1)};
            float maxX = 0.0f;
            float maxY = 0.0f;
            float minX = Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;

            for (int i = 0; i < 4; i++) {
                float x = src[i * 2];
                float y = src[(i * 2) + 1];
                if (minX > x) {
                    minX = x;
                }
                if (minY > y) {
                    minY = y;
                }
                if (maxX < x) {
                    maxX = x;
                }
                if (maxY < y) {
                    maxY = y;
                }
            }
            int sbw = (int) ((maxX - minX) + 0.5d);
            int sbh = (int) ((maxY - minY) + 0.5d);

            // Cropping to the corners' bounding box first keeps the warp input no larger than
            // needed; the corners are then shifted so they are relative to that box.
            bitmap = Bitmap.createBitmap(bitmap, (int) minX, (int) minY, sbw, sbh, (Matrix) null, true);
            for (int corner = 0; corner < 4; corner++) {
                int index = corner * 2;
                src[index] = src[index] - minX;
                src[index + 1] = src[index + 1] - minY;
            }
            Matrix matrix = new Matrix();
            matrix.setPolyToPoly(src, 0, dst, 0, 4);
            // Android's createBitmap with a matrix shifts the transformed bounds so their minimum
            // sits at 0,0, so the destination rectangle's origin is no longer at 0,0 in warped.
            Bitmap warped = Bitmap.createBitmap(bitmap, 0, 0, sbw, sbh, matrix, true);
            float[] topLeft = {0.0f, 0.0f};
            matrix.mapPoints(topLeft);
            int originX = Math.round(topLeft[0]);
            int originY = Math.round(topLeft[1]);
            float[] topRight = {(float) sbw, 0.0f};
            matrix.mapPoints(topRight);
            int topRightX = Math.round(topRight[0]);
            int topRightY = Math.round(topRight[1]);
            float[] bottomLeft = {0.0f, (float) sbh};
            matrix.mapPoints(bottomLeft);
            int bottomLeftX = Math.round(bottomLeft[0]);
            int bottomLeftY = Math.round(bottomLeft[1]);
            // The mapped top-left, top-right and bottom-left of the source box give the offset of
            // the destination origin inside warped, and a w by h region is cut from there.
            int outputX = Math.max(-originX, -bottomLeftX);
            tmpBitmap = Bitmap.createBitmap(warped, outputX, Math.max(-originY, -topRightY), w, h, (Matrix) null, true);
            return tmpBitmap;
        } catch (Throwable th) {
            // A failed warp shows the picture as it came, not the cropped but unwarped box.
            try {
                return bitmaps[0].copy(bitmaps[0].getConfig(), true);
            } catch (Throwable th2) {
                return null;
            }
        }

    }

    @Override
    public final void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        this.editor.imageView.setImageBitmap(bitmap);
        EditorFragment editorFragment = this.editor;
        editorFragment.bitmap = bitmap;
        com.calroren.mycamera3.ViewUtils.showBusy(editorFragment, false);
        this.editor.viewModel.corners = null;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        com.calroren.mycamera3.ViewUtils.showBusy(this.editor, true);
    }
}
