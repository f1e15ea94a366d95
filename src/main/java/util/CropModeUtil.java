/*
 * Turns a value numbered from 1 into a zero-based index; for example, 3 gives 2.
 */
package util;

/** Modes and states kept as ints numbered from 1: their ordinal. */
public final class CropModeUtil {
    public static int ordinal(int value) {
        return value - 1;
    }
}
