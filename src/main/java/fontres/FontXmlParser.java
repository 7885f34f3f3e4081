/*
 * Turns a font-family XML resource into a FontFamilyNode. parse skips to the first start tag and
 * rejects any root but font-family, then walks the family's children, adding one Entry for each
 * font tag that names a nonzero font resource. attr reads each attribute from the Android
 * namespace first and the app namespace second, so a tag may use either prefix.
 */
package fontres;

import android.content.res.Resources;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/** Reads a font-family resource: each font tag names a font file, its weight, style and index. */
public final class FontXmlParser {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static final String APP = "http://schemas.android.com/apk/res-auto";

    /** The family, or null when the root tag is not font-family. */
    public static FontFamilyNode parse(XmlPullParser parser, Resources resources) throws XmlPullParserException, IOException {
        int type;
        do {
            type = parser.next();
        } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
        if (type != XmlPullParser.START_TAG || !"font-family".equals(parser.getName())) {
            return null;
        }
        FontFamilyNode family = new FontFamilyNode();
        // Depth of the font-family tag; the loop stops at the end tag at this depth, so nested
        // tags are read but anything after the family is not.
        int depth = parser.getDepth();
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            if (type == XmlPullParser.START_TAG && "font".equals(parser.getName())) {
                // A font tag whose font attribute is missing or unreadable gives 0 and is skipped.
                int font = attr(parser, "font", 0);
                if (font != 0) {
                    family.entries.add(new FontFamilyNode.Entry(font, attr(parser, "fontWeight", 400),
                            attr(parser, "fontStyle", 0) == 1, attr(parser, "ttcIndex", 0)));
                }
            }
        }
        return family;
    }

    private static int attr(XmlPullParser parser, String name, int missing) {
        String value = parser.getAttributeValue(ANDROID, name);
        if (value == null) {
            value = parser.getAttributeValue(APP, name);
        }
        if (value == null) {
            return missing;
        }
        try {
            // "@42" reads as resource id 42; other text goes through Integer.decode, so
            // "0x7f080000" reads as hex, while text such as "italic" throws and yields the
            // default, leaving that font upright.
            return value.startsWith("@") ? Integer.parseInt(value.substring(1)) : Integer.decode(value);
        } catch (NumberFormatException e) {
            return missing;
        }
    }
}
