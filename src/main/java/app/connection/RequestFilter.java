/*
 * Predicate with two modes picked by kind: kind 0 matches a ConnectionSession whose hash equals
 * value, and any other kind matches an Integer that shares at least one set bit with value; for
 * example, value 6 matches 2 but not 1.
 */
package app.connection;

import java.util.function.Predicate;

import app.mde.device.ConnectionSession;

public final class RequestFilter implements Predicate {

    public final int kind;
    public final int value;

    /**
     * The first argument becomes value and the second becomes kind.
     */
    public RequestFilter(int i4, int i10) {
        this.kind = i10;
        this.value = i4;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return ((ConnectionSession) obj).hash == this.value;
            default:
                return (this.value & ((Integer) obj).intValue()) != 0;
        }
    }
}
