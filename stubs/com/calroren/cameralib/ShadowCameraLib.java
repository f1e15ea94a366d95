package com.calroren.cameralib;

import android.graphics.Bitmap;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libstcamera3, the native library behind CameraLib, which is not in the repo: a
 * Robolectric shadow that does the same image work on the Bitmap with OpenCV (org.openpnp:opencv,
 * natives for linux x86_64 and ARMv8). robolectric.properties instruments com.calroren.cameralib
 * and installs it, so CameraLib.java runs as written. colorize, which needs a trained model that no
 * package serves, reports that nothing was done.
 */
@Implements(value = CameraLib.class, isInAndroidSdk = false)
public class ShadowCameraLib {

    @Implementation
    protected static void __staticInitializer__() {
        nu.pattern.OpenCV.loadLocally();
    }

    /** the bitmap's pixels as an 8-bit BGR picture */
    static Mat toMat(Bitmap bm) {
        int w = bm.getWidth(), h = bm.getHeight();
        int[] pixels = new int[w * h];
        bm.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] bytes = new byte[w * h * 3];
        for (int i = 0; i < pixels.length; i++) {
            bytes[i * 3] = (byte) pixels[i];
            bytes[i * 3 + 1] = (byte) (pixels[i] >> 8);
            bytes[i * 3 + 2] = (byte) (pixels[i] >> 16);
        }
        Mat mat = new Mat(h, w, CvType.CV_8UC3);
        mat.put(0, 0, bytes);
        return mat;
    }

    /** writes a BGR picture back into the bitmap, keeping its alpha */
    static void toBitmap(Mat mat, Bitmap bm) {
        int w = bm.getWidth(), h = bm.getHeight();
        int[] pixels = new int[w * h];
        bm.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] bytes = new byte[w * h * 3];
        mat.get(0, 0, bytes);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xff000000) | (bytes[i * 3 + 2] & 0xff) << 16
                    | (bytes[i * 3 + 1] & 0xff) << 8 | (bytes[i * 3] & 0xff);
        }
        bm.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** where the mask bitmap is painted (any opaque, non-black pixel) */
    static Mat maskOf(Bitmap mask, int w, int h) {
        Bitmap scaled = mask.getWidth() == w && mask.getHeight() == h ? mask : Bitmap.createScaledBitmap(mask, w, h, false);
        int[] pixels = new int[w * h];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] bytes = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            bytes[i] = (byte) ((pixels[i] >>> 24) != 0 && (pixels[i] & 0xffffff) != 0 ? 255 : 0);
        }
        Mat mat = new Mat(h, w, CvType.CV_8UC1);
        mat.put(0, 0, bytes);
        return mat;
    }

    /** the mean luminance, 0..1 */
    static double meanLuma(Bitmap bm) {
        Mat gray = new Mat();
        Imgproc.cvtColor(toMat(bm), gray, Imgproc.COLOR_BGR2GRAY);
        return Core.mean(gray).val[0] / 255.0;
    }

    @Implementation
    protected static boolean colorize(String sketchpath, Bitmap pic) {
        return false;
    }

    /** Fills correction with the contrast factor c and offset dx that stretch 1%..99% of the levels to 0..255. */
    @Implementation
    protected static int brcontcalc(Bitmap bm, float[] correction) {
        Mat gray = new Mat();
        Imgproc.cvtColor(toMat(bm), gray, Imgproc.COLOR_BGR2GRAY);
        Mat hist = new Mat();
        Imgproc.calcHist(List.of(gray), new org.opencv.core.MatOfInt(0), new Mat(), hist,
                new org.opencv.core.MatOfInt(256), new org.opencv.core.MatOfFloat(0, 256));
        double total = gray.total(), sum = 0;
        int low = 0, high = 255;
        for (int i = 0; i < 256; i++) {
            sum += hist.get(i, 0)[0];
            if (sum < total * 0.01) low = i + 1;
            if (sum <= total * 0.99) high = i + 1;
        }
        high = Math.min(255, Math.max(high, low + 1));
        correction[0] = 255f / (high - low);
        correction[1] = -low * correction[0];
        return 1;
    }

    /** Removes small specks: pixels far from their neighbourhood's median are repainted. */
    @Implementation
    protected static int dust(Bitmap bm) {
        return repairOutliers(bm, 5, 40) ? 1 : 0;
    }

    /** Removes thin scratches, the same way with a wider neighbourhood. */
    @Implementation
    protected static int scratch(Bitmap bm) {
        return repairOutliers(bm, 9, 50) ? 1 : 0;
    }

    static boolean repairOutliers(Bitmap bm, int size, int threshold) {
        Mat src = toMat(bm), median = new Mat(), diff = new Mat(), gray = new Mat(), mask = new Mat();
        Imgproc.medianBlur(src, median, size);
        Core.absdiff(src, median, diff);
        Imgproc.cvtColor(diff, gray, Imgproc.COLOR_BGR2GRAY);
        Imgproc.threshold(gray, mask, threshold, 255, Imgproc.THRESH_BINARY);
        if (Core.countNonZero(mask) == 0) return false;
        Mat dst = new Mat();
        Photo.inpaint(src, mask, dst, 3, Photo.INPAINT_TELEA);
        toBitmap(dst, bm);
        return true;
    }

    /** Auto levels: each channel stretched to the full range. */
    @Implementation
    protected static int auto(Bitmap bm) {
        Mat src = toMat(bm);
        List<Mat> channels = new ArrayList<>();
        Core.split(src, channels);
        for (Mat channel : channels) Core.normalize(channel, channel, 0, 255, Core.NORM_MINMAX);
        Core.merge(channels, src);
        toBitmap(src, bm);
        return 1;
    }

    @Implementation
    protected static int median(Bitmap bm) {
        Mat src = toMat(bm), dst = new Mat();
        Imgproc.medianBlur(src, dst, 3);
        toBitmap(dst, bm);
        return 1;
    }

    /** Brightness offset and contrast in percent: (x - 128) * (1 + contrast / 100) + 128 + brightness. */
    @Implementation
    protected static int brightnesscontrast(Bitmap bm, int brightness, int contrast) {
        Mat src = toMat(bm), dst = new Mat();
        double alpha = 1 + contrast / 100.0;
        src.convertTo(dst, -1, alpha, 128 * (1 - alpha) + brightness);
        toBitmap(dst, bm);
        return 1;
    }

    @Implementation
    protected static boolean ocvdenoise(Bitmap bm) {
        // OpenCV's default strength (h 3); Strong denoise is h 10
        return nativeDenoiseBm(bm, 3, 21) == 1;
    }

    @Implementation
    protected static int nativeDenoiseBm(Bitmap bm, int h, int windowSize) {
        Mat src = toMat(bm), dst = new Mat();
        Photo.fastNlMeansDenoisingColored(src, dst, h, h, 7, windowSize > 0 ? windowSize : 21);
        toBitmap(dst, bm);
        return 1;
    }

    static Mat sharpen(Mat src, double amount) {
        Mat blurred = new Mat(), dst = new Mat();
        Imgproc.GaussianBlur(src, blurred, new Size(0, 0), 3);
        Core.addWeighted(src, 1 + amount, blurred, -amount, 0, dst);
        return dst;
    }

    @Implementation
    protected static boolean unsharpmask(Bitmap bm) {
        toBitmap(sharpen(toMat(bm), 0.5), bm);
        return true;
    }

    @Implementation
    protected static boolean unsharpmaskM(Bitmap source, Bitmap target, float param) {
        toBitmap(sharpen(toMat(source), param), target);
        return true;
    }

    /** Repaints where the mask is set; precise picks the Navier-Stokes method over Telea's. */
    @Implementation
    protected static boolean inpaint(Bitmap bm, Bitmap mask, boolean valueFlag) {
        Mat src = toMat(bm), dst = new Mat(), m = maskOf(mask, bm.getWidth(), bm.getHeight());
        if (Core.countNonZero(m) == 0) return false;
        Photo.inpaint(src, m, dst, valueFlag ? 5 : 3, valueFlag ? Photo.INPAINT_NS : Photo.INPAINT_TELEA);
        toBitmap(dst, bm);
        return true;
    }

    @Implementation
    protected static boolean patch(Bitmap bm, Bitmap mask, float localScale) {
        Mat src = toMat(bm), dst = new Mat(), m = maskOf(mask, bm.getWidth(), bm.getHeight());
        if (Core.countNonZero(m) == 0) return false;
        Photo.inpaint(src, m, dst, Math.max(1, 3 * localScale), Photo.INPAINT_TELEA);
        toBitmap(dst, bm);
        return true;
    }

    /** The gamma that brings the mean luminance to the middle: above 1 brightens. */
    @Implementation
    protected static float gammacalc(Bitmap bm) {
        double mean = Math.min(0.99, Math.max(0.01, meanLuma(bm)));
        return (float) (Math.log(mean) / Math.log(0.5));
    }

    /** target = source with levels x -> x^(1/gamma) */
    @Implementation
    protected static boolean gamma(Bitmap source, Bitmap target, float gamma) {
        Mat lut = new Mat(1, 256, CvType.CV_8UC1);
        byte[] table = new byte[256];
        for (int i = 0; i < 256; i++) table[i] = (byte) Math.round(255 * Math.pow(i / 255.0, 1 / gamma));
        lut.put(0, 0, table);
        Mat dst = new Mat();
        Core.LUT(toMat(source), lut, dst);
        toBitmap(dst, target);
        return true;
    }

    /**
     * Finds the document: the largest four-sided outline covering at least a tenth of the picture.
     * Its corners go to x_pic as x,y pairs scaled to 0..jumpStep.
     */
    @Implementation
    protected static boolean selectAreaOld(Bitmap pic, int[] x_pic, int jumpStep) {
        Mat gray = new Mat(), edges = new Mat();
        Imgproc.cvtColor(toMat(pic), gray, Imgproc.COLOR_BGR2GRAY);
        Imgproc.GaussianBlur(gray, gray, new Size(5, 5), 0);
        Imgproc.Canny(gray, edges, 50, 150);
        Imgproc.dilate(edges, edges, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(3, 3)));
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        double bestArea = pic.getWidth() * pic.getHeight() / 10.0;
        Point[] best = null;
        for (MatOfPoint contour : contours) {
            MatOfPoint2f curve = new MatOfPoint2f(contour.toArray()), approx = new MatOfPoint2f();
            Imgproc.approxPolyDP(curve, approx, 0.02 * Imgproc.arcLength(curve, true), true);
            double area = Math.abs(Imgproc.contourArea(approx));
            if (approx.total() == 4 && area > bestArea && Imgproc.isContourConvex(new MatOfPoint(approx.toArray()))) {
                bestArea = area;
                best = approx.toArray();
            }
        }
        if (best == null) return false;
        for (int i = 0; i < 4; i++) {
            x_pic[i * 2] = (int) Math.round(best[i].x * jumpStep / pic.getWidth());
            x_pic[i * 2 + 1] = (int) Math.round(best[i].y * jumpStep / pic.getHeight());
        }
        return true;
    }
}
