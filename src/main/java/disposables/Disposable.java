package disposables;

/**
 * Containers here call dispose on entries they reject, delete or release.
 */
public interface Disposable {

  /**
   * Frees up the held resources immediately.
   */
  void dispose();


  /**
   * Check if the container or disposable resource was disposed or closed.
   *
   * @return True if the container or disposable resource was disposed/closed, otherwise false.
   */
  boolean isDisposed();
}
