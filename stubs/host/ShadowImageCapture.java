/*
 * Each capture yields the same drawn frame, ignoring the flash, quality and other capture settings
 * that CameraX applies.
 */
package host;

import android.net.Uri;

import androidx.camera.core.ImageCapture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

/**
 * Stand-in for the camera's sensor: under Robolectric CameraX binds to a registered camera but no
 * frames arrive, so a capture writes a JPEG of a synthetic frame (a light sheet of paper, slightly
 * turned, on a dark table) to the file asked for, and reports it through the app's own callback.
 */
@Implements(value = ImageCapture.class, isInAndroidSdk = false)
public class ShadowImageCapture {
    /** the size of the frames the camera takes */
    public static int width = 1280, height = 960;

    @Implementation
    protected void takePicture(ImageCapture.OutputFileOptions options, Executor executor,
                               ImageCapture.OnImageSavedCallback callback) {
        File file = options.getFile();
        try {
            writeFrame(file);
        } catch (IOException e) {
            executor.execute(() -> callback.onError(new androidx.camera.core.ImageCaptureException(
                    ImageCapture.ERROR_FILE_IO, e.getMessage(), e)));
            return;
        }
        executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(file))));
    }

    public static void writeFrame(File file) throws IOException {
        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = frame.createGraphics();
        g.setColor(new Color(40, 40, 48));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(236, 236, 230));
        g.fillPolygon(new int[]{width / 5, width * 4 / 5, width * 3 / 4, width / 4},
                new int[]{height / 8, height / 6, height * 7 / 8, height * 5 / 6}, 4);
        g.setColor(Color.DARK_GRAY);
        for (int line = 0; line < 8; line++) {
            g.fillRect(width / 3, height / 4 + line * height / 16, width / 3, height / 80);
        }
        g.dispose();
        file.getParentFile().mkdirs();
        // The JPEG carries no EXIF orientation tag, whereas CameraX writes one.
        ImageIO.write(frame, "jpg", file);
    }
}
