/*
 * Holds the picture being edited and its editing state across the activity's screens. pushUndo
 * keeps a one-step undo copy before each edit and counts the change. setOutputUri starts over with
 * a new picture by clearing everything derived from the previous one.
 */
package base;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Pair;

import androidx.lifecycle.ViewModel;

/**
 * The picture being worked on, shared by every screen of MainActivity (activity-scoped
 * ViewModel). MainActivity saves and restores each field through the instance-state bundle.
 */
public class CropState extends ViewModel {
    /** the picked or captured picture */
    public Uri originUri;
    /** the saved result */
    public Uri finalUri;
    /** crop corners, one per corner of the picture */
    public Point[] corners;
    /** the corners the picture was cropped with, which Save writes into the MakerNote */
    public Point[] cropPoints;
    public float angle;
    public boolean canCalculate;
    /** ratio of the output; -1 means free */
    public int aspectNom = -1;
    /**
     * While aspectNom is -1 the ratio is free, whatever aspectDenom holds. getRatio returns both
     * as a new pair on every call, for example (-1, 1) by default.
     */
    public int aspectDenom = 1;
    public Bitmap bitmap;
    public boolean fromCamera;
    /** one step of undo and redo */
    public Bitmap undoBitmap;
    public Bitmap redoBitmap;
    public PointF curScroll;
    /**
     * -1 means no stored view position. InpaintFragment applies curZoom only when it is positive
     * and sets it back to -1 afterwards.
     */
    public float curZoom = -1f;
    /** edits not saved yet */
    public int numChanges;

    public Pair<Integer, Integer> getRatio() {
        return new Pair<>(aspectNom, aspectDenom);
    }

    /** Keeps a copy of the picture as it is before an edit: the one undo step, and no redo. */
    public void pushUndo(Bitmap current) {
        // The copy is mutable and separate, so later drawing on current does not change the undo
        // picture. A new edit drops the redo step because that step no longer follows from the
        // current picture.
        undoBitmap = current.copy(current.getConfig(), true);
        redoBitmap = null;
        numChanges++;
    }

    /** A new picture to crop: what the crop screen opens next. */
    public void setOutputUri(Uri uri) {
        originUri = uri;
        finalUri = null;
        corners = null;
        cropPoints = null;
        // angle goes back to 0 and curZoom to -1, matching the fields' starting values.
        // fromCamera, canCalculate and the aspect ratio keep their values.
        angle = 0;
        bitmap = null;
        undoBitmap = null;
        redoBitmap = null;
        curScroll = null;
        curZoom = -1f;
        numChanges = 0;
    }
}
