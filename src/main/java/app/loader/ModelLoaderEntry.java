/*
 * Holds a model class together with the Glide ModelLoaderFactory paired with it.
 */
package app.loader;

import com.bumptech.glide.load.model.ModelLoaderFactory;

public final class ModelLoaderEntry {
    public final Class modelClass;
    public final ModelLoaderFactory factory;

    public ModelLoaderEntry(Class modelClass, ModelLoaderFactory factory) {
        this.modelClass = modelClass;
        this.factory = factory;
    }
}
