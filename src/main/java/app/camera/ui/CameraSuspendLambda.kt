package app.camera.ui

import com.calroren.mycamerax.CameraActivityX

// Coroutine body that binds the camera of the given activity.
class CameraSuspendLambda(val activity: CameraActivityX) {
    /**
     * Callable only from a coroutine or another suspend function.
     */
    suspend operator fun invoke() {
        activity.setUpCamera()
    }
}
