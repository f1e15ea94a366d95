/*
 * Hosts the bubble-level renderer on a SurfaceView and feeds it the surface lifecycle, layout and
 * touches. surfaceCreated builds one CompassRenderer from saved preferences and the shared
 * OrientationSensor. surfaceChanged computes the renderer's layout fields from the canvas size and
 * orientation, and surfaceDestroyed stops the renderer and drops the reference. Layout and
 * teardown both synchronize on the renderer's surfaceHolder. Touches matter only in debug mode,
 * where tapping the lock label toggles the renderer's lock.
 */
package com.calroren.mycamera3.ui.camera.bubblelevel;

import util.MathUtils;

import app.compass.CompassRenderer;
import app.compass.OrientationSensor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import util.CropModeUtil;

public class LevelView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
	public Activity activity = null;

	/** CompassRenderer instance */
	public CompassRenderer bubbleState = null;


	public LevelView(Context context, AttributeSet attr) {
		super(context, attr);
		getHolder().addCallback(this);
		setFocusable(true);
		setOnTouchListener(this);
	}

	/**
	 * Passes the inverse of hasFocus, so losing focus passes true, the same value surfaceDestroyed
	 * uses, and regaining it passes false, as the first layout does.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (bubbleState != null)
			bubbleState.setRunning(!hasFocus);
	}

	/**
	 * The value only reaches the sensor if it is set before surfaceCreated first creates the
	 * shared OrientationSensor.
	 */
	public void setActivity(Activity a) {
		this.activity = a;
	}

	public void setProvider (OrientationSensor orientationprovider) {
	}


	/**
	 * Does nothing until surfaceCreated has made a renderer; canvas size and the smaller side
	 * minus twice the padding are stored every time, the rest only when the layout is not locked.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int h) {
		final CompassRenderer renderer = bubbleState;
		if (renderer != null) {
			renderer.canvasWidth = width;
			renderer.canvasHeight = h;
			renderer.levelMaxDimension = Math.min(h, width) - renderer.padding * 2;
			final int orientation = renderer.calibrationState;
			// while locked the layout stays as it was once initialised
			if (!renderer.debugMode || !renderer.locked || !renderer.initialized) {
				// The renderer's surfaceHolder is the lock shared with surfaceDestroyed, so
				// teardown waits for this block to finish.
				synchronized (renderer.surfaceHolder) {
					renderer.calibrationState = orientation;
					final int ordinal = CropModeUtil.ordinal(orientation);
					// Ordinals 2 and 4 swap canvas width and height; e.g. a 1080x1920 canvas gives
					// orientedWidth 1920, orientedHeight 1080 and infoY = (1920 - 1080) / 2 + 1080
					// - displayPadding = 1500 - displayPadding.
					if (ordinal != 2 && ordinal != 4) {
						renderer.orientedHeight = renderer.canvasHeight;
						renderer.orientedWidth = renderer.canvasWidth;
						renderer.infoY = renderer.orientedHeight - renderer.displayPadding;
					} else {
						renderer.orientedHeight = renderer.canvasWidth;
						renderer.orientedWidth = renderer.canvasHeight;
						renderer.infoY = (renderer.orientedWidth - renderer.orientedHeight) / 2 + renderer.orientedHeight - renderer.displayPadding;
					}
					renderer.displayY = renderer.infoY - renderer.displayPadding - renderer.ballOffset;
					renderer.middleX = renderer.canvasWidth / 2;
					renderer.middleY = renderer.canvasHeight / 2;
					final int layoutOrdinal = CropModeUtil.ordinal(orientation);
					// Ordinal 0 uses a square level; ordinals 1 to 4 use a bar 15% as tall as it
					// is wide; any other ordinal keeps the previous levelWidth and levelHeight.
					if (layoutOrdinal == 0) {
						renderer.levelHeight = renderer.levelWidth = renderer.levelMaxDimension;
					} else if (layoutOrdinal >= 1 && layoutOrdinal <= 4) {
						renderer.levelWidth = renderer.orientedWidth - renderer.margin * 2;
						renderer.levelHeight = (int) (renderer.levelWidth * 0.15);
					}
					final int levelWidth = renderer.levelWidth;
					renderer.damping = MathUtils.viscosityCoefficient(renderer.phoneOrientation) * levelWidth;
					renderer.leftBound = renderer.middleX - levelWidth / 2;
					renderer.rightBound = levelWidth / 2 + renderer.middleX;
					renderer.topBound = renderer.middleY - renderer.levelHeight / 2;
					renderer.bottomBound = renderer.middleY + renderer.levelHeight / 2;
					// The bubble is 15% of the level width across: for levelWidth 1000, ballInset
					// and ballHalfHeight are 75, and bubbleWidth and bubbleHeight are 150.
					renderer.ballInset = (int) (levelWidth * 0.15 / 2.0);
					renderer.ballHalfHeight = (int) (renderer.ballInset * 1.0);
					renderer.bubbleWidth = renderer.ballInset * 2;
					renderer.bubbleHeight = renderer.ballHalfHeight * 2;
					final int displayBottom = renderer.displayY - renderer.margin;
					// The status text box is centred above displayY minus margin, padded by
					// padding on each side; the lock text box below is anchored margin below the
					// top of the oriented area.
					renderer.clipBounds.set(renderer.middleX - renderer.statusTextWidth / 2 - renderer.padding,
							displayBottom - renderer.padding * 2 - renderer.statusTextHeight - renderer.displayPadding / 2,
							renderer.middleX + renderer.statusTextWidth / 2 + renderer.padding,
							displayBottom - renderer.displayPadding / 2);
					final int lockTop = renderer.middleY - renderer.orientedHeight / 2 + renderer.margin;
					renderer.drawBounds.set(renderer.middleX - renderer.lockedTextWidth / 2 - renderer.padding,
							lockTop,
							renderer.middleX + renderer.lockedTextWidth / 2 + renderer.padding,
							renderer.padding * 2 + lockTop + renderer.lockedTextHeight);
					// 0.17 / 2 gives 8.5% of the level width, e.g. 85 for a 1000-pixel level.
					renderer.markerSize = (int) (renderer.levelWidth * 0.16999999999999998 / 2.0);
					// The ranges subtract the bubble size and both stroke widths from the level,
					// e.g. 1000 - 150 - 2 * ballStrokeWidth.
					renderer.ballRadius = renderer.levelWidth - renderer.bubbleWidth - renderer.ballStrokeWidth * 2;
					renderer.verticalRadius = renderer.levelHeight - renderer.bubbleHeight - renderer.ballStrokeWidth * 2;
					renderer.middleLevelX = (renderer.rightBound + renderer.leftBound) / 2.0;
					renderer.middleLevelY = (renderer.bottomBound + renderer.topBound) / 2.0;
					// The first full layout marks the renderer initialized and calls
					// setRunning(false) once; later layouts skip that call.
					if (!renderer.initialized) {
						renderer.initialized = true;
						renderer.setRunning(false);
					}
				}
			}
		}
	}

	public void surfaceCreated (SurfaceHolder holder) {
		
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());

		// Check if we have got a previous state
		if (bubbleState == null) {

			// The orientation sensor is a shared instance created lazily with this view's
			// activity; the display rotation is refreshed every time a new renderer is built.
			if (OrientationSensor.instance == null) {
				OrientationSensor.instance = new OrientationSensor(activity);
			}
			OrientationSensor.instance.displayRotation = OrientationSensor.activity.getWindowManager().getDefaultDisplay().getRotation();
			final OrientationSensor provider = OrientationSensor.instance;
			final int height = getHeight();
			final int width = getWidth();
			// new Handler() binds to the Looper of the calling thread, the UI thread that delivers
			// surface callbacks.
			final Handler handler = new Handler();
			final boolean showAngle = preferences.getBoolean("preference_show_angle", true);
			final int type = MathUtils.parseDisplayType(preferences.getString("preference_display_type", "ANGLE"));
			final int viscosityIndex = MathUtils.parseViscosity(preferences.getString("preference_viscosity", "MEDIUM"));
			final boolean lock = preferences.getBoolean("preference_lock", false);
			final boolean economy = preferences.getBoolean("preference_economy", false);

			// An existing renderer is reused, so preference changes take effect only after
			// surfaceDestroyed has cleared it.
			bubbleState = new CompassRenderer(holder, provider, handler, 
					type, viscosityIndex, lock, economy);
		}
	}

	public void surfaceDestroyed (SurfaceHolder holder) {
		if (bubbleState != null) {
			bubbleState.setRunning(true);
			// The empty block waits until any layout holding the surfaceHolder lock has finished
			// before the renderer is dropped.
			synchronized(bubbleState.surfaceHolder) {
			}
			bubbleState = null;
		}
		System.gc();
	}


	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN with a live renderer is examined, and every event is reported as
		// handled by returning true.
		if (event.getAction() == MotionEvent.ACTION_DOWN && bubbleState != null) {
			final CompassRenderer renderer = bubbleState;
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			if (renderer.debugMode) {
				// hit-test the lock button in the coordinates of the current orientation
				final Rect lockRect = renderer.drawBounds;
				final int orientation = renderer.calibrationState;
				// The tap is mapped into the lock label's frame by orientation value: 1 and 2 as
				// is, 4 mirrored vertically, 3 and 5 rotated about the centre, 5 also mirrored;
				// e.g. with centre (540, 960), orientation 3 maps a tap at (540, 860) to (440,
				// 960).
				final boolean onLock = ((orientation == 2 || orientation == 1) && lockRect.contains(x, y))
						|| (orientation == 4 && lockRect.contains(x, renderer.canvasHeight - y))
						|| (orientation == 3 && lockRect.contains(renderer.middleX - (renderer.middleY - y),
								renderer.middleY - (x - renderer.middleX)))
						|| (orientation == 5 && lockRect.contains(renderer.middleX - (renderer.middleY - y),
								renderer.canvasHeight - (renderer.middleY - (x - renderer.middleX))));
				if (onLock) {
					// The sensor listener's stable flag is set to the new lock state, keeping both
					// in step.
					renderer.locked = !renderer.locked;
					renderer.sensorListener.stable = renderer.locked;
				}
			}
		}
		return true;
	}
}
