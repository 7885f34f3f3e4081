/*
 * Wraps one reference in an AtomicReference and handles disposal according to kind. Kind 0, chosen
 * by the Object constructor, holds a Runnable; getAndSet(null) lets only one caller take it, so it
 * runs at most once. Kind 1, chosen by the other two constructors, passes itself to
 * ResourceReleaser for dispose and its stored value for isDisposed.
 */
package disposables;

import app.resource.ResourceReleaser;

import java.util.concurrent.atomic.AtomicReference;

public final class ReferenceDisposable extends AtomicReference implements Disposable {

  public final int kind;

  public ReferenceDisposable(ReferenceDisposable prev) {
    super();
    kind = 1;
    lazySet(prev);
  }


  public ReferenceDisposable(Object o) {
    super(o);
    kind = 0;
  }


  public ReferenceDisposable() {
    super();
    kind = 1;
  }


  @Override
  public void dispose() {
    switch (kind) {
      case 0:
        if (get() != null) {
          Runnable r = (Runnable) (getAndSet(null));
          if (r != null) {
            r.run();
          }
        }
        break;

      default:
        ResourceReleaser.dispose(this);
        break;
    }
  }


  @Override
  public boolean isDisposed() {
    switch (kind) {
      case 0:
        // True once the Runnable has been taken, so a null constructor argument counts as already
        // disposed.
        return get() == null;

      default:
        return ResourceReleaser.isDisposed((Disposable) get());
    }
  }


  @Override
  public String toString() {
    switch (kind) {
      case 0:
        return "RunnableDisposable(disposed=" + isDisposed() + ", " + get() + ")";

      default:
        return super.toString();
    }
  }
}
