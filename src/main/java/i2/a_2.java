package i2;

import emitters.ConnectionEmitter;

/** The emitter handed to a create callback (V1.o_2): c(v) delivers the result, f() tells if disposed. */
public interface a_2 extends ConnectionEmitter {
    default void c(Object value) {
        onSuccess(value);
    }

    default boolean f() {
        return isDisposed();
    }
}
