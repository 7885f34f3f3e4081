package X;

import app.functional.Function2;

/**
 * Small helper functions under their obfuscated name. kind 0: the action that does nothing;
 * 1 and 2: the zip combiner of 4 and 5 results, which hands the Object[] of results to the wrapped
 * Function2; 3: the predicate that accepts everything.
 */
public final class j_2 implements Y1.a_2, Y1.f_2, Y1.g_2 {
    public final int kind;
    public final Object function;

    public j_2(int kind, Object function) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public void run() {
        // kind 0 is the empty action: completing needs no further work
    }

    @Override
    public Object apply(Object value) {
        Object[] results = (Object[]) value;
        int expected = kind + 3;
        if (results.length != expected) {
            throw new IllegalArgumentException("Array of size " + expected + " expected but got " + results.length);
        }
        return ((Function2) function).apply(results);
    }

    @Override
    public boolean test(Object value) {
        return true;
    }
}
