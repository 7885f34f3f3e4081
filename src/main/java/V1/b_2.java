package V1;

import app.rx.core.Stream;

/**
 * A flowable under its obfuscated name: an observable (no backpressure here) that can be held as
 * a publisher. J is the default buffer size the operators are given.
 */
public abstract class b_2 extends Stream implements M3.a_2 {
    public static final int J = 128;

    /** Subscribes again after an error, at most times times and while the predicate accepts the error. */
    public final e2.l_2 b(long times, Object predicate) {
        return new e2.l_2(this, times, predicate);
    }
}
