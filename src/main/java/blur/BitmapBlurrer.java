/*
 * Blurs a bitmap with repeated separable box blurs: each pass averages along rows into a work
 * buffer, then along columns back into the pixel array. The buffer is reused between calls on
 * bitmaps of the same pixel count. prepare and release reset it, and blur reallocates it whenever
 * its length does not match.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;

/** Blurs bitmaps with box blurs: a number of passes of a box of the given radius. */
public final class BitmapBlurrer {
    public final int passes;
    private int[] buffer;

    public BitmapBlurrer(int passes) {
        this.passes = passes;
    }

    public void prepare(Context context) {
        buffer = new int[0];
    }

    public void release() {
        buffer = null;
    }

    /** A blurred copy of the bitmap. */
    public Bitmap blur(Bitmap bitmap, float radius) {
        // The radius is rounded and kept at least 1. So 0.3 gives r = 1, a box 3 pixels wide, and
        // 2.6 gives r = 3, a box 7 pixels wide.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), r = Math.max(1, Math.round(radius));
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        if (buffer == null || buffer.length != pixels.length) buffer = new int[pixels.length];
        // A passes value below 1 still runs one pass.
        for (int pass = 0; pass < Math.max(1, passes); pass++) {
            boxBlur(pixels, buffer, w, h, r, 1, w);
            // Here the lines are columns: n is the height, step w moves down one row, lineStep 1
            // moves to the next column, and the result lands back in pixels.
            boxBlur(buffer, pixels, h, w, r, w, 1);
        }
        // The result is always ARGB_8888, whatever the source bitmap's config.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Averages each line of n pixels (step apart; lines lineStep apart) over the box -r..r. */
    private static void boxBlur(int[] in, int[] out, int n, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < n; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                // At the edges the box is clipped rather than padded, so count drops: with r = 1,
                // pixel 0 averages only pixels 0 and 1.
                for (int k = Math.max(0, i - r); k <= Math.min(n - 1, i + r); k++) {
                    int p = in[base + k * step];
                    // The unsigned shift keeps alpha in 0..255. Each sum stays below 255 times
                    // count, which fits in an int.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    count++;
                }
                // Integer division truncates each average: red values 10 and 11 give 10.
                out[base + i * step] = (a / count) << 24 | (red / count) << 16 | (green / count) << 8 | (blue / count);
            }
        }
    }
}
