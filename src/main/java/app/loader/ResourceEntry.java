package app.loader;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * Holds a resource class together with the Glide ResourceTranscoder paired with it; both fields
 * are final.
 */
public final class ResourceEntry {
    public final Class resourceClass;
    public final ResourceTranscoder transcoder;

    public ResourceEntry(Class resourceClass, ResourceTranscoder transcoder)
    {
        this.resourceClass = resourceClass;
        this.transcoder = transcoder;
    }
}
