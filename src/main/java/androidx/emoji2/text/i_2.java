package androidx.emoji2.text;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Emoji support of the process: j is the instance once initialized. c is the load state (0
 * loading, 1 loaded, 2 failed, 3 not started), b the callbacks waiting for the load, both guarded
 * by lock a; e is the loaded state.
 */
public final class i_2 {
    public static volatile i_2 j;
    public final ReentrantReadWriteLock a = new ReentrantReadWriteLock();
    public final Set<Object> b = new HashSet<>();
    public int c = 3;
    public final d e;

    public i_2(d e) {
        this.e = e;
    }

    /** The instance; throws while emoji support is not initialized. */
    public static i_2 a() {
        i_2 instance = j;
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized.");
        }
        return instance;
    }

    /** The load state. */
    public int b() {
        a.readLock().lock();
        try {
            return c;
        } finally {
            a.readLock().unlock();
        }
    }
}
