package app.typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.os.ParcelFileDescriptor;

import app.fonts.FontInfo;

import java.io.IOException;

/** Builds a typeface from a font provider's font files. */
public final class TypefaceBuilder {
    /** The typeface of the font closest to style (bold 1, italic 2), or null when its file cannot be read. */
    public static Typeface build(Context context, FontInfo[] fonts, int style) {
        int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
        boolean italic = (style & Typeface.ITALIC) != 0;
        FontInfo best = null;
        int bestScore = Integer.MAX_VALUE;
        for (FontInfo font : fonts) {
            int score = Math.abs(font.weight - weight) * 2 + (font.italic == italic ? 0 : 1);
            if (score < bestScore) {
                best = font;
                bestScore = score;
            }
        }
        if (best == null) {
            return null;
        }
        try (ParcelFileDescriptor file = context.getContentResolver().openFileDescriptor(best.uri, "r")) {
            if (file == null) {
                return null;
            }
            return new Typeface.Builder(file.getFileDescriptor()).setTtcIndex(best.ttcIndex)
                    .setWeight(best.weight).setItalic(best.italic).build();
        } catch (IOException e) {
            return null;
        }
    }
}
