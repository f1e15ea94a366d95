/*
 * Glide request options whose fluent methods return this subclass, so chained option calls keep
 * the type without casts. Every override forwards to RequestOptions and casts the result.
 * RequestManagerImpl.setRequestOptions turns plain options into this class through applyOptions
 * before storing them.
 */
package app.gallery;

import android.content.res.Resources;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class RequestOptionsImpl extends RequestOptions {
    /**
     * Does the same as apply under another name: it merges the given options into this instance
     * through the base method and returns the result cast to this class.
     */
    public final RequestOptionsImpl applyOptions(BaseRequestOptions options) {
        return (RequestOptionsImpl) super.apply(options);
    }

    @Override
    public final RequestOptionsImpl apply(BaseRequestOptions requestOptions) {
        return (RequestOptionsImpl) super.apply(requestOptions);
    }

    @Override
    public final RequestOptionsImpl autoClone() {
        // In Glide, autoClone locks the options and makes later option calls act on a copy,
        // leaving this object unchanged.
        return (RequestOptionsImpl) super.autoClone();
    }

    @Override
    public final RequestOptionsImpl clone() {
        // Object.clone inside the base keeps the runtime class, which is why this cast holds.
        return (RequestOptionsImpl) super.clone();
    }

    @Override
    public final RequestOptionsImpl decode(Class type) {
        return (RequestOptionsImpl) super.decode(type);
    }

    @Override
    public final RequestOptionsImpl diskCacheStrategy(DiskCacheStrategy strategy) {
        return (RequestOptionsImpl) super.diskCacheStrategy(strategy);
    }

    @Override
    public final RequestOptionsImpl downsample(DownsampleStrategy strategy) {
        // Stores the strategy through set under DownsampleStrategy.OPTION, the same route
        // RequestBuilderImpl.downsample takes.
        return (RequestOptionsImpl) set(DownsampleStrategy.OPTION, strategy);
    }

    @Override
    public final RequestOptionsImpl lock() {
        // In Glide, calling an option method on locked options throws, unless autoClone is also
        // set.
        return (RequestOptionsImpl) super.lock();
    }

    @Override
    public final RequestOptionsImpl optionalCenterCrop() {
        return (RequestOptionsImpl) super.optionalCenterCrop();
    }

    @Override
    public final RequestOptionsImpl optionalCenterInside() {
        return (RequestOptionsImpl) super.optionalCenterInside();
    }

    @Override
    public final RequestOptionsImpl optionalFitCenter() {
        return (RequestOptionsImpl) super.optionalFitCenter();
    }

    @Override
    public final RequestOptionsImpl override(int width, int height) {
        // Fixes the target width and height, in pixels, for requests using these options.
        return (RequestOptionsImpl) super.override(width, height);
    }

    @Override
    public final RequestOptionsImpl centerCrop() {
        return (RequestOptionsImpl) super.centerCrop();
    }

    @Override
    public final RequestOptionsImpl set(Option option, Object value) {
        // Both this and downsample hand the key Option and value to the base; the result is this
        // instance or, once auto-cloned, a copy of the same class.
        return (RequestOptionsImpl) super.set(option, value);
    }

    @Override
    public final RequestOptionsImpl signature(Key key) {
        return (RequestOptionsImpl) super.signature(key);
    }

    @Override
    public final RequestOptionsImpl fitCenter() {
        return (RequestOptionsImpl) super.fitCenter();
    }

    @Override
    public final RequestOptionsImpl theme(Resources.Theme theme) {
        return (RequestOptionsImpl) super.theme(theme);
    }

    @Override
    public final RequestOptionsImpl transform(Transformation transformation) {
        return (RequestOptionsImpl) super.transform(transformation);
    }

    @Override
    public final RequestOptionsImpl centerInside() {
        return (RequestOptionsImpl) super.centerInside();
    }
}
