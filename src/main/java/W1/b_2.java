package W1;

/**
 * Disposable under its obfuscated names: e() disposes, f() tells whether it is disposed. Each
 * implementation overrides one name of each pair; the other one forwards to it.
 */
public interface b_2 extends disposables.Disposable {
    default void e() {
        dispose();
    }

    default boolean f() {
        return isDisposed();
    }

    @Override
    default void dispose() {
        e();
    }

    @Override
    default boolean isDisposed() {
        return f();
    }
}
