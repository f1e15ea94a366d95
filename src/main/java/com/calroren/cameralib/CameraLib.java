/*
 * Declares static native methods backed by the library loaded below, each taking one or two
 * Android Bitmaps plus scalars, arrays or a path, and returning a boolean, int or float. The class
 * is abstract and has no instance state, so it is used only through these static methods.
 */
package com.calroren.cameralib;

import android.graphics.Bitmap;

public abstract class CameraLib
{

    public static final int DEFAULT_FLAG = 0;

    public static native boolean colorize(String sketchpath, Bitmap pic);

    public static native int brcontcalc(Bitmap bm, float [] correction);

    public static native int dust(Bitmap bm);

    public static native int auto(Bitmap bm);

    public static native int scratch(Bitmap bm);

    public static native int median(Bitmap bm);

    public static native int brightnesscontrast(Bitmap bm, int width, int height);

    public static native boolean ocvdenoise(Bitmap bm);

    public static native boolean unsharpmask(Bitmap bm);

    public static native boolean inpaint(Bitmap bm, Bitmap mask, boolean valueFlag);

    public static native boolean patch(Bitmap bm, Bitmap mask, float localScale);

    public static native float gammacalc(Bitmap bm);

    public static native boolean gamma(Bitmap source, Bitmap target, float gamma);

    public static native boolean unsharpmaskM(Bitmap source, Bitmap target, float param);

    public static native boolean selectAreaOld(Bitmap pic,int [] x_pic,int jumpStep);

    public static native int nativeDenoiseBm(Bitmap bm, int h, int windowSize);

    static {
        // Runs once when the class is initialized, so the library is loaded before any native
        // method here can be called.
        System.loadLibrary("stcamera3");
    }

}
