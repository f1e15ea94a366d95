/*
 * Standalone geometry and image helpers for painting. They find the direction angle from one point
 * to another, rotate points and scale rectangles about a centre, and measure how much a bitmap
 * differs between two blur strengths. Each function writes only to the objects passed to it. The
 * exceptions are the shared permission-requester field and the trimming of a throwable's stack
 * trace.
 */
package com.calroren.superpainter

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.util.Log
import app.ui.PermissionRequester
import blur.BitmapBlurrer
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

@JvmName("angleBetweenPoints")
fun angleBetweenPoints(x0: Float, y0: Float, x1: Float, y1: Float): Float {

    val dx: Float = x1 - x0
    val dy: Float = y1 - y0

    // atan of dy/dx, in degrees, lies in -90..90, and the branches below move it into 0..360. For
    // dx -1 and dy 1, atan gives -45 and adding 180 gives 135. For dx 1 and dy -1, adding 360
    // gives 315. When dx is 0 the float division gives infinity or NaN, but the axis branches
    // replace that value. Two equal points give 0.
    var angle: Float = (atan(dy / dx) / (2 * PI) * 360).toFloat()

    if (dx >= 0 && dy == 0f) {

        angle = 0f

    } else if (dx < 0 && dy == 0f) {

        angle = 180f

    } else if (dx == 0f && dy > 0) {

        angle = 90f

    } else if (dx == 0f && dy < 0) {

        angle = 270f

    } else if (dx > 0 && dy > 0) {

        // angle in 0~90

    } else if (dx < 0 && dy > 0) {

        angle += 180f

    } else if (dx < 0 && dy < 0) {

        angle += 180f

    } else if (dx > 0 && dy < 0) {

        angle += 360f
    }

    Log.i("PaintUtils", "[" + x0 + "," + y0 + "]:[" + x1 + "," + y1 + "] = " + angle)
    return angle
}

@JvmName("bitmapDifference")
fun bitmapDifference(bmb: BitmapBlurrer, bm: Bitmap): Float {

    var differenceRate = 0f

    val src: Bitmap = bmb.blur(bm, 5f)
    val blur: Bitmap = bmb.blur(bm, 3f)

    val pixels = IntArray(blur.width)
    val pixelsBlur = IntArray(blur.width)

    var r: Int
    var g: Int
    var b: Int
    var rb: Int
    var gb: Int
    var bb: Int

    var y = 0

    while (y < src.height) {
        src.getPixels(pixels, 0, blur.width, 0, y, blur.width, 1)
        blur.getPixels(pixelsBlur, 0, blur.width, 0, y, blur.width, 1)

        for (j in pixels.indices) {

            r = Color.red(pixels[j])
            g = Color.green(pixels[j])
            b = Color.blue(pixels[j])

            rb = Color.red(pixelsBlur[j])
            gb = Color.green(pixelsBlur[j])
            bb = Color.blue(pixelsBlur[j])

            // Adds the squared RGB distance for each pixel, ignoring alpha. A pixel that differs
            // only by 10 in red adds 100.
            differenceRate += ((r - rb) * (r - rb) + (g - gb) * (g - gb) + (b - bb) * (b - bb)).toFloat()

        }

        ++y

    }

    // Dividing by width and then by height turns the sum into a mean per pixel.
    differenceRate /= blur.width
    differenceRate /= src.height


    return differenceRate
}

@JvmName("rotatePoint")
fun rotatePoint(dest: PointF, theta: Float, initX: Float, initY: Float, x: Float, y: Float): PointF {

    // Rotates (initX, initY) by theta degrees around (x, y) and stores the result in dest.

    return if (theta % 360 == 0f) {

        dest.x = initX
        dest.y = initY

        dest

    } else {

        // Standard rotation about (x, y). With theta 90, centre (0, 0) and point (1, 0), the
        // result is about (0, 1).
        dest.x = (cos((theta * PI / 180f).toFloat().toDouble()) * (initX - x) - sin(
            (theta * PI / 180f).toFloat().toDouble()
        ) * (initY - y) + x).toFloat()

        dest.y = (sin((theta * PI / 180f).toFloat().toDouble()) * (initX - x) + cos(
            (theta * PI / 180f).toFloat().toDouble()
        ) * (initY - y) + y).toFloat()

        dest

    }
}


/**
 * Rotates (thisX, thisY) by theta radians and measures its distance from the origin; the distance is discarded.
 */

@JvmName("distanceAfterRotation")
fun distanceAfterRotation(thisX: Float, thisY: Float, theta: Double, initRotationAngle: Double) {

    val oldX: Double = (cos(theta) * thisX) - (sin(theta) * thisY)
    val oldY: Double = (sin(theta) * thisX) + (cos(theta) * thisY)

    sqrt(oldX * oldX + oldY * oldY)

}


@JvmName("scaleRect")
fun scaleRect(rect: Rect, scale: Float, initX: Float, initY: Float) {
    // Each edge's distance from (initX, initY) is multiplied by scale. Adding 0.5 before toInt
    // rounds non-negative results to the nearest integer: left 3, initX 0 and scale 1.5 give 4.5 +
    // 0.5, so 5.
    rect.left = (initX - (initX - rect.left) * scale + 0.5f).toInt()
    rect.right = (initX - (initX - rect.right) * scale + 0.5f).toInt()
    rect.top = (initY - (initY - rect.top) * scale + 0.5f).toInt()
    rect.bottom = (initY - (initY - rect.bottom) * scale + 0.5f).toInt()
}

@JvmField
var sPermissionRequester: PermissionRequester? = null

/** Drops the stack frames up to the last one of the class [className]. */
fun trimStackTrace(className: String, throwable: Throwable) {
    val trace = throwable.stackTrace
    // indexOfLast returns -1 when no frame belongs to className. The copy then starts at 0 and
    // keeps the whole trace.
    val last = trace.indexOfLast { it.className == className }
    throwable.stackTrace = trace.copyOfRange(last + 1, trace.size)
}
