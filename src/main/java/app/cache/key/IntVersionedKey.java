package app.cache.key;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A {@link Key} implementation that contains a version number.
 */
public final class IntVersionedKey implements Key {
    public final int version;
    public final Key key;

    public IntVersionedKey(int version, Key key) {
        this.version = version;
        this.key = key;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // The wrapped key's bytes go in first, then the version as 4 big-endian bytes (version 1
        // adds 00 00 00 01). Reordering changes every digest.
        key.updateDiskCacheKey(messageDigest);

        messageDigest.update(
                ByteBuffer.allocate(4)
                        .putInt(version)
                        .array());
    }

    /**
     * Two keys are equal when both their versions and their wrapped keys are equal.
     *
     * @param o The object to compare this object against
     *
     * @return True if the objects are the same, false otherwise.
     */
    @Override
    public final boolean equals(Object o) {
        if (o instanceof IntVersionedKey) {
            IntVersionedKey other = (IntVersionedKey) o;
            // The wrapped key is dereferenced here and in updateDigest, so it must not be null.
            return version == other.version && key.equals(other.key);
        }
        return false;
    }

    /**
     * Combines the version and the wrapped key into one hash.
     *
     * @return The objects hash
     */
    @Override
    public final int hashCode() {
        return Util.hashCode(key, version);
    }
}
