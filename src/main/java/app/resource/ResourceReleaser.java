package app.resource;

import app.netutil.NetworkUtil;

import disposables.Disposable;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Helpers for a Disposable held in an AtomicReference: once the field holds DISPOSED it stays
 * disposed, and whatever is set afterwards is disposed at once.
 */
public final class ResourceReleaser {

    /** The value a disposed field holds. */
    public static final Disposable DISPOSED = new Disposable() {
        @Override
        public void dispose() {
        }

        @Override
        public boolean isDisposed() {
            return true;
        }

        @Override
        public String toString() {
            return "DISPOSED";
        }
    };

    private ResourceReleaser() {
    }

    public static boolean isDisposed(Disposable disposable) {
        return disposable == DISPOSED;
    }

    /** Marks the field disposed and disposes what it held; false if it was already disposed. */
    public static boolean dispose(AtomicReference field) {
        Object current = field.get();
        if (current != DISPOSED) {
            current = field.getAndSet(DISPOSED);
            if (current != DISPOSED) {
                if (current != null) {
                    ((Disposable) current).dispose();
                }
                return true;
            }
        }
        return false;
    }

    /** Same as dispose(field). */
    public static boolean release(AtomicReference field) {
        return dispose(field);
    }

    /** Sets the field only if it is empty; otherwise disposes the new one and reports the misuse. */
    public static boolean setOnce(AtomicReference field, Disposable disposable) {
        Objects.requireNonNull(disposable, "d is null");
        if (!field.compareAndSet(null, disposable)) {
            disposable.dispose();
            if (field.get() != DISPOSED) {
                NetworkUtil.reportUndeliverable(new IllegalStateException("Disposable already set!"));
            }
            return false;
        }
        return true;
    }

    /** Puts the new disposable in the field without disposing the old one. */
    public static boolean replace(AtomicReference field, Disposable disposable) {
        for (;;) {
            Object current = field.get();
            if (current == DISPOSED) {
                if (disposable != null) {
                    disposable.dispose();
                }
                return false;
            }
            if (field.compareAndSet(current, disposable)) {
                return true;
            }
        }
    }

    /** Same as replace(field, disposable). */
    public static boolean release(AtomicReference field, Disposable disposable) {
        return replace(field, disposable);
    }

    /** Puts the new disposable in the field and disposes the old one. */
    public static boolean set(AtomicReference field, Disposable disposable) {
        for (;;) {
            Object current = field.get();
            if (current == DISPOSED) {
                if (disposable != null) {
                    disposable.dispose();
                }
                return false;
            }
            if (field.compareAndSet(current, disposable)) {
                if (current != null) {
                    ((Disposable) current).dispose();
                }
                return true;
            }
        }
    }

    /** True if next may be stored: it is non-null and nothing was stored before. */
    public static boolean validate(Disposable current, Disposable next) {
        if (next == null) {
            NetworkUtil.reportUndeliverable(new NullPointerException("next is null"));
            return false;
        }
        if (current != null) {
            next.dispose();
            NetworkUtil.reportUndeliverable(new IllegalStateException("Disposable already set!"));
            return false;
        }
        return true;
    }
}
