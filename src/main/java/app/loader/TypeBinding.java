package app.loader;

import com.bumptech.glide.load.ResourceDecoder;

/**
 * Binds a model class and a data class to a Glide ResourceDecoder; the field named encoder holds
 * that decoder.
 */
public final class TypeBinding {
    public TypeBinding(Class modelClass, Class dataClass, ResourceDecoder encoder)
    {
        this.modelClass = modelClass;
        this.dataClass = dataClass;
        this.encoder = encoder;
    }

    public final Class modelClass;
    public final Class dataClass;
    public final ResourceDecoder encoder;
}
