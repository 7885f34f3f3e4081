package fontres;

import android.util.TypedValue;

/** A per-thread scratch value for reading font resources. */
public final class FontCache {
    public static final ThreadLocal<TypedValue> cache = new ThreadLocal<>();
}
