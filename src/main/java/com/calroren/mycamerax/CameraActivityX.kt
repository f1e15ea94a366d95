/*
 * Runs a CameraX capture screen that binds a preview and a still-capture use case to this
 * activity's lifecycle and saves photos either to the intent's OUTPUT_PATH or, with anti_blur on,
 * to cache temp files. onCreate reads intent extras and saved preferences, locks the screen
 * orientation and, once the camera permission is held, calls startCamera, which launches
 * setUpCamera in a coroutine to pick a lens and call bindUseCases. bindUseCases rebuilds both use
 * cases from the current flashMode and lensFacing, rebinds them and wires the grid overlay, pinch
 * zoom and exposure picker, so a change to those fields takes effect only after another
 * bindUseCases call. Capture triggers reset shotIndex to burstCount before takePicture, and
 * onResume and onPause start and stop the shared OrientationSensor, which gets this activity as
 * its listener.
 */
package com.calroren.mycamerax

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.NumberPicker
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.concurrent.futures.await
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import app.camera.ui.CameraUiTask
import camerax.CaptureCallbacks
import app.ui.NoOpClickListener
import app.camera.ui.OffsetPickerListener
import app.camera.ui.AspectRatioOverlayDrawable
import app.camera.ui.PreviewTouchListener
import app.camera.ui.SettingsDialogClickListener

import com.calroren.mycamera3.ui.camera.bubblelevel.LevelView

import gesture.ScaleListener

import level.Orientation
import level.OrientationListener
import app.compass.OrientationSensor

import listeners.CheckedChangeListener

import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.launch

/**
 * Serves as the click listener for every control wired in onCreate and as the OrientationListener
 * that onResume hands to the orientation sensor; JvmField members are exposed as plain Java
 * fields.
 */
class CameraActivityX : AppCompatActivity(), View.OnClickListener, OrientationListener {
    var preview: Preview? = null
    var imageCapture: ImageCapture? = null
    @JvmField
    var camera: Camera? = null
    lateinit var cameraExecutor: ExecutorService
    @JvmField
    var outputPath: String? = null
    var batchMode = false
    /**
     * Holds an ActivityInfo.SCREEN_ORIENTATION_* value, set in onCreate and flipped by
     * button_lens.
     */
    var orientation = 0
    @JvmField
    var tempFiles: ArrayList<String>? = null
    var lensFacing = 1 // Back camera until setUpCamera() checks which lens is available

    /**
     * Null until setUpCamera awaits it; bindUseCases throws IllegalStateException if it runs
     * before that.
     */
    var cameraProvider: ProcessCameraProvider? = null

    /**
     * Default 4000 on both axes, replaced in onCreate by the MAX_RES_X and MAX_RES_Y extras when
     * present.
     */
    @JvmField
    var maxResX = 4000
    @JvmField
    var maxResY = 4000

    @JvmField
    var soundOn = true

    val burstCount = 3
    /**
     * Reset to burstCount before each capture, so burstCount - shotIndex stays within 0 until
     * burstCount - 1 while shotIndex is between 1 and 3.
     */
    @JvmField
    var shotIndex = 3
    /**
     * Saved in the camx_flash preference as flashMode - 1 and mapped back in onCreate.
     */
    @JvmField
    var flashMode = 1 // 1 auto, 2 on, 3 off, 4 torch used as flash

    companion object {
        /**
         * Holds the camera permission alone; onCreate requests it with code 10 and
         * onRequestPermissionsResult checks it again.
         */
        val REQUIRED_PERMISSIONS: Array<String> =
            mutableListOf("android.permission.CAMERA").toTypedArray()
    }

    /**
     * Dispatches on the view id; views with other ids fall through the when and nothing happens.
     */
    override fun onClick(view: View?) {
        if (view == null)
            return
        val id = view.id
        when (id) {
            R.id.button_capture -> {
                // Restarting the count makes takePicture write the first temp file when anti_blur
                // is on.
                shotIndex = burstCount
                takePicture()
            }
            R.id.button_cancel -> {
                // Result code 0 equals Activity.RESULT_CANCELED.
                setResult(0, Intent())
                finish()
            }
            R.id.button_lens -> {
                // Either portrait kind becomes landscape and anything else becomes portrait, so a
                // reverse orientation is not kept after a flip.
                orientation =
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                            orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    else
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                setRequestedOrientation(orientation);
                refreshUi()
            }
            R.id.level_toggle -> {
                val builder = AlertDialog.Builder(this)
                val inflater = layoutInflater
                // The dialog is seeded from the vol_to_take, camera_grid and camera_level
                // preferences; OK and the neutral button get the same three toggles with 0 or 1 as
                // the last argument.
                val dialogView = inflater.inflate(R.layout.camera_settings_x, null)

                val volToggle = dialogView.findViewById<ToggleButton>(R.id.camera_option_vol_btn)
                volToggle.isChecked = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("vol_to_take", false)
                val gridToggle = dialogView.findViewById<ToggleButton>(R.id.camera_grid_btn)
                val grid = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("camera_grid", false)
                gridToggle.isChecked = grid
                val levelToggle = dialogView.findViewById<ToggleButton>(R.id.camera_level_btn)
                val level = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("camera_level", false)
                levelToggle.isChecked = level

                builder.setView(dialogView)
                builder.setPositiveButton(android.R.string.ok, SettingsDialogClickListener(this, volToggle, gridToggle, levelToggle, 0))
                builder.setNeutralButton(R.string.view_text, SettingsDialogClickListener(this, volToggle, gridToggle, levelToggle, 1))
                builder.setNegativeButton(R.string.cancel, NoOpClickListener())
                builder.show()
            }
            R.id.flash_toggle -> {
                // Cycle auto -> off -> on -> torch -> auto
                flashMode = when (flashMode) {
                    1 -> 3
                    2 -> 4
                    3 -> 2
                    4 -> 1
                    else -> flashMode
                }
                // Flash mode and type are fixed when the ImageCapture is built, so the use cases
                // are rebuilt before the new mode applies.
                bindUseCases()
                refreshUi()
                val propertyEditor = PreferenceManager.getDefaultSharedPreferences(this).edit()
                // Saves flashMode - 1, e.g. torch (4) is stored as 3, which onCreate turns back
                // into 4.
                var flashProp = 0
                when (flashMode) {
                    1 -> {
                        flashProp = 0
                    }
                    2 -> {
                        flashProp = 1
                    }
                    3 -> {
                        flashProp = 2
                    }
                    4 -> {
                        flashProp = 3
                    }
                }
                propertyEditor.putInt("camx_flash", flashProp)
                // commit writes synchronously before the handler returns; its boolean result is
                // ignored.
                propertyEditor.commit()
            }
            R.id.sound_toggle -> {
                // Read back in onCreate under the same cam2_sound key, with true as the default.
                soundOn = !soundOn    // Toggle this one
                val soundEditor = PreferenceManager.getDefaultSharedPreferences(this).edit()
                soundEditor.putBoolean("cam2_sound", soundOn)
                soundEditor.commit()
                val soundBtn = findViewById<ImageButton>(R.id.sound_toggle)
                soundBtn.setImageResource(
                    if (soundOn)
                        R.drawable.audio
                    else
                        R.drawable.audio_mute)
            }
            R.id.exposure_picker_but -> {
                val picker = findViewById<NumberPicker>(R.id.exposure_pick)
                // INVISIBLE rather than GONE, so the picker keeps its layout space while hidden.
                if (picker.visibility == View.VISIBLE)
                    picker.visibility = View.INVISIBLE
                else
                    picker.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        setContentView(R.layout.activity_camera)
        // takePicture needs OUTPUT_PATH unless anti_blur is on; the resolution limits default to
        // 4000 when missing.
        outputPath = getIntent().getStringExtra("OUTPUT_PATH")
        batchMode = getIntent().getBooleanExtra("BATCH_MODE", false)
        maxResX = getIntent().getIntExtra("MAX_RES_X", 4000)
        maxResY = getIntent().getIntExtra("MAX_RES_Y", 4000)
        val config = getResources().configuration
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.getDefaultDisplay()
        val rotation = display.getRotation()
        // Lock the activity to the orientation it was started in
        val orientation_ = when (rotation) {
            Surface.ROTATION_90 -> if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            Surface.ROTATION_180 -> if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            Surface.ROTATION_270 -> if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            else -> if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        setRequestedOrientation(orientation_)
        // Kept so that button_lens flips from the orientation actually locked here.
        orientation = orientation_
        val flashProp = PreferenceManager.getDefaultSharedPreferences(this).getInt("camx_flash", 0)
        // Stored values outside 0 to 3 leave flashMode at its default 1 (auto).
        flashMode = when (flashProp) {
            0 -> 1
            1 -> 2
            2 -> 3
            3 -> 4
            else -> flashMode
        }
        val batchButton = findViewById<ImageButton>(R.id.button_batch)
        if (batchMode) {
            // Full alpha 255 with one icon when batch mode is on, half alpha 127 with the other
            // when off.
            batchButton.imageAlpha = 255
            batchButton.setImageResource(R.drawable.camera_aperture_yes)
        } else {
            batchButton.imageAlpha = 127
            batchButton.setImageResource(R.drawable.camera_aperture)
        }
        // With the permission already held the camera starts now; otherwise request code 10 routes
        // the answer to onRequestPermissionsResult, which starts it.
        if (REQUIRED_PERMISSIONS.all {
                ContextCompat.checkSelfPermission(
                    this.getBaseContext(), it) == PackageManager.PERMISSION_GRANTED
            }) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 10)
        }

        // Created after startCamera may have launched setup; it is read only by takePicture and
        // onDestroy, which both come later.
        cameraExecutor = Executors.newSingleThreadExecutor()

        findViewById<ImageButton>(R.id.button_capture).setOnClickListener(this)
        findViewById<View>(R.id.button_cancel).setOnClickListener(this)
        findViewById<View>(R.id.button_lens).setOnClickListener(this)
        findViewById<View>(R.id.flash_toggle).setOnClickListener(this)
        findViewById<View>(R.id.level_toggle).setOnClickListener(this)
        findViewById<View>(R.id.exposure_picker_but).setOnClickListener(this)

        val antiBlur_checkbox = findViewById<CheckBox>(R.id.anti_blur)
        antiBlur_checkbox.alpha = 0.75f
        antiBlur_checkbox.isChecked = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("anti_blur", false)
        // takePicture reads the anti_blur preference that this checkbox starts from.
        antiBlur_checkbox.setOnCheckedChangeListener(CheckedChangeListener(this, 1))

        soundOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("cam2_sound", true)
        val soundIcon = findViewById<ImageButton>(R.id.sound_toggle)
        soundIcon.setImageResource(if (soundOn) R.drawable.audio
                                    else R.drawable.audio_mute)
        soundIcon.setOnClickListener(this)

        val levelView = findViewById<LevelView>(R.id.level_view)
        levelView.setActivity(this)
        // The level view draws in its own surface, placed above the window with a transparent
        // format so the preview shows through around what it draws.
        levelView.setZOrderOnTop(true)
        val holder = levelView.getHolder()
        holder.setFormat(PixelFormat.TRANSPARENT)
        val enabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("camera_level", false)
        levelView.setVisibility(if (enabled) View.VISIBLE else View.INVISIBLE)

        tempFiles = ArrayList<String>()
        var cache: File? = null
        // On API 23 and above the internal cache is used, below that the external cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            cache = getCacheDir()
        else
            cache = getExternalCacheDir()
        val dir = File(cache, "docs")
        if (!dir.exists()) dir.mkdir()
        for (i in 0 until (burstCount)) {
            // With burstCount 3 this gives docs/tmp0.jpg, tmp1.jpg and tmp2.jpg.
            val path: String = dir.toString() + "/tmp" + Integer.toString(i) + ".jpg"
            tempFiles!!.add(path)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Volume keys take the picture when vol_to_take is on; otherwise super answers, so
            // the volume still changes.
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("vol_to_take", false)) {
                    shotIndex = burstCount
                    takePicture()
                } else {
                    return super.onKeyDown(keyCode, event)
                }
                return true
            }
            // The hardware camera key captures whatever vol_to_take says and consumes the event.
            KeyEvent.KEYCODE_CAMERA -> {
                shotIndex = burstCount
                takePicture()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Suspends until the provider future completes, prefers the back lens over the front, and
     * throws when neither exists; bindUseCases then runs on the coroutine's thread.
     */
    suspend fun setUpCamera() {
        cameraProvider = ProcessCameraProvider.getInstance(this).await()
        lensFacing = when {
            cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false -> CameraSelector.LENS_FACING_BACK
            cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false -> CameraSelector.LENS_FACING_FRONT
            else -> throw IllegalStateException("Back and front camera are unavailable")
        }
        bindUseCases()
    }

    fun bindUseCases() {
        val provider = this.cameraProvider ?: throw IllegalStateException(
            "Camera initialization failed.")

        val cameraInfos = provider.availableCameraInfos

        // A fresh selector and Preview are built on every call from the current lensFacing.
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        preview = Preview.Builder()
            .setResolutionSelector(ResolutionSelector.Builder().build())
            .build()

        // This CaptureCallbacks instance serves only as the resolution filter; takePicture builds
        // its own instance as the capture callback.
        val resolutionFilter = CaptureCallbacks(this)
        // Mode 1 or any unknown value gives FLASH_MODE_AUTO with a one-shot flash; 2 is ON, 3 is
        // OFF, and 4 is ON with the torch standing in for the flash.
        var captureFlashMode = ImageCapture.FLASH_MODE_AUTO
        var flashType = ImageCapture.FLASH_TYPE_ONE_SHOT_FLASH
        when (flashMode) {
            2 -> {
                captureFlashMode = ImageCapture.FLASH_MODE_ON
            }
            3 -> {
                captureFlashMode = ImageCapture.FLASH_MODE_OFF
            }
            4 -> {
                captureFlashMode = ImageCapture.FLASH_MODE_ON
                flashType = ImageCapture.FLASH_TYPE_USE_TORCH_AS_FLASH
            }
        }

        this.imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setResolutionSelector(
                ResolutionSelector.Builder().setResolutionFilter(resolutionFilter).build())
            .setFlashMode(captureFlashMode)
            .setFlashType(flashType)
            .build()

        // Unbinding first leaves only the new preview and capture bound to the lifecycle after
        // each rebuild.
        provider.unbindAll()
        try {
            this.camera = provider.bindToLifecycle(
                this,
                cameraSelector,
                this.preview!!,
                this.imageCapture!!
            )

            val view = findViewById<PreviewView>(R.id.previewView)
            view.setScaleType(PreviewView.ScaleType.FIT_CENTER)

            // Drawn before the surface provider is set; it draws nothing while the preview reports
            // no resolution info.
            this.updateGridOverlay()

            this.preview?.setSurfaceProvider(view.getSurfaceProvider())

            val camInfo = this.preview?.resolutionInfo
            if (camInfo != null) {
                val viewSize = camInfo.resolution
            }
            // Pinch gestures on the preview go through the ScaleGestureDetector that
            // PreviewTouchListener wraps.
            val scaleListener = ScaleListener(this, 2)
            val scaleDetector = ScaleGestureDetector(this, scaleListener)
            val touchListener = PreviewTouchListener(scaleDetector, this)
            val previewView = findViewById<PreviewView>(R.id.previewView)
            previewView.setOnTouchListener(touchListener)

            this.setupExposurePicker()

            if (this.flashMode == 4) {
                this.runOnUiThread(CameraUiTask(this, 2))
            }
        } catch (e: Exception) {
            // A binding failure is only logged; refreshUi below still runs and returns early while
            // camera is null.
            Log.e("CameraX", "Use case binding failed", e)
        }

        this.refreshUi()
    }

    /**
     * Checks the live permission state rather than the results array; a missing permission shows a
     * toast and finishes, otherwise the camera starts.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            results: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, results)
        if (requestCode != 10)
            return
        REQUIRED_PERMISSIONS.forEach {
            if (ContextCompat.checkSelfPermission(
                    this.getBaseContext(), it) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,
                    "Permissions not granted by the user.",
                    Toast.LENGTH_SHORT).show();
                finish();
                return
            }
        }
        startCamera();
    }

    /**
     * Reads the preview's resolution and rotation, swaps width and height at 90 or 270 degrees,
     * e.g. 1920x1080 at 90 gives a 1080x1920 viewfinder, and draws nothing when either is missing.
     */
    fun updateGridOverlay() {
        val cameraInfo = if (preview == null)
            null else preview!!.resolutionInfo
        val actualPreviewSize = cameraInfo?.resolution

        val cameraInfo2 = if (preview == null)
            null else preview!!.resolutionInfo
        val previewRotation = cameraInfo2?.rotationDegrees

        if (actualPreviewSize != null && previewRotation != null ) {
            // Get the size and rotation of the current viewfinder
            val vfWidth = if (previewRotation.toInt() == 0 || previewRotation.toInt() == 180)
                actualPreviewSize.width else actualPreviewSize.height
            val vfHeight = if (previewRotation.toInt() == 0 || previewRotation.toInt() == 180)
                actualPreviewSize.height else actualPreviewSize.width
            // Build the overlay to correctly draw the grid on the viewfinder
            val pv = findViewById<PreviewView>(R.id.previewView)
            // Clearing first keeps repeated calls from stacking grid drawables on the overlay.
            pv.getOverlay().clear()
            val showGrid = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("camera_grid", false)
            val grid = AspectRatioOverlayDrawable(vfWidth, vfHeight)
            grid.showGrid = (showGrid)
            pv.getOverlay().add(grid)
        }
    }

    fun setLevelEnabled(enabled: Boolean) {
        val editor = PreferenceManager.getDefaultSharedPreferences(this).edit()
        editor.putBoolean("camera_level", enabled)
        // apply saves asynchronously, unlike the commit calls in onClick.
        editor.apply()
        val levelView = findViewById<LevelView>(R.id.level_view)
        levelView.setVisibility(if (enabled) View.VISIBLE else View.INVISIBLE)
    }

    fun startCamera() {
        // The launch returns at once, so the CameraUiTask and refreshUi below run before binding
        // finishes; refreshUi returns early until camera is set, and bindUseCases calls it again
        // when done.
        lifecycleScope.launch { setUpCamera() }
        runOnUiThread(CameraUiTask(this, 1))
        refreshUi()
    }

    fun takePicture() {
        // Needs bindUseCases to have built imageCapture first.
        val imageCapture = this.imageCapture!!
        val outputFileOptions =
            ImageCapture.OutputFileOptions.Builder(
                File((if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("anti_blur", false))  tempFiles!!.get(burstCount - shotIndex)
                else outputPath!!))).build()
        imageCapture.takePicture(
            outputFileOptions, cameraExecutor,
            CaptureCallbacks(this)
        )
        }

    /**
     * NumberPicker values start at 0, so each compensation index is shifted by minExposure, e.g.
     * range -12..12 gives picker values 0..24 with index 0 at value 12; OffsetPickerListener gets
     * minExposure to shift back.
     */
    fun setupExposurePicker() {
        val exposureRange = camera?.cameraInfo?.exposureState?.exposureCompensationRange
        // Without a bound camera or exposure state the picker button is hidden and nothing else is
        // set up.
        if (exposureRange == null) {
            findViewById<View>(R.id.exposure_picker_but).visibility = View.INVISIBLE
            return
        }
        val minExposure = exposureRange.lower
        val maxExposure = exposureRange.upper
        val picker = findViewById<NumberPicker>(R.id.exposure_pick)
        // This runs on every rebind, so earlier labels are cleared before the range changes.
        picker.setDisplayedValues(null)
        picker.minValue = 0
        picker.maxValue = maxExposure - minExposure
        // Set upper and lower text
        val exposureText: Array<String?> = arrayOfNulls(maxExposure - minExposure + 1)
        val evMultiplier =
            (camera?.cameraInfo?.exposureState?.exposureCompensationStep?.toFloat() ?: run { 1.0f })
        for (i in minExposure..maxExposure) {
            val idx = i - minExposure
            exposureText[idx] = java.lang.String.format("%.1f", i.toFloat()*evMultiplier)+ "EV"
        }
        picker.displayedValues = exposureText
        // Reset the picker
        val defExp = camera!!.cameraInfo.exposureState.exposureCompensationIndex
        // Starts at the camera's current compensation index, shifted into picker range.
        picker.value = defExp - minExposure
        picker.wrapSelectorWheel = false
        picker.setOnValueChangedListener(
            OffsetPickerListener(this, minExposure))
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets captures already queued finish but accepts no new tasks.
        cameraExecutor.shutdown()
    }

    /**
     * Does nothing until a camera is bound; it posts CameraUiTask mode 0 to the UI thread, so it
     * can be called from any thread.
     */
    fun refreshUi() {

        // We must run this on the UI thread only!
        if (camera == null) {
            return
        }
        this@CameraActivityX.runOnUiThread(CameraUiTask(this, 0))
    }

    override fun onPause() {
        super.onPause()
        // Stops the shared sensor only if running; errors from unregistering are swallowed.
        val orientation = OrientationSensor.getInstance(this)
        if (orientation.running) {
            orientation.running = false
            try {
                orientation.sensorManager?.unregisterListener(orientation)
            } catch (e: Exception) {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val orientation = OrientationSensor.getInstance(this)
        // Support is probed once, through the activity held by OrientationSensor; sensor type 1 is
        // the accelerometer constant, and every listed type must have at least one sensor.
        if (orientation.supported == null) {
            val activity = OrientationSensor.activity
            if (activity != null) {
                orientation.sensorManager = activity.getSystemService(
                    Context.SENSOR_SERVICE
                ) as SensorManager
                var supported = true
                for (sensorType in intArrayOf(1)) supported =
                        orientation.sensorManager!!.getSensorList(
                    sensorType
                ).size > 0 && supported
                orientation.supported = supported
            }
        }
        // Calibration comes from that activity's private preferences under keys like
        // pitch.<orientation name>, with 0 for any missing key.
        if (orientation.supported!!) {
            val cameraActivityX = OrientationSensor.activity
            orientation.calibrating = false
            Arrays.fill(orientation.calibratedPitch, 0.0f)
            Arrays.fill(orientation.calibratedRoll, 0.0f)
            Arrays.fill(orientation.calibratedBalance, 0.0f)
            val sharedPreferences =
                cameraActivityX!!.getPreferences(0)
            for (i in Orientation.values()) {
                orientation.calibratedPitch[i.ordinal] = sharedPreferences.getFloat("pitch." + i.toString(), 0.0f)
                orientation.calibratedRoll[i.ordinal] = sharedPreferences.getFloat("roll." + i.toString(), 0.0f)
                orientation.calibratedBalance[i.ordinal] = sharedPreferences.getFloat("balance." + i.toString(), 0.0f)
            }
            orientation.sensorManager = cameraActivityX.getSystemService(
                Context.SENSOR_SERVICE
            ) as SensorManager
            // running starts true and is ANDed with each registration result, so one failed
            // registration leaves it false and the listener unset.
            orientation.running = true
            for (sensorType2 in intArrayOf(1)) {
                val list = orientation.sensorManager!!.getSensorList(sensorType2)
                if (list.size > 0) {
                    orientation.running =
                        orientation.sensorManager!!.registerListener(orientation, list[0],
                            SensorManager.SENSOR_DELAY_NORMAL
                        ) && orientation.running
                }
            }
            if (orientation.running) {
                orientation.listener = this
            }
        }
        // With torch-as-flash selected, CameraUiTask mode 3 runs on each resume.
        if (this.flashMode == 4) {
            this.runOnUiThread(CameraUiTask(this, 3))
        }
    }
}
