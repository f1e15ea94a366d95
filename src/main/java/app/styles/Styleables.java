/*
 * Holds fixed arrays of attribute ids, one array per styled element, mixing framework
 * android.R.attr ids with plain integer ids. The class is abstract and has only static members, so
 * it is not instantiated.
 */
package app.styles;

public abstract class Styleables {
    /**
     * The framework attributes color, alpha and lStar, followed by two further ids.
     */
    public static final int[] colorStateListItem = {
        android.R.attr.color,
        android.R.attr.alpha,
        android.R.attr.lStar,
        2130968628,
        2130969218,
    };
    /**
     * Holds only plain integer ids and no framework attributes.
     */
    public static final int[] fontFamily = {
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
    };
    /**
     * Five framework font attributes come first, followed by five further ids.
     */
    public static final int[] fontFamilyFont = {
            android.R.attr.font,
            android.R.attr.fontWeight,
            android.R.attr.fontStyle,
            android.R.attr.ttcIndex,
            android.R.attr.fontVariationSettings,
            2130969108,
            2130969117,
            2130969118,
            2130969119,
            2130969851,
    };
    /**
     * Holds only framework attributes: start, center and end colors, type, center point, radius,
     * tile mode and start and end coordinates.
     */
    public static final int[] gradientColor = {
            android.R.attr.startColor,
            android.R.attr.endColor,
            android.R.attr.type,
            android.R.attr.centerX,
            android.R.attr.centerY,
            android.R.attr.gradientRadius,
            android.R.attr.tileMode,
            android.R.attr.centerColor,
            android.R.attr.startX,
            android.R.attr.startY,
            android.R.attr.endX,
            android.R.attr.endY,
    };
    /**
     * One gradient stop, made of a color and its offset.
     */
    public static final int[] gradientColorItem = {
            android.R.attr.color,
            android.R.attr.offset,
    };
}
