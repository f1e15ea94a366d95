package target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.LifecycleListener;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;

/**
 * A base interface for a target used to display a loaded resource.
 */
public interface Target extends LifecycleListener {
    /**
     * Called with the loaded resource.
     */
    void onResourceReady(Object resource);

    /**
     * Called when the load fails and provides a drawable to be optionally shown.
     *
     * @param errorDrawable The drawable to show.
     */
    void onLoadFailed(Drawable errorDrawable);

    /**
     * Called every time the resource is cleared.
     *
     * @param placeholder The cleared placeholder drawable.
     */
    void onLoadCleared(Drawable placeholder);

    /**
     * Called when a load begins, with the placeholder drawable for that load.
     */
    void onLoadStarted(Drawable placeholder);

    /**
     * Retrieves the {@link Request} associated with this target.
     */
    Request getRequest();

    /**
     * Associates a new {@link Request} with this target.
     *
     * @param request A new request.
     */
    void setRequest(Request request);

    /**
     * The size is not returned; it is handed to the given callback, which removeCallback can later
     * detach.
     */
    void getSize(SizeReadyCallback cb);

    /**
     * Removes the given callback.
     *
     * @param cb The callback to remove.
     */
    void removeCallback(SizeReadyCallback cb);
}
