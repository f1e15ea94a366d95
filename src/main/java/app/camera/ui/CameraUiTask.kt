/*
 * Runs one camera-screen action on the activity, picked by an integer index; any index outside
 * 0..4 finishes the activity instead. Each run reads the activity's camera, views or flash mode
 * directly and keeps no state of its own. The torch actions attach callbacks to the future from
 * enableTorch, and those callbacks run on the main executor.
 */
package app.camera.ui

import android.content.Intent
import android.app.Activity
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import app.ui.ActionDispatcher
import com.calroren.mycamerax.CameraActivityX
import com.calroren.mycamerax.R
import androidx.camera.core.impl.utils.futures.Futures
import androidx.core.content.ContextCompat
import callback.TorchCallback
import util.CropModeUtil

// Each index selects one UI action run on the camera activity.
class CameraUiTask(val activity: CameraActivityX, val index: Int) : Runnable {
    override fun run() {
        when (index) {
            0 -> {
                val camera = activity.camera
                // The camera must already be bound; the !! assertion throws NullPointerException
                // when it is null.
                val hasFlash = camera!!.cameraInfo.hasFlashUnit()
                val btn = activity.findViewById<ImageButton>(R.id.flash_toggle)
                if (!hasFlash) {
                    // INVISIBLE hides the button but keeps its layout space.
                    btn.visibility = View.INVISIBLE
                } else {
                    btn.visibility = View.VISIBLE
                    val mode = activity.flashMode
                    val code = CropModeUtil.ordinal(mode)
                    // CropModeUtil.ordinal turns the flash mode into a code. Codes 1, 2 and 3 pick
                    // the on, off and torch icons. Any other code, including 0, shows the auto
                    // icon.
                    val icon = when (code) {
                        1 -> R.drawable.ic_flash_on
                        2 -> R.drawable.ic_flash_off
                        3 -> R.drawable.ic_flash_torch
                        else -> R.drawable.ic_flash_auto
                    }
                    btn.setImageResource(icon)
                }
            }
            1 -> {
                val preview = activity.findViewById<ImageButton>(R.id.preview_thumb)
                val resultView = activity.findViewById<TextView>(R.id.result_text)
                preview.setImageResource(R.drawable.ic_preview)
                // GONE: the result view also gives up its layout space.
                resultView.visibility = View.GONE
            }
            2 -> {
                val camera = activity.camera
                // Unlike index 3, this branch does not skip a null future. A missing camera or
                // camera control ends in a NullPointerException at the !! below.
                val future = camera?.cameraControl?.enableTorch(true)
                val task = TorchCallback()
                val exec = ContextCompat.getMainExecutor(activity)
                Futures.addCallback(future!!, task, exec)
            }
            3 -> {
                val camera = activity.camera
                val future = camera?.cameraControl?.enableTorch(true)
                // A null future, from a null camera or camera control, skips registering the
                // callback without any error.
                if (future != null) {
                    val starter = ActivityCallback(activity)
                    val executor = ContextCompat.getMainExecutor(activity)
                    Futures.addCallback(future, starter, executor)
                }
            }
            4 -> {
                // The dispatcher is only constructed and its reference dropped, so any effect
                // comes from its constructor.
                ActionDispatcher(activity)
            }
            else -> {
                // Any index outside 0..4 lands here: RESULT_OK, sent with an empty Intent.
                activity.setResult(Activity.RESULT_OK, Intent())
                activity.finish()
            }
        }
    }
}
