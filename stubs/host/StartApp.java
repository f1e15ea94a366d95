/*
 * Pictures are added to the library before the activity is built, and the decor view is drawn into
 * a bitmap only after Wait.idle, so queued work has run.
 */
package host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calroren.mycamera3.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command: MainActivity under Robolectric, on the host of this folder, with the
 * pictures of the folder named by -Dpictures put into its picture library first. It leaves a PNG of
 * the screen it shows (target/screen.png, or -Dscreen) and prints where.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        Host.install(RuntimeEnvironment.getApplication());
        String folder = System.getProperty("pictures");
        File[] pictures = folder == null ? null : new File(folder).listFiles();
        if (pictures != null) {
            for (File picture : pictures) {
                String name = picture.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    Host.addPicture(RuntimeEnvironment.getApplication(), picture);
                }
            }
        }
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File out = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen of the running app: " + out);
    }
}
