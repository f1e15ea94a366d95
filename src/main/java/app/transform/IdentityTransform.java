/*
 * Returns every resource unchanged; the shared INSTANCE can be used wherever an ImageTransform is
 * required.
 */
package app.transform;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

public final class IdentityTransform implements ImageTransform {
    public static final IdentityTransform INSTANCE = new IdentityTransform();

    @Override
    public final Resource apply(Resource resource, Options options) {
        return resource;
    }
}
