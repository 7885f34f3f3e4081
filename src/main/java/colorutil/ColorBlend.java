/*
 * Composites one ARGB color over another with the source-over rule, first finding the result
 * alpha, then weighting each channel by both alphas.
 */
package colorutil;

import android.graphics.Color;

/** Alpha compositing of ARGB colors (source-over). */
public final class ColorBlend {
    private ColorBlend() {
    }

    /** Draws foreground over background and returns the resulting color. */
    public static int composite(int foreground, int background) {
        int bgAlpha = Color.alpha(background);
        int fgAlpha = Color.alpha(foreground);
        // With background alpha 255 the result alpha is 255 whatever the foreground; with both
        // alphas 0 it is 0.
        int alpha = 255 - (((255 - bgAlpha) * (255 - fgAlpha)) / 255);
        int red = component(Color.red(foreground), fgAlpha, Color.red(background), bgAlpha, alpha);
        int green = component(Color.green(foreground), fgAlpha, Color.green(background), bgAlpha, alpha);
        int blue = component(Color.blue(foreground), fgAlpha, Color.blue(background), bgAlpha, alpha);
        return Color.argb(alpha, red, green, blue);
    }

    private static int component(int fg, int fgAlpha, int bg, int bgAlpha, int alpha) {
        // A fully transparent result would divide by zero, so its channels are 0.
        if (alpha == 0) {
            return 0;
        }
        // Example: red 255 at alpha 128 over opaque black gives alpha 255 and red
        // (255·255·128)/(255·255) = 128.
        return ((255 * fg * fgAlpha) + (bg * bgAlpha * (255 - fgAlpha))) / (alpha * 255);
    }
}
