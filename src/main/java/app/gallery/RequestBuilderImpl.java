/*
 * Glide request builder whose fluent option methods return this subclass, so chained calls keep
 * the narrow type without casts at the caller. Each override forwards to the matching Glide base
 * method and casts the result, and RequestManagerImpl.as is where instances are created. A few
 * methods take another route: downsample stores its strategy through set, listener appends instead
 * of replacing, and transformWith applies its key as a signature.
 */
package app.gallery;

import android.content.Context;
import android.content.res.Resources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public final class RequestBuilderImpl extends RequestBuilder {
    /**
     * All arguments go straight to RequestBuilder; transcodeClass is the resource type the
     * finished request produces.
     */
    public RequestBuilderImpl(Glide glide, RequestManager manager, Class transcodeClass,
                       Context c) {
        super(glide, manager, transcodeClass, c);
    }

    @Override
    public final RequestBuilderImpl dontTransform() {
        // The cast holds because the base chain methods return this builder or a clone of it, and
        // Object.clone keeps the runtime class RequestBuilderImpl.
        return (RequestBuilderImpl) super.dontTransform();
    }

    @Override
    public final RequestBuilderImpl apply(BaseRequestOptions requestOptions) {
        return (RequestBuilderImpl) super.apply(requestOptions);
    }

    @Override
    public final RequestBuilderImpl clone() {
        return (RequestBuilderImpl) super.clone();
    }

    @Override
    public final RequestBuilderImpl listener(RequestListener listener) {
        // Forwards to addListener, not super.listener.
        return (RequestBuilderImpl) addListener(listener);
    }

    /**
     * Same result as clone, typed as this class.
     */
    public final RequestBuilderImpl self() {
        return (RequestBuilderImpl) super.clone();
    }

    /**
     * Passes the key straight to signature.
     */
    public final RequestBuilderImpl transformWith(Key key) {
        return (RequestBuilderImpl) super.signature(key);
    }

    @Override
    public final RequestBuilderImpl decode(Class type) {
        return (RequestBuilderImpl) super.decode(type);
    }

    @Override
    public final RequestBuilderImpl diskCacheStrategy(DiskCacheStrategy strategy) {
        return (RequestBuilderImpl) super.diskCacheStrategy(strategy);
    }

    @Override
    public final RequestBuilderImpl downsample(DownsampleStrategy strategy) {
        // Uses this class's set override rather than super.downsample, storing the strategy under
        // DownsampleStrategy.OPTION.
        return (RequestBuilderImpl) set(DownsampleStrategy.OPTION, strategy);
    }

    @Override
    public final RequestBuilderImpl optionalCenterCrop() {
        return (RequestBuilderImpl) super.optionalCenterCrop();
    }

    @Override
    public final RequestBuilderImpl optionalCenterInside() {
        return (RequestBuilderImpl) super.optionalCenterInside();
    }

    @Override
    public final RequestBuilderImpl optionalFitCenter() {
        return (RequestBuilderImpl) super.optionalFitCenter();
    }

    @Override
    public final RequestBuilderImpl override(int width, int height) {
        // Fixes the target width and height, in pixels, that the load decodes to.
        return (RequestBuilderImpl) super.override(width, height);
    }

    @Override
    public final RequestBuilderImpl centerCrop() {
        return (RequestBuilderImpl) super.centerCrop();
    }

    @Override
    public final RequestBuilderImpl set(Option option, Object value) {
        // The downsample override reaches the base set through this method, so any change here
        // affects both.
        return (RequestBuilderImpl) super.set(option, value);
    }

    @Override
    public final RequestBuilderImpl signature(Key key) {
        // transformWith gives the same builder as this call for the same key.
        return (RequestBuilderImpl) super.signature(key);
    }

    @Override
    public final RequestBuilderImpl fitCenter() {
        return (RequestBuilderImpl) super.fitCenter();
    }

    @Override
    public final RequestBuilderImpl theme(Resources.Theme theme) {
        return (RequestBuilderImpl) super.theme(theme);
    }

    @Override
    public final RequestBuilderImpl transform(Transformation transformation) {
        // The transformation is applied through the base class, which records it for the decoded
        // resource type.
        return (RequestBuilderImpl) super.transform(transformation);
    }

    @Override
    public final RequestBuilderImpl centerInside() {
        return (RequestBuilderImpl) super.centerInside();
    }

}
