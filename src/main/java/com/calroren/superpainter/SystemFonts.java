/*
 * Reads the system font list file whole and pulls every family name out of it with a regex rather
 * than an XML parser. loadFonts returns the names in file order with duplicates kept, and throws
 * when it finds none.
 */
package com.calroren.superpainter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The font families the system names in its fonts.xml. */
public final class SystemFonts {
    /** where the system keeps its font list; a host without /system points it at its own */
    public static File fontsXml = new File("/system/etc/fonts.xml");

    public static ArrayList<Token> loadFonts() throws Exception {
        byte[] data;
        try (InputStream in = new FileInputStream(fontsXml)) {
            data = in.readAllBytes();
        }
        ArrayList<Token> fonts = new ArrayList<>();
        // Only family tags with a name attribute after whitespace match: <family name="serif">
        // yields serif, and a family without a name is skipped.
        Matcher matcher = Pattern.compile("<family[^>]*\\sname=\"([^\"]+)\"").matcher(new String(data, "UTF-8"));
        while (matcher.find()) fonts.add(new Token(matcher.group(1)));
        if (fonts.isEmpty()) throw new Exception("no font families");
        return fonts;
    }
}
