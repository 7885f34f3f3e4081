package font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import androidx.appcompat.widget.h_2;
import androidx.appcompat.widget.w;

import fontres.FontFamilyNode;

import java.io.IOException;

/** Builds typefaces from font resources and keeps the recent ones by resource and style. */
public final class FontLoader {
    public static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);

    public static String createCacheKey(Resources resources, int resourceId, int style) {
        return resources.getResourcePackageName(resourceId) + '-' + resourceId + '-' + style;
    }

    /** The typeface of a single font file resource, cached; null when it cannot be read. */
    public static Typeface createFromResourcesFontFile(Resources resources, int resourceId, int style) {
        try {
            Font font = new Font.Builder(resources, resourceId).build();
            Typeface typeface = new Typeface.CustomFallbackBuilder(new FontFamily.Builder(font).build())
                    .setStyle(font.getStyle()).build();
            typefaceCache.put(createCacheKey(resources, resourceId, style), typeface);
            return typeface;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The typeface of the family's font nearest to style (bold 1, italic 2); callback gets it on
     * the main thread, or a() when no font of the family can be read.
     */
    public static Typeface createFromFontFamily(Context context, FontFamilyNode family, Resources resources, int resourceId, int style, w callback) {
        int weight = (style & Typeface.BOLD) != 0 ? 700 : 400;
        boolean italic = (style & Typeface.ITALIC) != 0;
        FontFamilyNode.Entry best = null;
        for (FontFamilyNode.Entry entry : family.entries) {
            if (best == null || score(entry, weight, italic) < score(best, weight, italic)) {
                best = entry;
            }
        }
        Typeface typeface = best == null ? null : createFromResourcesFontFile(resources, best.resourceId, style);
        if (typeface == null) {
            callback.a();
            return null;
        }
        typefaceCache.put(createCacheKey(resources, resourceId, style), typeface);
        new Handler(Looper.getMainLooper()).post(new h_2(8, callback, typeface));
        return typeface;
    }

    private static int score(FontFamilyNode.Entry entry, int weight, boolean italic) {
        return Math.abs(entry.weight - weight) * 2 + (entry.italic == italic ? 0 : 1);
    }
}
