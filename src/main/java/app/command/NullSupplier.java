/*
 * Supplies null on every call, which getDataBytes turns into EMPTY.
 */
package app.command;

import java.util.function.Supplier;

public final class NullSupplier implements Supplier {
    @Override
    public final Object get() {
        return null;
    }
}
