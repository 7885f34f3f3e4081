package S2;

import app.reactive.ObservableSource;

import java.util.Objects;

/** Views of a subject as a plain observable. */
public final class c_2 {
    private c_2() {
    }

    /** The source as an observable that hides what it is; callers pass the source twice, the second is unused. */
    public static h2.g_2 e(Object source, Object same) {
        Objects.requireNonNull(source, "source is null");
        return new h2.g_2((ObservableSource) source, 1);
    }
}
