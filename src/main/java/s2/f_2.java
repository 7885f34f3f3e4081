package s2;

import schedulers.Threads;

/** The shared schedulers under their obfuscated names: b computation, c io. */
public final class f_2 {
    public static final V1.k_2 b = new V1.k_2(Threads.computation);
    public static final V1.k_2 c = new V1.k_2(Threads.io);

    private f_2() {
    }
}
