package app.rx.disposal;

import app.resource.ResourceReleaser;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Disposes an observer that holds its subscription in itself (ConsumerObserver, Cancellable...).
 */
public class Disposals {
    public static boolean dispose(AtomicReference holder) {
        return ResourceReleaser.dispose(holder);
    }
}
