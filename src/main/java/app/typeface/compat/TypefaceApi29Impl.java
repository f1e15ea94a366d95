/*
 * Builds Typeface objects from font resources, font Uris or a single resource file, using the
 * platform Font and FontFamily builders. It picks the style to expose by scoring each font in the
 * family against the requested bold and italic bits. A font that fails with IOException is
 * skipped; an empty family or any other exception gives null. findBestFontInfo and
 * createFromInputStream always throw.
 */
package app.typeface.compat;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.ParcelFileDescriptor;

import compat.TypefaceCompatBase;
import fonts.FontFamilyFiles;
import fonts.FontFile;
import provider.FontInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Typeface backend for API 29 and later, built on the android.graphics.fonts API.
 */
public final class TypefaceApi29Impl extends TypefaceCompatBase {
    @Override
    public final Typeface createFromFontInfo(
            Context context,
            FontFamilyFiles families,
            Resources resources,
            int style) {
        Typeface finalTypeface = null;
        try {
            FontFamily.Builder builder = null;
            // The order of families.files matters: the first font that loads becomes the family's
            // base, and ties in findBestFont go to the earliest font.
            for (FontFile font : families.files) {
                try {
                    // Weight, slant, TTC index and variation settings come from the font entry and
                    // are not read from the file.
                    Font platformFont = new Font.Builder(resources, font.resourceId)
                            .setWeight(font.weight)
                            .setSlant(font.italic ? FontStyle.FONT_SLANT_ITALIC
                                    : FontStyle.FONT_SLANT_UPRIGHT)
                            .setTtcIndex(font.ttcIndex)
                            .setFontVariationSettings(font.variationSettings)
                            .build();
                    // FontFamily.Builder needs a first font in its constructor, so the builder is
                    // created from the first font that loads.
                    if (builder == null) {
                        builder = new FontFamily.Builder(platformFont);
                    } else {
                        builder.addFont(platformFont);
                    }
                } catch (IOException e) {
                    // ignore this font
                }
            }
            if (builder == null) {
                // No font is added.
                return null;
            }

            FontFamily family = builder.build();
            Font bestFont = findBestFont(family, style);

            Typeface.CustomFallbackBuilder typefaceBuilder = new Typeface.CustomFallbackBuilder(
                    family);
            // setStyle takes the nearest font's weight and slant, so Typeface style queries match
            // a real member of the family.
            typefaceBuilder.setStyle(bestFont.getStyle());
            finalTypeface = typefaceBuilder.build();
        } catch (Exception e) {
            finalTypeface = null;
        }
        return finalTypeface;
    }

    @Override
    public final Typeface createFromFontUris(Context context, FontInfo[] fonts, int style) {
        Typeface finalTypeface = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            FontFamily.Builder builder = null;
            for (FontInfo font : fonts) {
                // The descriptor is opened read-only with no cancellation signal and closed after
                // each font is built; a null descriptor skips that entry.
                try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(font.uri, "r", null)) {
                    if (pfd == null) {
                        continue;
                    }
                    // Unlike the resource path, no variation settings are applied to fonts loaded
                    // from Uris.
                    Font platformFont = new Font.Builder(pfd)
                            .setWeight(font.weight)
                            .setSlant(font.italic ? FontStyle.FONT_SLANT_ITALIC
                                    : FontStyle.FONT_SLANT_UPRIGHT)
                            .setTtcIndex(font.ttcIndex)
                            .build();
                    if (builder == null) {
                        builder = new FontFamily.Builder(platformFont);
                    } else {
                        builder.addFont(platformFont);
                    }
                } catch (IOException e) {
                    // ignore this font
                }
            }
            if (builder == null) {
                // No font is added.
                return null;
            }

            FontFamily family = builder.build();
            Font bestFont = findBestFont(family, style);

            Typeface.CustomFallbackBuilder typefaceBuilder = new Typeface.CustomFallbackBuilder(
                    family);
            typefaceBuilder.setStyle(bestFont.getStyle());
            finalTypeface = typefaceBuilder.build();
        } catch (Exception e) {
            finalTypeface = null;
        }
        return finalTypeface;
    }

    @Override
    public final FontInfo findBestFontInfo(
            int style,
            FontInfo[] fonts) {
        // On this API, style matching goes through findBestFont, so this entry point throws
        // unconditionally.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    public final Typeface createFromResourceFile(
            Context context,
            Resources resources,
            int id,
            String path,
            int style) {
        Typeface finalTypeface = null;
        try {

            // No weight or slant is set here, so the font's style is whatever the builder derives
            // from the resource.
            Font platformFont = new Font.Builder(resources, id).build();

            FontFamily family = new FontFamily.Builder(platformFont).build();
            Typeface.CustomFallbackBuilder builder = new Typeface.CustomFallbackBuilder(family);
            builder.setStyle(platformFont.getStyle());
            finalTypeface = builder.build();

        } catch (Exception e) {
            finalTypeface = null;
        }
        return finalTypeface;
    }

    @Override
    public final Typeface createFromInputStream(Context context, InputStream is) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    /**
     * Chooses the best font for android.graphics.Typeface.CustomFallbackBuilder.setStyle API, i.e.
     * for Typeface style matching.
     */
    public static Font findBestFont(FontFamily family, int style) {
        // Maps the legacy style bits to a target: BOLD gives weight 700 and otherwise 400; ITALIC
        // gives italic slant and otherwise upright.
        FontStyle targetStyle = new FontStyle(
                (style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD
                        : FontStyle.FONT_WEIGHT_NORMAL,
                (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC
                        : FontStyle.FONT_SLANT_UPRIGHT);
        // Starts from the first font and replaces it only on a strictly lower score, so equal
        // scores keep the earlier font.
        Font bestFont = family.getFont(0);
        int bestScore = styleDistance(targetStyle, bestFont.getStyle());
        for (int i = 1; i < family.getSize(); ++i) {
            Font candidate = family.getFont(i);
            int score = styleDistance(targetStyle, candidate.getStyle());
            if (score < bestScore) {
                bestFont = candidate;
                bestScore = score;
            }
        }
        return bestFont;
    }

    /**
     * Returns the style distance from given FontStyle
     */
    public static int styleDistance(FontStyle a, FontStyle b) {
        int score = 0;
        if (a.getSlant() != b.getSlant()) {
            score += 2;  // penalty for a slant mismatch
        }
        // Example: a target of 700 italic against a font of 400 upright scores 2 + 300/100 = 5.
        // Integer division drops partial steps, so a weight difference of 150 adds only 1.
        score += Math.abs(a.getWeight() - b.getWeight()) / 100;  // 1 point for each 100 difference
        return score;
    }

    /**
     * The version is passed unchanged to TypefaceCompatBase.
     */
    public TypefaceApi29Impl(int version) {
        super(version);
    }
}
