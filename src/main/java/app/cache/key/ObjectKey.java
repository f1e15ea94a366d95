package app.cache.key;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/** A {@link Key} implementation that provides a signature based on an object's string form. */
public final class ObjectKey implements Key {
  public final Object object;

  /** Wraps the given object, which must not be null. */
  public ObjectKey(Object object) {
    Preconditions.checkNotNull(object, "Argument must not be null");
    this.object = object;
  }

  @Override
  public final void updateDiskCacheKey(MessageDigest messageDigest) {
    // The digest depends only on toString. Objects with the same string form digest alike, even
    // when equals says they differ.
    messageDigest.update(object.toString().getBytes(CHARSET));
  }

  @Override
  public final boolean equals(Object o) {
    // Equality and hashing use the wrapped object's own equals and hashCode, not its string form.
    if (o instanceof ObjectKey) {
      ObjectKey other = (ObjectKey) o;
      return object.equals(other.object);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return object.hashCode();
  }

  @Override
  public final String toString() {
    return "ObjectKey{" + "object=" + object + '}';
  }
}
