package host;

import android.graphics.Point;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calroren.mycamera3.MainActivity;
import com.calroren.mycamera3.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.editor.EditorFragment;
import base.CropState;

/** The app started on the host with one picture of a sheet of paper, and the screens it opens. */
public final class Screens {
    public MainActivity activity;
    public CropState state;
    public Uri picture;

    public Screens() throws Exception {
        Host.install(RuntimeEnvironment.getApplication());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.jpg");
        ShadowImageCapture.writeFrame(file);
        picture = Host.addPicture(RuntimeEnvironment.getApplication(), file);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        state = new ViewModelProvider(activity).get(CropState.class);
        state.setOutputUri(picture);
    }

    public Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits for the screen of the class and returns it. */
    public <T extends Fragment> T shown(Class<T> screen) {
        Wait.until(() -> screen.isInstance(current()));
        return screen.cast(current());
    }

    /** The filter editor on the picture cropped to the corners (0..10000), once it has cropped. */
    public EditorFragment editor(Point... corners) {
        state.corners = state.cropPoints = corners;
        activity.showEditorFragment();
        EditorFragment editor = shown(EditorFragment.class);
        Wait.until(() -> editor.bitmap != null && state.corners == null);
        return editor;
    }

    public static Point[] whole() {
        return new Point[]{new Point(0, 0), new Point(10000, 0), new Point(10000, 10000), new Point(0, 10000)};
    }
}
