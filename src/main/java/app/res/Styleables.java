package app.res;

/** Attribute sets read from a view's style. */
public final class Styleables {
    /**
     * An image view: source, compat source, tint, tint mode. No compat attributes are packaged
     * here, so the compat source is read as the framework source.
     */
    public static final int[] IMAGE_VIEW = {android.R.attr.src, android.R.attr.src, android.R.attr.tint, android.R.attr.tintMode};
}
