package app.camera.ui

import android.content.Intent
import android.widget.ImageButton
import android.widget.TextView
import app.ui2.ActionDispatcher
import com.calroren.mycamerax.CameraActivityX
import androidx.camera.core.impl.utils.futures.Futures
import androidx.core.content.ContextCompat
import callback.ResultHolder
import util.CropModeUtil;

// Each index selects one UI action run on the camera activity.
class CameraUiTask(val activity: CameraActivityX, val index: Int) : Runnable {
    override fun run() {
        when (index) {
            0 -> {
                val camera = activity.camera
                // camera must be set before index 0 runs, or the !! throws.
                val hasFlash = camera!!.cameraInfo.hasFlashUnit()
                val btn = activity.findViewById<ImageButton>(2131296517)
                if (!hasFlash) {
                    // 4 is View.INVISIBLE, which hides the button but keeps its layout space.
                    btn.visibility = 4
                } else {
                    btn.visibility = 0
                    val mode = activity.flashMode
                    val code = CropModeUtil.ordinal(mode)
                    // Any mode code outside 1..3 falls back to the else icon.
                    val icon = when (code) {
                        1 -> 2131230907
                        2 -> 2131230906
                        3 -> 2131230908
                        else -> 2131230905
                    }
                    btn.setImageResource(icon)
                }
            }
            1 -> {
                val preview = activity.findViewById<ImageButton>(2131296459)
                val resultView = activity.findViewById<TextView>(2131296684)
                preview.setImageResource(2131230869)
                // 8 is View.GONE, so the result view also gives up its layout space.
                resultView.visibility = 8
            }
            2 -> {
                val camera = activity.camera
                val future = camera?.cameraControl?.enableTorch(true)
                val task = ResultHolder()
                val exec = ContextCompat.getMainExecutor(activity)
                Futures.addCallback(future!!, task, exec)
            }
            3 -> {
                val camera = activity.camera
                val future3 = camera?.cameraControl?.enableTorch(true)
                // Unlike index 2, a null camera or future here schedules nothing.
                if (future3 != null) {
                    val starter = ActivityCallback(activity)
                    val executor3 = ContextCompat.getMainExecutor(activity)
                    Futures.addCallback(future3, starter, executor3)
                }
            }
            4 -> {
                ActionDispatcher(activity)
            }
            else -> {
                // Any index outside 0..4 lands here; -1 is Activity.RESULT_OK, sent with an empty
                // Intent.
                activity.setResult(-1, Intent())
                activity.finish()
            }
        }
    }
}
