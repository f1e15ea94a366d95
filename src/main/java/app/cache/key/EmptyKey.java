package app.cache.key;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/** A {@link Key} implementation for use when an empty signature is required. */
public final class EmptyKey implements Key {
  public static final EmptyKey EMPTY = new EmptyKey();

  /**
   * Adds no bytes, so this key leaves any digest it is part of unchanged.
   */
  @Override
  public final void updateDiskCacheKey(MessageDigest messageDigest) {
    // Do nothing.
  }

  @Override
  public final String toString() {
    return "EmptySignature";
  }
}
