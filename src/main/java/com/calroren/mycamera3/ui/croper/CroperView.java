/*
 * Shows a bitmap with a four-cornered crop frame that the user drags, with an optional
 * axis-aligned rectangle mode and a two-page book mode. Frame points are kept in corners in units
 * of 1/10000 of the image, and onDraw and onTouchEvent map them through the current image matrix
 * into view pixels on every use, so the frame follows the matrix. setImageBitmap should run first,
 * since it records the image size and creates the Magnifier that the touch code drives. A touch
 * picks the nearest handle on down and moves it on each move, then pushes a copy of the four
 * corners to the CropFragment held as callback.
 */
package com.calroren.mycamera3.ui.croper;

import app.crop.CropCallback;
import app.crop.CropFragment;
import app.crop.Magnifier;

import com.calroren.mycamera3.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class CroperView extends AppCompatImageView {
    public boolean bookMode;
    /**
     * Set to -1 in the constructor; enforceAspectRatio applies a width-to-height ratio only when
     * this is zero or more.
     */
    public final float aspectRatio;
    /**
     * Filled lazily by getCross and reused after that.
     */
    public Bitmap crossBitmap;
    /**
     * Radius in view pixels of the pie-shaped handles drawn in onDraw, and the radius of their
     * gradients.
     */
    public final float handleRadius;
    public final int borderColor;
    public final int activeBorderColor;
    public final int handleColor;
    public final int selectedHandleColor;
    /**
     * -1 when no handle is held; otherwise 0-3 for a corner, 4-7 for a midpoint, and in rect mode
     * 4 means the frame centre.
     */
    public int selectedIndex;
    /**
     * View-space pivot for the zoom: set on ACTION_DOWN and reused on ACTION_UP, so the zoom in
     * and the zoom out scale about the same point.
     */
    public final float[] mapBuffer;
    /**
     * Image matrix taken on the first ACTION_DOWN; each zoom matrix and the magnifier's scale and
     * bounds are built from it.
     */
    public Matrix baseMatrix;

    // 0-3 are the corners, 4-7 the edge midpoints; coordinates are in 1/10000 of the image size
    public final Point[] corners;

    /**
     * Bitmap last passed to setImageBitmap; null until then and after a null bitmap is set.
     */
    public Bitmap sourceBitmap;

    /**
     * Pixel size of sourceBitmap; it turns the 1/10000 units of corners into image pixels, e.g. x
     * 5000 on a 4000 px wide image is 2000 px.
     */
    public int imageWidth, imageHeight;

    /**
     * Always true, so setImageBitmap creates a Magnifier for every non-null bitmap.
     */
    public final boolean magnifierEnabled = true;
    public Magnifier magnifier;
    /**
     * Always true; with it the corner-only and book-only branches in onDraw and onTouchEvent
     * reduce to the rectMode checks.
     */
    public final boolean allHandlesEnabled = true;
    /**
     * Position of the held handle, in 1/10000 units, at touch down; each move is applied to this
     * start and not to the last move.
     */
    public Point dragStart;
    /**
     * Finger position at touch down; ACTION_MOVE adds the finger's offset from here to the
     * handle's start position.
     */
    public float touchDownX, touchDownY;
    /**
     * When set, dragging a corner also moves its two neighbours so the frame stays an axis-aligned
     * rectangle.
     */
    public boolean rectMode;
    /**
     * onTouchEvent casts this to CropFragment, so any other implementation makes the cast on each
     * move fail.
     */
    public CropCallback callback;

    @SuppressLint("NewApi")
    public CroperView(final Context context, AttributeSet attrs) {
        // The view draws through an explicit image matrix, so the scale type is MATRIX.
        super(context, attrs);

        callback = null;
        rectMode = false;
        aspectRatio = -1;
        crossBitmap = null;
        borderColor = Color.rgb(0, 0, 255);
        activeBorderColor = Color.rgb(255, 0, 0);
        handleColor = Color.rgb(192, 192, 255);
        selectedHandleColor = Color.rgb(255, 192, 192);
        selectedIndex = -1;
        mapBuffer = new float[2];
        corners = new Point[8];
        magnifier = null;
        bookMode = false;

        setScaleType(ScaleType.MATRIX);
        setFocusable(true);
        setFocusableInTouchMode(true);

        try {
            // Catching NoSuchMethodError lets construction go on on platforms that lack
            // setLayerType.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        } catch (NoSuchMethodError noSuchMethodError) {
        }

        // The context must be a ContextWrapper or the cast throws; display metrics come from its
        // base context.
        final ContextWrapper cw = (ContextWrapper) context;
        final Context c = cw.getBaseContext();
        final DisplayMetrics metrics = c.getResources().getDisplayMetrics();

        // For example, a density of 2.0 gives a handle radius of 24 px.
        handleRadius = 12.0f * metrics.density; // 12px * dpi_scale

        // Each slot gets its own Point at (0, 0), which the other methods then update in place.
        for (int i = 0; i < corners.length; i++) {
            corners[i] = new Point();
        }
    }

    /**
     * Sets each edge midpoint to the integer average of its edge's two corners: 4 from 0-1, 5 from
     * 1-2, 6 from 2-3 and 7 from 3-0. In book mode without force, points 4 and 6 are kept where
     * they are, since they mark the ends of the page split and are dragged on their own.
     */
    public final void updateMidPoints(boolean force) {
        // The loop covers midpoints 4-6 only; midpoint 7 joins corner 3 back to corner 0, so it is
        // set after the loop.
        for (int index = 0; index < 3; ++index) {
            if (force || !bookMode || (index != 0 && index != 2)) {
                corners[index + 4].x = (corners[index].x + corners[index + 1].x) / 2;
                corners[index + 4].y = (corners[index].y + corners[index + 1].y) / 2;
            }
        }
        corners[7].x = (corners[3].x + corners[0].x) / 2;
        corners[7].y = (corners[3].y + corners[0].y) / 2;
    }

    /**
     * Same fit as onSizeChanged, using the current view size instead of the new one.
     */
    public final void fitImageToView() {
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        float scaleFactor;
        Matrix matrix = new Matrix();
        // leave a margin of a tenth of the view
        final int availableWidth = viewWidth - viewWidth / 10;
        final int availableHeight = viewHeight - viewHeight / 10;
        // Comparing the cross products avoids a division: if the free area is wider in proportion
        // than the image, height limits the scale. Example: free area 900x1800 and image 4000x3000
        // give 2.7M vs 7.2M, so the scale is 900/4000 = 0.225.
        if (availableWidth * imageHeight > availableHeight * imageWidth) {
            scaleFactor = (float) availableHeight / imageHeight;
        } else {
            scaleFactor = (float) availableWidth / imageWidth;
        }
        matrix.postScale(scaleFactor, scaleFactor);
        // Centres the scaled image; in the example a 1000x2000 view gets offsets (1000-900)/2 = 50
        // and (2000-675)/2 = 662.5.
        matrix.postTranslate(
                (viewWidth - imageWidth * scaleFactor) / 2,
                (viewHeight - imageHeight * scaleFactor) / 2
        );
        setImageMatrix(matrix);
    }

    public int getAngle() {
        // Always 0 in this view.
        return 0;
    }

    /**
     * Copies from this view into target, which must hold at least four non-null Points. In book
     * mode the four points are corners 0 and 3 plus midpoints 4 and 6, so the result is the left
     * page. Any exception, such as a short array or a null entry, is swallowed, and target is left
     * partly filled.
     */
    public final void copyCornersFrom(final Point[] target) {
        try {
            if (bookMode) {
                target[0].x = corners[0].x;
                target[0].y = corners[0].y;

                target[1].x = corners[4].x;
                target[1].y = corners[4].y;

                target[2].x = corners[6].x;
                target[2].y = corners[6].y;

                target[3].x = corners[3].x;
                target[3].y = corners[3].y;
            } else {
                for (int i = 0; i < 4; i++) {
                    target[i].x = corners[i].x;
                    target[i].y = corners[i].y;
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Does nothing unless rectMode is on. First it carries the held corner's x and y over to its
     * neighbours so the frame stays axis-aligned, then, if aspectRatio is not negative, it shrinks
     * one side to fit the ratio.
     */
    public final void enforceAspectRatio() {
        if (rectMode) {
            int sameX, sameY;

            // In rect mode the dragged corner carries the neighbour that shares its x (sameX) and
            // the one that shares its y (sameY); for corner 0 these are 3 and 1. For a midpoint
            // both indices are the selection itself, so the two assignments change nothing.
            switch (selectedIndex) {
                case 0:
                    sameX = 3;
                    sameY = 1;
                    break;
                case 1:
                    sameX = 2;
                    sameY = 0;
                    break;
                case 2:
                    sameX = 1;
                    sameY = 3;
                    break;
                case 3:
                    sameX = 0;
                    sameY = 2;
                    break;
                default:
                    sameX = selectedIndex;
                    sameY = sameX;
                    break;
            }

            // Example: corner 0 dragged to (1000, 2000) sets corners[3].x = 1000 and corners[1].y
            // = 2000.
            corners[sameX].x = corners[selectedIndex].x;
            corners[sameY].y = corners[selectedIndex].y;

            // Corner order follows from here: 0 is top-left, 1 top-right, 3 bottom-left, so 2 is
            // bottom-right.
            if (aspectRatio >= 0.0F) {
                final int right = corners[1].x;
                final int left = corners[0].x;
                final int bottom = corners[3].y;
                final int top = corners[0].y;
                final int width = right - left;
                final int height = bottom - top;
                int fitWidth = width;
                int fitHeight = height;
                // The longer side is cut to fit the ratio, rounded to nearest. Example: width
                // 4000, height 2000 and ratio 1 give fitWidth 2000, so corner 1 moves to left +
                // 2000 and the opposite corner stays fixed.
                if (width > height * aspectRatio) {
                    fitWidth = (int) (height * aspectRatio + 0.5);
                } else {
                    fitHeight = (int) (width / aspectRatio + 0.5);
                }
                switch (selectedIndex) {
                    case 0:
                        corners[selectedIndex].x = right - fitWidth;
                        corners[selectedIndex].y = bottom - fitHeight;
                        break;
                    case 1:
                        corners[selectedIndex].x = left + fitWidth;
                        corners[selectedIndex].y = bottom - fitHeight;
                        break;
                    case 2:
                        corners[selectedIndex].x = left + fitWidth;
                        corners[selectedIndex].y = top + fitHeight;
                        break;
                    case 3:
                        corners[selectedIndex].x = right - fitWidth;
                        corners[selectedIndex].y = top + fitHeight;
                        break;
                }
            }
        }
    }

    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    /**
     * Turning rect mode on squares the frame by averaging the x of the left corners and of the
     * right corners, and the y of the top corners and of the bottom corners. Example: corner 0 at
     * x 1000 and corner 3 at x 1200 both become x 1100. Turning it off leaves the corners as they
     * are.
     */
    public void setRectMode(boolean mode) {
        rectMode = mode;
        if (mode) {
            if (corners != null && corners[0] != null) {
                corners[3].x = corners[0].x = (corners[0].x + corners[3].x) / 2;
                corners[1].x = corners[2].x = (corners[1].x + corners[2].x) / 2;
                corners[1].y = corners[0].y = (corners[0].y + corners[1].y) / 2;
                corners[3].y = corners[2].y = (corners[3].y + corners[2].y) / 2;
            }
        }
        invalidate();
    }

    public boolean getRectMode() {
        return rectMode;
    }

    /**
     * Builds a 48x48 cross on first use: a 4 px, half-transparent white cross, then a 2 px black
     * cross on top, which leaves a light edge around the dark lines.
     */
    public Bitmap getCross() {
        if(crossBitmap == null){
            final int bmpSize = 48;
            Bitmap bitmap = Bitmap.createBitmap(bmpSize, bmpSize, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);

            final Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAlpha(128);
            paint.setStrokeWidth(4.0f);
            // (48 + 1) / 2 = 24.5, so both lines pass through the middle of the bitmap.
            final float center = (bmpSize + 1.0f) / 2;
            canvas.drawLine(0, center, bmpSize - 1, center, paint);
            canvas.drawLine(center, 0, center, bmpSize - 1, paint);

            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2.0f);
            canvas.drawLine(0, center, bmpSize - 1, center, paint);
            canvas.drawLine(center, 0, center, bmpSize - 1, paint);

            crossBitmap = bitmap;
        }
        return crossBitmap;
    }


    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Draws nothing of the frame until a bitmap is set, since the mapping needs imageWidth and
        // imageHeight.
        if (corners[0] != null && sourceBitmap != null) {
            float[] mapped = new float[16];
            // Turns all eight points from 1/10000 units into image pixels, then the image matrix
            // maps them into view pixels, so points i sit at mapped[2i] and mapped[2i+1].
            for (int i = 0; i < 8; i++) {
                int j = 2 * i;
                mapped[j] = ((float) corners[i].x * (float) imageWidth) / 10000;
                mapped[j + 1] = ((float) corners[i].y * (float) imageHeight) / 10000;
            }
            getImageMatrix().mapPoints(mapped);

            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            //dash line
            final float effectSize = 3.0f;
            final float[] intervals = new float[]{effectSize, effectSize};
            final DashPathEffect effect = new DashPathEffect(intervals, 1);

            // Each pass draws the dashed edge from corner i to corner i+1, with corner 3 wrapping
            // to corner 0, and then that corner's handle.
            for (int i = 0; i < 4; i++) {
                final int ivals = 2 * i;
                final float pointX = mapped[ivals];
                final float pointY = mapped[ivals + 1];
                paint.setColor(borderColor);

                //set line for border
                paint.setPathEffect(effect);
                paint.setStrokeWidth(2.0f);

                float endX;
                float endY;
                if (i == 3) {
                    endX = mapped[0];
                    endY = mapped[1];
                } else {
                    endX = mapped[ivals + 2];
                    endY = mapped[ivals + 3];
                }
                float startX = pointX;
                float startY = pointY;
                // Point 4 is at mapped[8..9] and point 6 at mapped[12..13]. The top edge is drawn
                // as 0-4 and then 4-1, and the bottom edge as 2-6 and then 6-3.
                if (bookMode) {
                    // in book mode the top and bottom edges are split at their midpoints
                    if (i == 0) {
                        startX = mapped[8];
                        startY = mapped[9];
                        canvas.drawLine(pointX, pointY, startX, startY, paint);
                        endX = mapped[2];
                        endY = mapped[3];
                    } else if (i == 2) {
                        startX = mapped[12];
                        startY = mapped[13];
                        canvas.drawLine(pointX, pointY, startX, startY, paint);
                        endX = mapped[6];
                        endY = mapped[7];
                    }
                }
                canvas.drawLine(startX, startY, endX, endY, paint);

                float angleToStart = 0;
                float angleToEnd = 0;
                // Each corner handle is a 270-degree pie with angles clockwise from the positive x
                // axis, so the missing quarter points into the frame. Corner 0 starts at 90 and
                // leaves out 0-90, its lower right; corner 2 starts at 270 and leaves out its
                // upper left.
                switch (i) {
                    case 0:
                        angleToStart = 90;
                        angleToEnd = 270;
                        break;
                    case 1:
                        angleToStart = 180;
                        angleToEnd = 270;
                        break;
                    case 2:
                        angleToStart = 270;
                        angleToEnd = 270;
                        break;
                    case 3:
                        angleToStart = 0;
                        angleToEnd = 270;
                        break;
                }
                paint.setPathEffect(null);
                paint.setStrokeWidth(8.0f);

                RadialGradient shader;
                // The held handle gets the active colours; every other handle gets the normal
                // ones.
                if (i == selectedIndex) {
                    paint.setColor(activeBorderColor);
                    shader = new RadialGradient(pointX, pointY, handleRadius, selectedHandleColor, activeBorderColor
                            , Shader.TileMode.MIRROR);
                } else {
                    shader = new RadialGradient(pointX, pointY, handleRadius, handleColor, borderColor, Shader.TileMode.MIRROR);
                }

                outlinePaint.setShader(shader);
                canvas.drawArc(
                        new RectF(pointX - handleRadius, pointY - handleRadius, pointX + handleRadius, pointY + handleRadius),
                        angleToStart, angleToEnd, true, outlinePaint);
            }
            // The dashed line from point 4 to point 6 is the split between the two pages.
            if (bookMode) {
                paint.setColor(borderColor);
                paint.setPathEffect(effect);
                paint.setStrokeWidth(2.0f);
                canvas.drawLine(mapped[8], mapped[9], mapped[12], mapped[13], paint);
            }
            if (this.allHandlesEnabled || bookMode) {
                // Midpoint handles appear only outside rect mode, because in rect mode the touch
                // code uses point 4 as the frame centre and does not offer points 5-7.
                if (!rectMode) {
                    for (int index = 4; index < 8; index++) {
                        if (allHandlesEnabled || index != 5 && index != 7) {
                            final int ivals = index * 2;
                            final float pointX = mapped[ivals];
                            final float pointY = mapped[ivals + 1];
                            paint.setPathEffect(null);
                            paint.setStrokeWidth(8.0f);

                            RadialGradient shader;
                            if (index == selectedIndex) {
                                paint.setColor(activeBorderColor);
                                shader = new RadialGradient(pointX, pointY, handleRadius, selectedHandleColor, activeBorderColor, Shader.TileMode.MIRROR);
                            } else {
                                shader = new RadialGradient(pointX, pointY, handleRadius, handleColor, borderColor, Shader.TileMode.MIRROR);
                            }
                            outlinePaint.setShader(shader);

                            final RectF bounds = new RectF(pointX - handleRadius, pointY - handleRadius, pointX + handleRadius, pointY + handleRadius);
                            float angleToStart = 0;
                            float angleToEnd = 0;
                            // Midpoint handles are half discs facing out of the frame: 4 (top)
                            // spans 180-360, 5 (right) 270-450, 6 (bottom) 0-180 and 7 (left)
                            // 90-270.
                            switch (index) {
                                case 4:
                                    angleToStart = 180;
                                    angleToEnd = 180;
                                    break;
                                case 5:
                                    angleToStart = 270;
                                    angleToEnd = 180;
                                    break;
                                case 6:
                                    angleToStart = 0;
                                    angleToEnd = 180;
                                    break;
                                case 7:
                                    angleToStart = 90;
                                    angleToEnd = 180;
                                    break;
                            }
                            canvas.drawArc(bounds, angleToStart, angleToEnd, true, outlinePaint);
                        }
                    }
                }
            }
        }
        // The magnifier lens is drawn only while a drag has set it up, so it disappears once
        // ACTION_UP clears initialized.
        if (magnifier != null && magnifier.initialized) {
            canvas.drawCircle(magnifier.translateX, magnifier.translateY, magnifier.radius, magnifier.paint);
            final Bitmap cross = magnifier.crossBitmap;
            final Rect source = new Rect(0, 0, cross.getWidth(), cross.getHeight());
            // The cross is squeezed into a square of side radius / 2 centred on the lens; a radius
            // of 80 gives a 40x40 square.
            final int half = (int) (magnifier.radius / 4.0F);
            final int centerX = (int) magnifier.translateX;
            final int centerY = (int) magnifier.translateY;
            canvas.drawBitmap(cross, source, new Rect(centerX - half, centerY - half, centerX + half, centerY + half), null);
        }
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        // Remains 1 while a magnifier exists, so the whole view zooms only when no magnifier is
        // set.
        float scale = 1.0F;
        if (action == MotionEvent.ACTION_DOWN) {
            if (baseMatrix == null) {
                // Taken from the first touch only; later touches reuse it.
                baseMatrix = getImageMatrix();
            }

            if (baseMatrix != null) {
                Matrix zoomMatrix = new Matrix(baseMatrix);
                if (magnifier == null) {
                    // With no magnifier, the view zooms by 1.5 about the held handle while the
                    // finger is down.
                    scale = 1.5F;
                }
                touchDownX = event.getX();
                touchDownY = event.getY();
                setScaleType(ImageView.ScaleType.MATRIX);
                final float x = event.getX();
                final float y = event.getY();

                // pick the handle nearest to the touch point
                try {
                    // Uses the current image matrix, as onDraw does, so hit testing matches what
                    // is on screen.
                    float[] mapped = new float[16];
                    for (int i = 0; i < 8; i++) {
                        int j = i * 2;
                        mapped[j] = ((float) corners[i].x * (float) imageWidth) / 10000.0F;
                        mapped[j + 1] = ((float) corners[i].y * (float) imageHeight) / 10000.0F;
                    }
                    getImageMatrix().mapPoints(mapped);

                    // With allHandlesEnabled true this is 4 in rect mode and 8 otherwise.
                    int handleCount = (!allHandlesEnabled && !bookMode || rectMode) ? 4 : 8;
                    if (rectMode) {
                        // in rect mode point 4 is the centre, used to move the whole frame
                        handleCount++;
                        // Point 4 is moved to the middle of the rectangle, so in rect mode the
                        // fifth candidate is the centre and not the top midpoint.
                        corners[4].x = (corners[0].x + corners[1].x) / 2;
                        corners[4].y = (corners[0].y + corners[3].y) / 2;
                    }

                    // This is 4096 squared, so a handle can be chosen only if it lies within 4096
                    // view pixels; if none does, nearest stays -1 and no drag starts.
                    float minDistance = 1.6777216E7F;
                    int nearest = -1;
                    // Squared distances are enough to rank the handles, so no square root is
                    // taken.
                    for (int i = 0; i < handleCount; i++) {
                        final int j = i * 2;
                        final float dx = mapped[j] - x;
                        final float dy = mapped[j + 1] - y;
                        final float distance = dy * dy + dx * dx;
                        if (distance < minDistance) {
                            nearest = i;
                            minDistance = distance;
                        }
                    }

                    selectedIndex = nearest;
                    if (!allHandlesEnabled && (nearest == 5 || nearest == 7)) {
                        selectedIndex = -1;
                    }
                } catch (Exception e) {
                    // Any failure while picking a handle leaves nothing selected, so later moves
                    // are ignored.
                    selectedIndex = -1;
                }

                // If no handle is picked, the zoom pivots on the finger itself.
                mapBuffer[0] = event.getX();
                mapBuffer[1] = event.getY();
                if (selectedIndex >= 0) {
                    final Point selected = corners[selectedIndex];
                    dragStart = new Point(selected.x, selected.y);
                    // Integer arithmetic: x 5000 on a 4000 px image gives 2000, which baseMatrix
                    // then maps into view pixels to give the pivot.
                    mapBuffer[0] = selected.x * imageWidth / 10000;
                    mapBuffer[1] = selected.y * imageHeight / 10000;
                    baseMatrix.mapPoints(mapBuffer);
                }

                zoomMatrix.postScale(scale, scale, mapBuffer[0], mapBuffer[1]);
                setImageMatrix(zoomMatrix);
                if (magnifier != null) {
                    // The lens is set up for corner handles, or for any handle in book mode.
                    if (selectedIndex >= 0 && selectedIndex < 4 || bookMode) {
                        final float[] values = new float[9];
                        final CroperView owner = magnifier.view;
                        owner.baseMatrix.getValues(values);
                        magnifier.scale = values[0];
                        // Lens radius and its vertical position are both one eighth of the view's
                        // shorter side; a 640x1280 view gives 80.
                        magnifier.translateY = magnifier.radius = Math.min(owner.getWidth(), owner.getHeight()) / 8;
                        magnifier.initialized = true;
                        // Maps the bitmap's top-left and top-right to the screen, then widens them
                        // by one radius on each side to give the lens its horizontal limits.
                        final float[] edges = {0.0F, 0.0F, owner.sourceBitmap.getWidth(), 0.0F};
                        owner.baseMatrix.mapPoints(edges);
                        final float radius = magnifier.radius;
                        magnifier.maxX = edges[2] + radius;
                        magnifier.minXBound = edges[0] - radius;
                        // adjustTranslation and updateMatrix come after scale, radius and bounds
                        // are set, since they are filled just above.
                        magnifier.adjustTranslation();
                        magnifier.updateMatrix();
                    }
                }

                invalidate();
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (baseMatrix != null) {
                Matrix zoomMatrix = new Matrix(baseMatrix);
                if (magnifier == null) {
                    // 2/3 is the reciprocal of the 1.5 used on touch down, applied about the same
                    // pivot from mapBuffer.
                    scale = 0.6666667F;
                }
                zoomMatrix.postScale(scale, scale, mapBuffer[0], mapBuffer[1]);
                setScaleType(ImageView.ScaleType.MATRIX);
                setImageMatrix(zoomMatrix);
                if (magnifier != null) {
                    if (selectedIndex >= 0 && selectedIndex < 4 || bookMode) {
                        magnifier.initialized = false;
                    }
                }
                // Clearing the selection makes later ACTION_MOVE events skip the drag code until
                // the next touch down.
                selectedIndex = -1;
                invalidate();
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE && selectedIndex != -1) {
            Matrix inverse = new Matrix();
            // The moved point is built in view space and must map back to image space; if the
            // matrix cannot be inverted, the move is skipped.
            if (getImageMatrix().invert(inverse)) {
                final float[] target = {
                        (float) dragStart.x * imageWidth / 10000.0F,
                        (float) dragStart.y * imageHeight / 10000.0F
                };
                getImageMatrix().mapPoints(target);
                // New position = the start position on screen plus the finger's offset since touch
                // down. Using the start point, not the last move, keeps rounding errors from
                // adding up.
                target[0] = event.getX() - touchDownX + target[0];
                target[1] = event.getY() - touchDownY + target[1];
                inverse.mapPoints(target);

                final int index = selectedIndex;
                // Back to 1/10000 units; e.g. 2000 px on a 4000 px image gives 5000.
                final int newX = (int) (target[0] * 10000.0F / imageWidth);
                final int newY = (int) (target[1] * 10000.0F / imageHeight);
                if (index < 4) {
                    corners[index].x = newX;
                    corners[index].y = newY;
                    enforceAspectRatio();
                    // Midpoints are recomputed after any aspect clamp so they sit on the final
                    // edges.
                    updateMidPoints(false);
                } else if (rectMode && index == 4) {
                    // move the whole frame together with its centre
                    final int dx = newX - corners[index].x;
                    final int dy = newY - corners[index].y;
                    // Moves corners 0-3 and the centre by the same amount, so the rectangle keeps
                    // its size.
                    for (int i = 0; i <= 4; i++) {
                        corners[i].x += dx;
                        corners[i].y += dy;
                    }
                } else {
                    final int dx = newX - corners[index].x;
                    final int dy = newY - corners[index].y;
                    // In book mode the top and bottom midpoints are the page-split ends, so they
                    // move alone and the corners stay put.
                    if (bookMode && (index == 4 || index == 6)) {
                        corners[index].x += dx;
                        corners[index].y += dy;
                    } else {
                        // dragging a midpoint moves both corners of its edge
                        final Point first;
                        final Point second;
                        // Midpoint k sits on the edge from corner k-4 to corner k-3 (4 on 0-1, 5
                        // on 1-2, 6 on 2-3), while 7 joins corners 0 and 3.
                        if (index != 7) {
                            first = corners[index - 4];
                            second = corners[index - 3];
                        } else {
                            first = corners[0];
                            second = corners[3];
                        }
                        first.x += dx;
                        second.x += dx;
                        first.y += dy;
                        second.y += dy;
                        enforceAspectRatio();
                        updateMidPoints(false);
                    }
                }

                if (magnifier != null) {
                    if (selectedIndex >= 0 && selectedIndex < 4 || bookMode) {
                        // Keeps the lens image in step with the moved handle, for the same handles
                        // that set it up on touch down.
                        magnifier.updateMatrix();
                    }
                }
                invalidate();
                if (callback != null) {
                    final CropFragment fragment = (CropFragment) callback;
                    final ImageView ratioButton = (ImageButton) fragment.getView().findViewById(R.id.mode);
                    // After a drag the mode button offers detection again (cropMode 1) when a detection
                    // has succeeded, else the whole picture (cropMode 2); the icon changes only when
                    // the mode changes.
                    if (fragment.state.canCalculate) {
                        if (fragment.cropMode != 1) {
                            ratioButton.setImageResource(R.drawable.ic_action_field);
                            fragment.cropMode = 1;
                        }
                    } else if (fragment.cropMode != 2) {
                        ratioButton.setImageResource(R.drawable.ic_action_corners);
                        fragment.cropMode = 2;
                    }

                    // A fresh Point is made for each corner, so the array stored in the fragment
                    // state does not change on later drags.
                    final CropFragment receiver = (CropFragment) callback;
                    final Point[] cornersCopy = new Point[4];
                    for (int i = 0; i < 4; i++) {
                        cornersCopy[i] = new Point(corners[i]);
                    }
                    receiver.state.corners = cornersCopy;
                }
            }
        }

        // Move, cancel and other events, as well as a down or up with no base matrix, go on to the
        // default handling.
        return super.onTouchEvent(event);
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        float scale;
        Matrix m = new Matrix();
        // leave a margin of a tenth of the view
        final int availableW = w - w / 10;
        final int availableH = h - h / 10;
        // Same fit as fitImageToView, worked out from the new width and height passed in rather
        // than from getWidth and getHeight.
        if (availableW * imageHeight > availableH * imageWidth) {
            scale = (float) availableH / imageHeight;
        } else {
            scale = (float) availableW / imageWidth;
        }
        m.postScale(scale, scale);
        m.postTranslate((w - imageWidth * scale) / 2.0f, (h - imageHeight * scale) / 2.0f);

        setImageMatrix(m);
    }

    @Override
    public void setImageBitmap(final Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A non-null bitmap replaces the stored one and its size, and gets a new Magnifier bound
        // to this view.
        if (bitmap != null) {
            sourceBitmap = bitmap;
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            if (magnifierEnabled) {
                magnifier = new Magnifier(this);
            }
        } else if (sourceBitmap != null) {
            magnifier = null;
            sourceBitmap.recycle();
            sourceBitmap = null;
            System.gc();
            System.runFinalization();
            System.gc();
        }
    }

    /**
     * Copies only the first four points and then recomputes every midpoint, including the
     * book-mode split points 4 and 6. A short array or a null entry stops the copy where it fails
     * and skips the midpoint update, with the exception swallowed.
     */
    public void setCorners(final Point[] corners) {
        try {
            for (int i = 0; i < 4; i++) {
                this.corners[i].x = corners[i].x;
                this.corners[i].y = corners[i].y;
            }
            updateMidPoints(true);
        } catch (Exception ignored) {
        }
    }

    public void setBookMode(final boolean bookMode) {
        // Only the flag is set; no redraw is requested here, so the new mode shows on the next
        // invalidate.
        this.bookMode = bookMode;
    }

    public void setCallback(final CropCallback callback) {
        this.callback = callback;
    }
}
