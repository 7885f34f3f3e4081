package app.functions;

import app.functional.ObjectBiFunction;

/**
 * Combines the results of two zipped tasks. kind 10: both steps have succeeded, which the
 * connection pipeline reports as Boolean.TRUE (its final consumer reads a Boolean).
 */
public final class PairCombiner implements ObjectBiFunction {
    public final int kind;

    public PairCombiner(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object first, Object second) {
        return first != null && second != null;
    }
}
