package util;

/** The app's small number helpers. */
public final class MathUtils {
    /** (end - start) * t + base: the value a fraction t of the way from start to end, when base is start */
    public static float interpolate(float end, float start, float t, float base) {
        return (end - start) * t + base;
    }
}
