/*
 * Draws a bubble level on a SurfaceHolder and animates it from the angles in OrientationSensor.
 * Each run() turns roll, pitch or the balance angle into tilts clamped to -1..1. It then moves the
 * ball, either straight to the tilt position or toward it at a damped rate scaled by elapsed time,
 * and draws the frame with drawCompass. The loop runs on a Handler: setRunning posts a frame, and
 * run posts the next one about every 16 ms while running and skipAnimationOnUnlock are both false.
 * The bounds and sizes used for drawing are public fields read on every frame, and ballRadius and
 * verticalRadius are divisors in run.
 */
package app.compass;

import util.MathUtils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.text.DecimalFormat;

import util.CropModeUtil;

public final class CompassRenderer implements Runnable {
    /**
     * Target frame period in milliseconds; run subtracts the time a frame took from it, so a frame
     * that took 5 ms waits 11 ms for the next.
     */
    public static final long DEFAULT_ANIMATION_FRAME_TIME = 16;

    static {
        Math.sin(0.07853981633974483d);
    }

    public final int displayPadding;
    public final int ballOffset;
    public int ballRadius;
    public final int padding;
    public final int ballStrokeWidth;
    public double ballX;
    public double ballY;
    public final int calibrateInfoHeight;
    public int calibrationState;
    /**
     * Gain of the animated branch of run: each frame the ball moves by the gap between target and
     * current tilt, times damping, times elapsed seconds, so a larger value settles faster.
     */
    public double damping;
    public final boolean debugMode;
    public final Handler handler;
    public boolean initialized;
    /** the lock toggle: the reading is held while on */
    public boolean locked;

    public final Paint paint;
    public final boolean skipAnimationOnUnlock;
    public final int statusTextHeight;
    public final int statusTextWidth;
    public final int lockedTextHeight;
    public final int lockedTextWidth;
    public final SurfaceHolder surfaceHolder;
    public final OrientationSensor sensorListener;
    public final int phoneOrientation;
    public boolean visible;

    public CompassRenderer(SurfaceHolder surfaceHolder, OrientationSensor sensorListener, Handler handler, int coordinatesMode, int phoneOrientation, boolean debugMode, boolean skipAnimationOnUnlock) {
        this.sensorListener = sensorListener;
        this.surfaceHolder = surfaceHolder;
        this.skipAnimationOnUnlock = skipAnimationOnUnlock;
        this.handler = handler;
        this.phoneOrientation = phoneOrientation;
        new DecimalFormat(MathUtils.formatPattern(coordinatesMode));
        String statusText = MathUtils.label(coordinatesMode);
        Paint paint = new Paint();
        this.paint = paint;
        paint.setColor(-16777216);
        paint.setAntiAlias(true);
        paint.setTextSize(12.0f);
        // One Rect is reused for all three measurements, so each height and width is read right
        // after its own getTextBounds call, before the next call overwrites it.
        Rect bounds = new Rect();
        paint.getTextBounds("calibrate_info", 0, 14, bounds);
        this.calibrateInfoHeight = bounds.height();
        paint.getTextBounds(statusText, 0, statusText.length(), bounds);
        this.statusTextHeight = bounds.height();
        this.statusTextWidth = bounds.width();
        paint.getTextBounds("LOCKED", 0, 6, bounds);
        this.lockedTextHeight = bounds.height();
        this.lockedTextWidth = bounds.width();
        this.ballStrokeWidth = 3;
        this.padding = 5;
        this.margin = 20;
        this.displayPadding = 5;
        this.ballOffset = 8;
        this.clipBounds = new Rect();
        this.drawBounds = new Rect();
        this.visible = false;
        this.debugMode = debugMode;
        // drawCompass draws only when CropModeUtil.ordinal(calibrationState) is 0. Otherwise it
        // just clears the surface. The sensor reports the phone lying flat (1).
        this.calibrationState = 1;
        // With running true, run draws a frame but does not post another; setRunning decides
        // whether the loop continues.
        this.running = true;
        this.initialized = false;
    }

    /**
     * The XOR paint makes overlapping strokes cancel, so where the ball ring crosses the outer
     * ring or the centre marker the overlap is cleared rather than drawn twice. The crosshair
     * lines stop markerSize short of the middle on each side: with middleX 200 and markerSize 10,
     * the horizontal lines run from leftBound to 190 and from 210 to rightBound.
     */
    public final void drawCompass(Canvas canvas) {
        canvas.save();
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        if (CropModeUtil.ordinal(this.calibrationState) == 0) {
            Paint paint = new Paint();
            paint.setStrokeWidth(6.0f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.argb(255, 0, 0, 0));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
            canvas.drawOval(new RectF(this.leftBound, this.topBound, this.rightBound, this.bottomBound), paint);
            // Ball outline centred on (ballX, ballY), reaching ballInset to each side and
            // ballHalfHeight above and below.
            canvas.drawOval(new RectF(((float) this.ballX) - this.ballInset, ((float) this.ballY) - this.ballHalfHeight, ((float) this.ballX) + this.ballInset, ((float) this.ballY) + this.ballHalfHeight), paint);
            int x = this.middleX;
            int marker = this.markerSize;
            int stroke = this.ballStrokeWidth;
            // Centre marker: a circle of radius markerSize plus ballStrokeWidth around (middleX,
            // middleY).
            canvas.drawOval(new RectF((x - marker) - stroke, (this.middleY - marker) - stroke, x + marker + stroke, this.middleY + marker + stroke), paint);
            // The crosshair lines use the plain text paint rather than the XOR paint.
            canvas.drawLine(this.leftBound, this.middleY, this.middleX - this.markerSize, this.middleY, this.paint);
            canvas.drawLine(this.middleX + this.markerSize, this.middleY, this.rightBound, this.middleY, this.paint);
            canvas.drawLine(this.middleX, this.topBound, this.middleX, this.middleY - this.markerSize, this.paint);
            canvas.drawLine(this.middleX, this.middleY + this.markerSize, this.middleX, this.bottomBound, this.paint);
        }
        canvas.restore();
    }

    /**
     * Until initialized is set, running stays true and nothing is posted; after that running
     * equals keepRunning. A false result posts run after 16 ms, and run removes its pending posts
     * before posting again, so repeated calls collapse into one loop.
     */
    public final void setRunning(boolean keepRunning) {
        this.running = !this.initialized || keepRunning;
        if (!this.running) {
            this.handler.postDelayed(this, DEFAULT_ANIMATION_FRAME_TIME);
        }
    }

    /**
     * One frame: update the tilts and the ball position, draw, then decide whether to schedule the
     * next frame.
     */
    @Override
    public final void run() {
        long now = this.frameStartTime = System.currentTimeMillis();
        // The bubble's place from the sensor, -1 to 1 across the level: flat it follows roll and
        // pitch, upright the balance; 45 degrees reach the edge.
        this.tiltX = Math.max(-1, Math.min(1, (CropModeUtil.ordinal(this.calibrationState) == 0
                ? this.sensorListener.roll : this.sensorListener.azimuth) / 45.0d));
        this.tiltY = Math.max(-1, Math.min(1, this.sensorListener.pitch / 45.0d));
        if (this.skipAnimationOnUnlock) {
            if (CropModeUtil.ordinal(this.calibrationState) == 0) {
                // Level, the bubble is at the midpoint. For example, top 100 and bottom 300 give
                // 200.
                this.ballY = (this.verticalRadius * this.tiltY + this.topBound + this.bottomBound) / 2.0d;
            }
            // With leftBound 100, rightBound 300, ballRadius 200 and tiltX 0.5, this gives (100 +
            // 100 + 300) / 2 = 250, halfway from the centre to the right edge; tiltX 1 lands on
            // rightBound.
            this.ballX = (this.tiltX * this.ballRadius + this.leftBound + this.rightBound) / 2.0d;
        } else {
            // lastFrameTime is still 0 on the first animated frame, so that frame only records its
            // start time and leaves the ball where it is.
            if (this.lastFrameTime > 0) {
                this.elapsedSeconds = (now - this.lastFrameTime) / 1000.0d;
                // Inverts the placement formula to get the ball's current tilt, which is then
                // scaled by MathUtils.scaleFactor: ballX 250 with bounds 100 and 300 and
                // ballRadius 200 gives (500 - 400) / 200 = 0.5.
                this.tiltVelocity = MathUtils.scaleFactor(this.calibrationState) * (((this.ballX * 2.0d) - this.leftBound) - this.rightBound) / this.ballRadius;
                // Ordinals other than 0 to 4 leave angularVelocity at the previous frame's value.
                switch (CropModeUtil.ordinal(this.calibrationState)) {
                    case 0:
                        double lastY = this.ballY;
                        // The current vertical tilt, found from ballY and verticalRadius in the
                        // same way as the horizontal one.
                        double offsetY = (((lastY * 2.0d) - this.topBound) - this.bottomBound) / this.verticalRadius;
                        // The speed is the gap between target and current tilt times damping, so
                        // the ball eases in and stops once the gap is zero.
                        this.angularVelocity = (this.tiltX - this.tiltVelocity) * this.damping;
                        this.ballY = ((this.tiltY - offsetY) * this.damping * this.elapsedSeconds) + lastY;
                        break;
                    case 1:
                        this.angularVelocity = (this.tiltX - this.tiltVelocity) * MathUtils.scaleFactor(this.calibrationState) * this.damping;
                        break;
                    case 2:
                        this.angularVelocity = (this.tiltX - this.tiltVelocity) * MathUtils.scaleFactor(this.calibrationState) * this.damping;
                        break;
                    case 3:
                        this.angularVelocity = (this.tiltX - this.tiltVelocity) * MathUtils.scaleFactor(this.calibrationState) * this.damping;
                        break;
                    case 4:
                        this.angularVelocity = (this.tiltX - this.tiltVelocity) * MathUtils.scaleFactor(this.calibrationState) * this.damping;
                        break;
                }
                // The speed is applied for the real time between frames, so a late frame moves the
                // ball further.
                this.ballX = (this.angularVelocity * this.elapsedSeconds) + this.ballX;
                // Put the ball back in the centre once it leaves its track
                if (CropModeUtil.ordinal(this.calibrationState) != 0) {
                    // Outside the track means within ballInset of either bound; the ball is then
                    // placed directly at its tilt position.
                    if (this.ballX < this.leftBound + this.ballInset || this.ballX > this.rightBound - this.ballInset) {
                        this.ballX = (this.tiltX * this.ballRadius + this.leftBound + this.rightBound) / 2.0d;
                    }
                } else {
                    double dx = this.middleX - this.ballX;
                    double dy = this.middleY - this.ballY;
                    // levelWidth / 2 is integer division, so an odd radius rounds down.
                    if (Math.sqrt((dy * dy) + (dx * dx)) > (this.levelWidth / 2) - this.ballInset) {
                        this.ballX = (this.ballRadius * this.tiltX + this.leftBound + this.rightBound) / 2.0d;
                        this.ballY = (this.tiltY * this.verticalRadius + this.topBound + this.bottomBound) / 2.0d;
                    }
                }
            }
        }
        // Saved after the physics step, which needs the previous frame's time, and before drawing,
        // so drawing time counts toward the delay below.
        this.lastFrameTime = this.frameStartTime;
        Canvas canvas = null;
        try {
            // lockCanvas returns null while the surface is not available; the frame is then
            // skipped, but the scheduling below still runs.
            canvas = this.surfaceHolder.lockCanvas(null);
            if (canvas != null) {
                synchronized (this.surfaceHolder) {
                    drawCompass(canvas);
                }
            }
        } finally {
            if (canvas != null) {
                // Only a canvas that was actually locked is posted, and it is posted even when
                // drawCompass throws.
                this.surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
        // Drops any post of this runnable that is already queued, for example one from setRunning,
        // so at most one frame stays queued.
        this.handler.removeCallbacks(this);
        // The loop stops when running is true or when the ball is placed directly from the sensor.
        if (this.running || this.skipAnimationOnUnlock) {
            return;
        }
        // Schedule the next frame relative to when this one started
        this.handler.postDelayed(this, DEFAULT_ANIMATION_FRAME_TIME - System.currentTimeMillis() + this.lastFrameTime);
    }

    /**
     * Start of the current frame and of the previous one, in wall-clock milliseconds;
     * lastFrameTime 0 means no frame has been drawn yet.
     */
    public long frameStartTime;
    public long lastFrameTime;
    public double elapsedSeconds;
    /**
     * The ball's current horizontal position converted back to tilt units, recomputed on each
     * animated frame.
     */
    public double tiltVelocity;
    /**
     * Target tilts for this frame, each clamped to -1..1.
     */
    public double tiltX, tiltY;

    public int ballInset;
    public int ballHalfHeight;
    public int markerSize;
    public int bottomBound;
    public int topBound;
    public int leftBound;
    public int rightBound;
    public int verticalRadius;

    public boolean running;
    public int ballBoundLeft;
    public int ballBoundRight;
    public int ballBoundTop;
    public int ballBoundBottom;
    public int levelWidth;
    public int centerX;
    public int centerY;
    public final Rect clipBounds;
    public final Rect drawBounds;
    public final int margin;
    /**
     * Horizontal speed of the ball in pixels per second, as run applies it to ballX.
     */
    public double angularVelocity;
    public int compassDiameter;
    public int ringRadius;

    public int canvasWidth, canvasHeight, levelMaxDimension, orientedWidth, orientedHeight;
    public int infoY, displayY, levelHeight, bubbleWidth, bubbleHeight;
    public double middleLevelX, middleLevelY;
    public int middleX;
    public int middleY;
    public int targetRadius;
    public int targetOffset;
}
