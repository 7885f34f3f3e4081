package c2;

import observers.ConsumerObserver;

/**
 * An observer from callbacks under its obfuscated name, with ConsumerObserver's kinds:
 * 0 (error consumer, action run on completion), 1 (value consumer, error consumer).
 */
public final class d extends ConsumerObserver implements W1.b_2 {
    public d(int kind, Object first, Object second) {
        super(kind, first, second);
    }
}
