/*
 * Builds a cache key from a tag, a timestamp and an index, and uses the same three values for the
 * disk-cache digest, for equality and for the hash. A null tag is stored as an empty string, so
 * later methods can use the tag without a null check.
 */
package app.cache.key;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A {@link Key} implementation made of a tag, a timestamp and an index.
 */
public final class TimestampedTagKey implements Key {
    public final String tag;
    public final long timestamp;
    public final int index;

    /**
     * @param tag The tag of the key; null is stored as an empty string.
     */
    public TimestampedTagKey(
            int tagFrameCount, long timestamp, String tag) {
        this.tag = tag != null ? tag : "";
        this.timestamp = timestamp;
        this.index = tagFrameCount;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // The timestamp (8 bytes) and the index (4 bytes) fill the 12-byte buffer exactly, and the
        // tag bytes follow. Changing this order changes every digest.
        messageDigest.update(
                ByteBuffer.allocate(12)
                        .putLong(timestamp)
                        .putInt(index)
                        .array());
        messageDigest.update(tag.getBytes(CHARSET));
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TimestampedTagKey that = (TimestampedTagKey) o;
        if (timestamp != that.timestamp) return false;
        if (index != that.index) return false;
        return tag.equals(that.tag);

    }

    @Override
    public final int hashCode() {
        int result = tag.hashCode();
        // Folds the long into an int by XORing its high and low 32 bits.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + index;
        return result;
    }
}
