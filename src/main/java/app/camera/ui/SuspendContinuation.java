package app.camera.ui;

import com.calroren.mycamerax.CameraActivityX;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class SuspendContinuation extends ContinuationImpl {

    public final CameraActivityX activity;

    public SuspendContinuation(CameraActivityX activity, Continuation completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Stored before re-entering bindCamera, which receives this object as its continuation.
        this.result = result;

        // Set the sign bit to mark the continuation as resumed
        label = label | 0x80000000;
        // Re-enters bindCamera with this same object, so its label and result carry over into the
        // resumed call.
        return activity.setUpCamera(this);
    }

    // [CameraActivityX] Reference to the CameraActivityX
    public CameraActivityX activityHolder;

    // [Object] The result passed in on resume
    public Object result;

    // [Int] State label of the suspending call
    public int label;

    // [CameraActivityX] Reference to the CameraActivityX
    public CameraActivityX activityState;
}
