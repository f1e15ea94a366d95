package app.transform;

import options.Options;

import resource.Resource;

/**
 * Maps a resource to a resource under the given options.
 */
public interface ImageTransform {
    public Resource apply(Resource resource, Options options);
}
