/*
 * Builds a Typeface from a single font object by calling the platform's
 * createFromFamiliesWithDefault through reflection. findCreateFromFamiliesMethod looks that method
 * up for a given family class. createTypefaceFromFonts wraps the font in a one-element family
 * array and invokes the method. Both rely on familyClass and createFromFamiliesMethod held by the
 * base class.
 */
package app.typeface.compat;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Creates typefaces by calling Typeface.createFromFamiliesWithDefault through reflection.
 */
public final class TypefaceApi28Impl extends TypefaceCompatApi21Base {
    @Override
    public final Method findCreateFromFamiliesMethod(Class familyClass) throws NoSuchMethodException {
        // getDeclaredMethod needs the exact array class of the family type, and building a
        // one-element array is how that Class object is obtained.
        Class<?> familyArrayClass = Array.newInstance(familyClass, 1).getClass();
        // The lookup matches parameter types exactly: the family array, a String and two ints. A
        // mismatch throws NoSuchMethodException to the caller.
        Method createFromFamiliesWithDefault = Typeface.class.getDeclaredMethod(
                "createFromFamiliesWithDefault", familyArrayClass, String.class, int.class,
                int.class);
        // Needed so invoke works even when the method is not public.
        createFromFamiliesWithDefault.setAccessible(true);
        return createFromFamiliesWithDefault;
    }

    @Override
    public final Typeface createTypefaceFromFonts(Object font) {
        try {
            // The array's component type is familyClass, so it matches the parameter type the
            // method was looked up with. Below, sans-serif is the fallback family name and the two
            // -1 values go to the weight and italic parameters.
            Object families = Array.newInstance(familyClass, 1);
            Array.set(families, 0, font);
            // The method is static, so the receiver is null; the single font is wrapped as the
            // only family.
            return (Typeface) createFromFamiliesMethod.invoke(null, families, "sans-serif", -1, -1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failures surface as an unchecked exception, never as a null result.
            throw new RuntimeException(e);
        }
    }
}
