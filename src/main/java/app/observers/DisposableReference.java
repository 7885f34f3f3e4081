package app.observers;

import app.resource.ResourceReleaser;

import disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

/** Holds the one upstream disposable of an observer; disposing it disposes that upstream. */
public class DisposableReference extends AtomicReference implements Disposable {

    @Override
    public void dispose() {
        ResourceReleaser.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return ResourceReleaser.isDisposed((Disposable) get());
    }
}
