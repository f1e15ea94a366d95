/*
 * Holds the picture, its items and the pen settings, and draws them. onDraw redraws the picture,
 * every item and the stroke in progress into a picture-sized composite bitmap, then draws that
 * scaled and translated in the view. The transform is the fit scale times zoom, with the picture
 * centred and then shifted by scaleValue and offsetValue; computeStart and computeEnd invert it
 * for touches. Touches go to the DoodleGestureDetector set through setDefaultTouchDetector, whose
 * animator also holds the selection, so selection calls need it set first. addItem, removeItem and
 * the gesture controller push the items to history before changing them.
 */
package com.calroren.superpainter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import undo.UndoHistory;

/**
 * The painter's canvas: the picture fitted into the view, zoomed and moved, with the items drawn
 * over it and the stroke in progress. Its pen settings are those the next item gets. Every change
 * of the items keeps the state before it in history.
 */
public class DoodlePaint extends FrameLayout implements ContextHost {
    /**
     * Entries are used both as DoodleItem and as CanvasItem; findItem casts every entry to
     * CanvasItem.
     */
    public ArrayList<PenSettings> items = new ArrayList<>();
    public final UndoHistory history = new UndoHistory();
    /** draws into composite: the picture with its items, which the zoomer shows */
    public Canvas canvas;
    public boolean canvasReady;
    /**
     * When true, the magnifier is drawn while a stroke is in progress.
     */
    public boolean zoomerEnabled;
    /**
     * A zoom and scroll to apply at the first size change; hasPendingTransform marks them as set.
     */
    public PointF pendingScroll;
    public float pendingZoom;
    public boolean hasPendingTransform;
    public int popupOffsetX, popupOffsetY;
    /** the picture's translation x and y from its centred place, in view pixels */
    public float scaleValue, offsetValue;

    private Bitmap bitmap;
    private Bitmap composite;
    private final Configurable configurable;
    private boolean configured;
    private DoodleGestureDetector detector;
    private PopupWindow popup;
    /**
     * Multiplies the fit scale; at 1 the whole picture shows.
     */
    private float zoom = 1;
    private float size = 10;
    private FillPaint color = new FillPaint(Color.RED);
    private String type = "brush";
    private PenType pen = PenType.BRUSH;
    private ShapeType shape = ShapeType.HAND_WRITE;
    private int strength = 1;
    private String fontFamily = "sans-serif";
    private int fontStyle;
    private boolean underlined;
    private Paint.Align align = Paint.Align.LEFT;
    /**
     * Magnification of the magnifier relative to the view's own scale.
     */
    private float zoomerScale = 2.5f;
    private boolean editMode;
    private int mode;
    /** the stroke being drawn, and the view point under the finger */
    public PenItem currentStroke;
    /**
     * The last view point of a touch, which the magnifier centres on.
     */
    private final PointF touch = new PointF();

    public DoodlePaint(Activity activity, Bitmap bitmap, Configurable configurable, MenuItemActions historyListener) {
        super(activity);
        this.bitmap = bitmap;
        this.configurable = configurable;
        history.listener = historyListener;
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // configure runs once, at the first size change, when getWidth is no longer 0.
        if (!configured) {
            configured = true;
            configurable.configure(this);
        }
        if (hasPendingTransform) {
            hasPendingTransform = false;
            // Sets the zoom while keeping the picture's origin in place; the scroll then puts the
            // saved point at the centre.
            setTransform(pendingZoom, 0, 0);
            if (pendingScroll != null) scrollToFraction(pendingScroll);
        }
    }

    /** the scale from picture to view pixels */
    public float getScale() {
        // Before layout, or with no picture, 1 is returned so callers never divide by 0.
        if (getWidth() == 0 || bitmap == null) return 1;
        // Fit scale times zoom: a 2000 by 1000 picture in a 1000 by 1000 view at zoom 2 gives 0.5
        // times 2, which is 1.
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight()) * zoom;
    }

    public float getTranslationXOfPicture() {
        // Centres the scaled picture and adds the pan; a view of 1000 and a picture of 500 at
        // scale 4, with no pan, gives -500.
        return (getWidth() - bitmap.getWidth() * getScale()) / 2 + scaleValue;
    }

    public float getTranslationYOfPicture() {
        return (getHeight() - bitmap.getHeight() * getScale()) / 2 + offsetValue;
    }

    /** the picture x under the view x */
    public float computeStart(float x) {
        // The inverse of the translate and scale that onDraw applies.
        return (x - getTranslationXOfPicture()) / getScale();
    }

    /** the picture y under the view y */
    public float computeEnd(float y) {
        return (y - getTranslationYOfPicture()) / getScale();
    }

    /** Zooms to scale, keeping the picture point px, py where it is in the view. */
    public void setTransform(float scale, float px, float py) {
        // Where the point px, py sits in the view under the old zoom.
        float viewX = px * getScale() + getTranslationXOfPicture();
        float viewY = py * getScale() + getTranslationYOfPicture();
        zoom = scale;
        // After the zoom changes, the pan is shifted by how far the point moved. With view 1000,
        // picture 500, zoom 1 to 2 and px 100, the point was at 200 and would be at -100, so
        // scaleValue grows by 300.
        scaleValue += viewX - (px * getScale() + getTranslationXOfPicture());
        offsetValue += viewY - (py * getScale() + getTranslationYOfPicture());
        invalidate();
    }

    private void scrollToFraction(PointF fraction) {
        // Pans so the fractional picture point lands at the view centre; 0.5, 0.5 adds nothing
        // when the picture is centred.
        scaleValue += getWidth() / 2f - (fraction.x * bitmap.getWidth() * getScale() + getTranslationXOfPicture());
        offsetValue += getHeight() / 2f - (fraction.y * bitmap.getHeight() * getScale() + getTranslationYOfPicture());
        invalidate();
    }

    public float getAbsZoom() {
        return zoom;
    }

    /** The picture point at the centre of the view, as fractions of the picture's size. */
    public PointF getAbsScroll() {
        // Unclipped, so a fraction can be below 0 or above 1 when the view centre is off the
        // picture.
        return new PointF(computeStart(getWidth() / 2f) / bitmap.getWidth(), computeEnd(getHeight() / 2f) / bitmap.getHeight());
    }

    public void setDefaultTouchDetector(DoodleGestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recorded for the magnifier before the detector sees the event.
        touch.set(event.getX(), event.getY());
        // Without a detector, touches are not consumed.
        return detector != null && detector.onTouchEvent(event);
    }

    public void setPopup(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A showing popup is dismissed so it does not outlive the view.
        if (popup != null && popup.isShowing()) popup.dismiss();
        super.onDetachedFromWindow();
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getSize() {
        return size;
    }

    /** the pen's size, which the eraser uses too */
    public float getEraser() {
        return size;
    }

    public void setColor(FillPaint color) {
        this.color = color;
    }

    public FillPaint getColor() {
        return color;
    }

    /** the pen's paint, for its colour */
    public Paint getColorPicker() {
        Paint paint = new Paint();
        // A null item is passed, so the colour is applied without an item.
        color.applyToPaint(null, paint);
        return paint;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPen(PenType pen) {
        this.pen = pen;
    }

    public PenType getPen() {
        return pen;
    }

    public void setShape(ShapeType shape) {
        this.shape = shape;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setUndelined(boolean underlined) {
        this.underlined = underlined;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public void setZoomerScale(float zoomerScale) {
        this.zoomerScale = zoomerScale;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public List<PenSettings> getAllItem() {
        return items;
    }

    /** the one selection, which the gesture controller (DoodleAnimator) holds */
    public CanvasItem getSelectedItem() {
        // Null when no detector has been set.
        return detector == null ? null : detector.animator.selectedItem;
    }

    /** the topmost item under the picture point x, y, or null */
    public CanvasItem findItem(float x, float y) {
        // Searches from the end because later items are drawn on top, so the topmost one wins.
        for (int i = items.size() - 1; i >= 0; i--) {
            CanvasItem item = (CanvasItem) items.get(i);
            if (item.contains(x, y)) return item;
        }
        return null;
    }

    public void addItem(CanvasItem item) {
        // The state before the change goes to history, along with the current selection.
        history.push(items, getSelectedItem());
        // Attaches an item that has no canvas; one already attached keeps its own.
        if (item.doodle == null) item.setDoodle(this);
        items.add(item);
        refresh();
    }

    public void removeItem(CanvasItem item) {
        history.push(items, getSelectedItem());
        items.remove(item);
        // A removed item can no longer stay selected.
        if (getSelectedItem() == item) detector.animator.selectedItem = null;
        refresh();
    }

    public void selectItem(CanvasItem item) {
        // Needs the detector set first; there is no null check here.
        detector.animator.selectedItem = item;
        refresh();
    }

    /** Begins a stroke of the pen at the picture point x, y. */
    public void startStroke(float x, float y) {
        // The colour is copied so later colour changes leave this stroke alone; the size is
        // rounded to whole pixels.
        currentStroke = new PenItem(pen, type, color.copy(), Math.round(size), x, y);
        currentStroke.setDoodle(this);
    }

    /** Ends the stroke: it becomes an item. */
    public void endStroke() {
        if (currentStroke != null) {
            PenItem stroke = currentStroke;
            currentStroke = null;
            // Detaching first makes addItem's null check attach it again.
            stroke.setDoodle(null);
            addItem(stroke);
        }
    }

    /** 2: the items changed, so the picture with its items is drawn again */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void refresh() {
        mode = 2;
        invalidate();
    }

    /** After the items were replaced, as when restored. */
    public void reload() {
        if (detector != null) detector.animator.selectedItem = null;
        refresh();
    }

    /** Shows another picture, without items. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The items are cleared without a history entry.
        items.clear();
        // Dropping the composite makes onDraw allocate one at the new picture's size.
        composite = null;
        refresh();
    }

    private void drawItems(Canvas target, boolean withMask) {
        for (PenSettings settings : items) {
            DoodleItem item = (DoodleItem) settings;
            // Items restored or copied without a canvas are attached here before drawing.
            if (item.doodle == null) item.setDoodle(this);
            // With withMask false, items drawn with the mask pen are left out.
            if (withMask || item.penType != PenType.MASK) item.drawItem(target);
        }
    }

    /** The picture with its items (the mask left out), at its own size. */
    public Bitmap getResultBitmap() {
        // Draws on a mutable ARGB_8888 copy, so the picture itself is unchanged.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawItems(new Canvas(result), false);
        return result;
    }

    /** Where the mask pen painted: opaque, on a transparent picture-sized bitmap. */
    public Bitmap getMask() {
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas target = new Canvas(mask);
        for (PenSettings settings : items) {
            if (settings instanceof PenItem && ((PenItem) settings).penType == PenType.MASK) {
                PenItem item = (PenItem) settings;
                FillPaint fill = (FillPaint) item.fill;
                // Draws a copy from getStyle so the item's own colour is not changed.
                PenItem opaque = (PenItem) item.getStyle();
                // Setting all alpha bits makes the mark opaque: 0x80FF0000 becomes 0xFFFF0000.
                opaque.fill = new FillPaint(fill.color | 0xFF000000);
                opaque.drawItem(target);
            }
        }
        return mask;
    }

    @Override
    protected void onDraw(Canvas view) {
        super.onDraw(view);
        if (bitmap == null) return;
        {
            if (composite == null) {
                // Allocated once at the picture's own size, because items are drawn in picture
                // pixels.
                composite = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(composite);
                canvasReady = true;
            }
            // Cleared and redrawn on every onDraw, so the composite always matches the items and
            // the stroke.
            canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(bitmap, 0, 0, null);
            drawItems(canvas, true);
            if (currentStroke != null) currentStroke.drawItem(canvas);
        }
        float scale = getScale();
        view.save();
        // Translate then scale, so a picture point p lands at the translation plus p times the
        // scale.
        view.translate(getTranslationXOfPicture(), getTranslationYOfPicture());
        view.scale(scale, scale);
        view.drawBitmap(composite, 0, 0, null);
        CanvasItem selected = getSelectedItem();
        if (selected != null) {
            Paint frame = new Paint();
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(Color.CYAN);
            // Divided by the scale so the frame is 2 view pixels wide at any zoom.
            frame.setStrokeWidth(2 / scale);
            Rect bounds = new Rect(selected.layout);
            // layout is relative to the item's position, so it is moved there first.
            bounds.offset((int) selected.position.x, (int) selected.position.y);
            view.drawRect(bounds, frame);
        }
        view.restore();
        // Drawn after restore, in view coordinates, so the magnifier stays at the top left.
        if (zoomerEnabled && currentStroke != null) drawZoomer(view);
    }

    /** The magnifier: the picture around the finger, in a circle at the top left. */
    private void drawZoomer(Canvas view) {
        // A sixth of the smaller side: a 1000 by 1600 view gives a radius of about 167.
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        Matrix matrix = new Matrix();
        // At view scale 2 and zoomerScale 2.5, one picture pixel covers 5 view pixels in the
        // magnifier.
        float scale = getScale() * zoomerScale;
        matrix.postScale(scale, scale);
        // Maps the picture point under the finger to the circle's centre at radius, radius.
        matrix.postTranslate(radius - computeStart(touch.x) * scale, radius - computeEnd(touch.y) * scale);
        // CLAMP repeats the edge pixels when the finger is near the picture's edge.
        BitmapShader shader = new BitmapShader(composite, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        view.drawCircle(radius, radius, radius, paint);
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.WHITE);
        view.drawCircle(radius, radius, radius, ring);
    }
}
