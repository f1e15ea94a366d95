/*
 * Static helpers for linear interpolation and rescaling, plus tables that turn values numbered
 * from 1 into names, coefficients, number formats and label text. Every table lookup subtracts 1,
 * so 0 or a value past the end of a table throws ArrayIndexOutOfBoundsException. For an unknown
 * name, fromName returns 0, while the parse methods fall back to 1.
 */
package util;

/** The app's small number helpers. */
public final class MathUtils {
    /** (end - start) * t + base: the value a fraction t of the way from start to end, when base is start */
    public static float interpolate(float end, float start, float t, float base) {
        // Example: end 10, start 2, t 0.5, base 2 gives 8 * 0.5 + 2 = 6.
        return (end - start) * t + base;
    }

    /** (value - origin) * scale + offset */
    public static float rescale(float value, float origin, float scale, float offset) {
        // Example: value 5, origin 1, scale 2, offset 3 gives 4 * 2 + 3 = 11.
        return (value - origin) * scale + offset;
    }

    /** a bundle key: prefix followed by the index */
    public static String indexedKey(String prefix, int index) {
        return prefix + index;
    }

    /** the media types, numbered from 1: their names */
    private static final String[] MEDIA_TYPES = {"VIDEO", "IMAGE"};

    public static String toName(int mediaType) {
        // 2 gives "IMAGE".
        return MEDIA_TYPES[mediaType - 1];
    }

    public static String toLabel(int mediaType) {
        return toName(mediaType);
    }

    public static int fromName(String name) {
        // "VIDEO" gives 0 + 1 = 1, and an unknown name gives -1 + 1 = 0.
        return java.util.Arrays.asList(MEDIA_TYPES).indexOf(name) + 1;
    }

    /** the bubble level's display types, numbered from 1 */
    private static final String[] DISPLAY_TYPES = {"ANGLE", "INCLINATION", "ROOF_PITCH"};
    /** its viscosities, numbered from 1, and how fast the bubble follows with each */
    private static final String[] VISCOSITIES = {"HIGH", "MEDIUM", "LOW"};
    private static final double[] VISCOSITY_COEFFICIENTS = {0.5, 1, 1.5};

    public static int parseDisplayType(String name) {
        // An unknown name gives -1 + 1 = 0, which Math.max raises to 1, "ANGLE".
        return Math.max(1, java.util.Arrays.asList(DISPLAY_TYPES).indexOf(name) + 1);
    }

    public static int parseViscosity(String name) {
        // An unknown name likewise becomes 1, "HIGH".
        return Math.max(1, java.util.Arrays.asList(VISCOSITIES).indexOf(name) + 1);
    }

    public static double viscosityCoefficient(int viscosity) {
        // 2 ("MEDIUM") gives 1.0.
        return VISCOSITY_COEFFICIENTS[viscosity - 1];
    }

    /** the number format of a display type: degrees, percent or rise per 12 */
    public static String formatPattern(int displayType) {
        return displayType == 1 ? "00.0" : displayType == 2 ? "000.0" : "00.00";
    }

    /** the widest text of a display type, to measure its box */
    public static String label(int displayType) {
        return displayType == 1 ? "88.8°" : displayType == 2 ? "888.8%" : "88.88/12";
    }

    /** +1 or -1: the direction the bubble moves for each orientation (flat, top, right, bottom, left) */
    public static int scaleFactor(int orientation) {
        // Only orientations 4 and 5 give -1. Every other value, including values outside 1 to 5,
        // gives 1.
        return orientation == 4 || orientation == 5 ? -1 : 1;
    }
}
