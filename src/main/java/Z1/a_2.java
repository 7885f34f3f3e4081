package Z1;

import app.resource.ResourceReleaser;
import disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

/** The disposable-field helpers under their obfuscated names; they share ResourceReleaser's DISPOSED. */
public final class a_2 {
    public static final Disposable DISPOSED = ResourceReleaser.DISPOSED;

    private a_2() {
    }

    /** Disposes the field. */
    public static boolean a(AtomicReference field) {
        return ResourceReleaser.dispose(field);
    }

    public static boolean b(Disposable disposable) {
        return ResourceReleaser.isDisposed(disposable);
    }

    /** Sets the field once. */
    public static boolean d(AtomicReference field, Disposable disposable) {
        return ResourceReleaser.setOnce(field, disposable);
    }
}
