/*
 * Zooms and pans a drawable by keeping one Matrix as the image matrix. fitImageToView sets the
 * base fit whenever the drawable or the measured size changes, scaleBy multiplies that matrix
 * about a focus point, and fixTrans then shifts it back inside the view. currentZoom counts the
 * zoom relative to that fit, so the displayed picture is fitWidth and fitHeight times currentZoom.
 * Pinches come through the ScaleGestureDetector here, and other touches go to TouchListener and
 * GestureListener, which are given this view. A restore requested before layout waits in the
 * pending fields until onLayout has both a size and a drawable.
 */
package com.calroren.mycamera3.ui.editor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import app.editor.GestureListener;
import app.editor.TouchListener;
import app.editor.TouchMode;
import app.ui.TouchAnimator;

/**
 * The zoomable picture of the editor and the viewer: pinch and double-tap zoom, drag and fling
 * within the picture's bounds. A zoom and scroll handed in before layout are applied once, at layout.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * The one matrix applied to the picture; every zoom and pan is posted onto it and then handed
     * to setImageMatrix.
     */
    public Matrix matrix = new Matrix();
    /**
     * Scratch array that getValues fills before the scale and translation entries are read; every
     * method that reads the matrix reuses it.
     */
    public float[] matrixValues = new float[9];
    public Context appContext;
    public int viewWidth, viewHeight;
    public TouchMode touchMode = TouchMode.NONE;
    /**
     * Zoom 1 is the picture fitted into the view; scaleBy keeps currentZoom between minZoom and
     * maxZoom.
     */
    public float currentZoom = 1f, minZoom = 1f, maxZoom = 4f;
    /** size of the picture fitted into the view at zoom 1 */
    public float fitWidth, fitHeight;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    public TouchAnimator flingAnimator;
    /**
     * The listener given to setOnTouchListener; it is kept here because the view's own touch
     * handler is installed through super.
     */
    public OnTouchListener userTouchListener;
    public GestureDetector.OnDoubleTapListener doubleTapListener;
    /** zoom and scroll (the bitmap point at the view's centre, as fractions) to apply at layout */
    public boolean pendingRestore;
    public PointF restoreScroll;
    public float restoreZoom;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
        // The MATRIX scale type makes the view draw with setImageMatrix, which every change below
        // relies on.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                setTouchMode(TouchImageView.this, TouchMode.ZOOM);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The focus point is in view pixels, so the picture point under the fingers stays
                // put while zooming.
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);
                setImageMatrix(matrix);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                setTouchMode(TouchImageView.this, TouchMode.NONE);
            }
        });
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        // Goes to super so that this class's setOnTouchListener override does not swallow its own
        // handler.
        super.setOnTouchListener(new TouchListener(this));
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // Stores the caller's listener instead of installing it, so the internal TouchListener
        // stays the view's real handler.
        userTouchListener = listener;
    }

    public static void setTouchMode(TouchImageView view, TouchMode mode) {
        view.touchMode = mode;
    }

    public static float getImageWidth(TouchImageView view) {
        // Displayed width in view pixels; for example, fitWidth 1000 at zoom 2 gives 2000.
        return view.fitWidth * view.currentZoom;
    }

    public static float getImageHeight(TouchImageView view) {
        return view.fitHeight * view.currentZoom;
    }

    public float getAbsZoom() {
        return currentZoom;
    }

    /** The bitmap point at the centre of the view, as fractions of the bitmap's size. */
    public PointF getAbsScroll() {
        Drawable drawable = getDrawable();
        // With no drawable, or one with no size, the centre 0.5, 0.5 is reported.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) return new PointF(0.5f, 0.5f);
        // Clipping keeps the point on the bitmap, so each fraction stays between 0 and 1 even when
        // the picture is smaller than the view.
        PointF point = transformCoordTouchToBitmap(viewWidth / 2f, viewHeight / 2f, true);
        return new PointF(point.x / drawable.getIntrinsicWidth(), point.y / drawable.getIntrinsicHeight());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable resets the fit to zoom 1; before the first measure this returns early,
        // and onMeasure does the fit instead.
        fitImageToView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Runs on every measure, so the zoom goes back to 1 each time; this is why a restore is
        // applied later, in onLayout.
        fitImageToView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Waits until the view has been measured and has a drawable; until then the request stays
        // pending for a later layout. The flag is cleared first so the restore runs only once.
        if (pendingRestore && viewWidth > 0 && getDrawable() != null) {
            pendingRestore = false;
            // The factor is relative to the present zoom and applied about the view centre;
            // scaleBy clamps it, so restoreZoom 6 ends at maxZoom 4.
            scaleBy(restoreZoom / currentZoom, viewWidth / 2f, viewHeight / 2f, false);
            if (restoreScroll != null) {
                // The saved fractions become bitmap pixels and then view pixels; the translation
                // then moves that point to the view centre.
                PointF point = transformCoordBitmapToTouch(restoreScroll.x * getDrawable().getIntrinsicWidth(),
                        restoreScroll.y * getDrawable().getIntrinsicHeight());
                matrix.postTranslate(viewWidth / 2f - point.x, viewHeight / 2f - point.y);
            }
            // Near an edge, the move can push the picture past its bounds; fixTrans pulls it back.
            fixTrans();
            setImageMatrix(matrix);
        }
    }

    /** Fits the whole picture into the view, centred, at zoom 1. */
    public void fitImageToView() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || viewWidth == 0 || viewHeight == 0) return;
        float width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
        // The smaller ratio fits the whole picture: a 2000 by 1000 drawable in a 1000 by 1000 view
        // gets 0.5, giving a 1000 by 500 fit offset 250 down.
        float scale = Math.min(viewWidth / width, viewHeight / height);
        fitWidth = width * scale;
        fitHeight = height * scale;
        currentZoom = 1f;
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - fitWidth) / 2, (viewHeight - fitHeight) / 2);
        setImageMatrix(matrix);
    }

    /** Zooms by a factor about a point of the view, within minZoom and maxZoom. */
    public void scaleBy(double factor, float focusX, float focusY, boolean stretch) {
        // The target is clamped: at zoom 3.5 a factor of 2 gives 4, so the matrix is scaled by 4 /
        // 3.5 rather than 2.
        float target = (float) Math.max(minZoom, Math.min(maxZoom, currentZoom * factor));
        // The matrix takes the ratio of new to old zoom, so it stays equal to the fit times
        // currentZoom.
        float scale = target / currentZoom;
        currentZoom = target;
        matrix.postScale(scale, scale, focusX, focusY);
        fixTrans();
    }

    /** Keeps the picture inside the view; a picture smaller than the view is centred. */
    public void fixTrans() {
        matrix.getValues(matrixValues);
        // The content size comes from the tracked zoom rather than being read back from the
        // matrix.
        float dx = fixOffset(matrixValues[Matrix.MTRANS_X], viewWidth, getImageWidth(this));
        float dy = fixOffset(matrixValues[Matrix.MTRANS_Y], viewHeight, getImageHeight(this));
        matrix.postTranslate(dx, dy);
    }

    private static float fixOffset(float trans, float viewSize, float contentSize) {
        // Returns the shift to add to trans. Content no larger than the view is centred: in a view
        // of 1000, content of 500 wants a trans of 250.
        if (contentSize <= viewSize) return (viewSize - contentSize) / 2 - trans;
        // Otherwise trans must lie between viewSize - contentSize and 0: with view 1000 and
        // content 2000, trans 50 gives -50 and trans -1200 gives +200.
        if (trans > 0) return -trans;
        if (trans < viewSize - contentSize) return viewSize - contentSize - trans;
        return 0;
    }

    public PointF transformCoordTouchToBitmap(float x, float y, boolean clipToBitmap) {
        matrix.getValues(matrixValues);
        Drawable drawable = getDrawable();
        float width = drawable == null ? 0 : drawable.getIntrinsicWidth();
        float height = drawable == null ? 0 : drawable.getIntrinsicHeight();
        // Reads only the scale and translation entries, so any rotation or skew on the matrix
        // would be ignored here.
        float bitmapX = (x - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X];
        float bitmapY = (y - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_Y];
        if (clipToBitmap) {
            // Clipping uses the drawable's size, which is 0 with no drawable, so every point then
            // becomes 0, 0.
            bitmapX = Math.min(Math.max(bitmapX, 0), width);
            bitmapY = Math.min(Math.max(bitmapY, 0), height);
        }
        return new PointF(bitmapX, bitmapY);
    }

    public PointF transformCoordBitmapToTouch(float bitmapX, float bitmapY) {
        matrix.getValues(matrixValues);
        // The forward mapping, the inverse of transformCoordTouchToBitmap but without clipping.
        return new PointF(matrixValues[Matrix.MTRANS_X] + bitmapX * matrixValues[Matrix.MSCALE_X],
                matrixValues[Matrix.MTRANS_Y] + bitmapY * matrixValues[Matrix.MSCALE_Y]);
    }
}
