/*
 * Declares the add, remove and delete operations that CompositeDisposable implements.
 */
package disposables;

public interface DisposableContainer {

  boolean add(Disposable disposable);

  boolean remove(Disposable disposable);

  boolean delete(Disposable disposable);
}
