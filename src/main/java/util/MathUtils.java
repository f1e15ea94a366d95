package util;

/** The app's small number helpers. */
public final class MathUtils {
    /** (end - start) * t + base: the value a fraction t of the way from start to end, when base is start */
    public static float interpolate(float end, float start, float t, float base) {
        return (end - start) * t + base;
    }

    /** (value - origin) * scale + offset */
    public static float rescale(float value, float origin, float scale, float offset) {
        return (value - origin) * scale + offset;
    }

    /** a bundle key: prefix followed by the index */
    public static String indexedKey(String prefix, int index) {
        return prefix + index;
    }

    /** the media types, numbered from 1: their names */
    private static final String[] MEDIA_TYPES = {"VIDEO", "IMAGE"};

    public static String toName(int mediaType) {
        return MEDIA_TYPES[mediaType - 1];
    }

    public static String toLabel(int mediaType) {
        return toName(mediaType);
    }

    public static int fromName(String name) {
        return java.util.Arrays.asList(MEDIA_TYPES).indexOf(name) + 1;
    }
}
