/*
 * Draws a 4:3 overlay with native graphics onto a transparent 120x240 bitmap and probes pixels
 * above, on and inside the picture area. A transparent pixel reads 0, so assertEquals(0, …) means
 * untouched and assertNotEquals means painted.
 */
package app.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AspectRatioOverlayDrawableTest {
    @Test
    public void wideRatioOnTallCanvasIsCentredVertically() {
        // 4:3 on 120x240: the picture is 120x90 from y=75; bands are 90/12 = 7 px wide
        Bitmap bitmap = Bitmap.createBitmap(120, 240, Bitmap.Config.ARGB_8888);
        new AspectRatioOverlayDrawable(4, 3).draw(new Canvas(bitmap));
        // y=70 lies above the picture top at 75.
        assertEquals(0, bitmap.getPixel(60, 70));
        assertNotEquals(0, bitmap.getPixel(60, 78));
        // x=2 lies inside the 7-pixel left band.
        assertNotEquals(0, bitmap.getPixel(2, 120));
        assertEquals(0, bitmap.getPixel(60, 120));
        // The picture ends at 75 + 90 = 165, so y=170 is below it.
        assertEquals(0, bitmap.getPixel(60, 170));
    }
}
