package app.styles;

/**
 * Groups of attribute ids. Each array is in ascending order, and the position of an id is the
 * index its value has in results read with that array, so keep the order when adding ids.
 */
public abstract class Styleables {
    public static final int[] colorAttrs = {
        16843173,
        16843551,
        16844359,
        2130968628,
        2130969218,
    };
    public static final int[] sizeAttrs = {
            2130969110,
            2130969111,
            2130969112,
            2130969113,
            2130969114,
            2130969115,
            2130969116,
    };
    public static final int[] textAttrs = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969108,
            2130969117,
            2130969118,
            2130969119,
            2130969851,
    };
    public static final int[] layoutAttrs = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051,
    };
    public static final int[] iconAttrs = {
            16843173,
            16844052,
    };
}
