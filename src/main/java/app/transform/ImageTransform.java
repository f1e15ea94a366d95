/*
 * Declares one operation that turns a Glide resource, given load options, into another.
 */
package app.transform;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

public interface ImageTransform {
    public Resource apply(Resource resource, Options options);
}
