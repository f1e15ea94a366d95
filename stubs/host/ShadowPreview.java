/*
 * Gives the fixed frame size even when unbound, where CameraX returns null.
 */
package host;

import android.graphics.Rect;
import android.util.Size;

import androidx.camera.core.Preview;
import androidx.camera.core.ResolutionInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the camera's preview stream, which never starts under Robolectric: it reports the
 * size and rotation that the camera's frames (ShadowImageCapture) have.
 */
@Implements(value = Preview.class, isInAndroidSdk = false)
public class ShadowPreview {
    @Implementation
    protected ResolutionInfo getResolutionInfo() {
        return new ResolutionInfo(new Size(ShadowImageCapture.width, ShadowImageCapture.height),
                new Rect(0, 0, ShadowImageCapture.width, ShadowImageCapture.height), 90);
    }
}
