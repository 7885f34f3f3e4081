/*
 * Collects Disposable resources so that they can be disposed together. Storage depends on kind:
 * kind 0 uses an m_2 instance whose backing array remove probes by hash, and every other kind uses
 * a LinkedList. Each mutator reads the volatile disposed flag without a lock and again inside
 * synchronized(this), so calls after disposal take no lock. Once dispose has run, add and addAll
 * dispose incoming items at once instead of storing them. Errors thrown while disposing are
 * gathered and rethrown only after every item has been tried.
 */
package disposables;

import app.bytes.ByteArrayUtils;
import app.errors.ExceptionHelper;
import app.reactive.CompositeException;

import com.google.crypto.tink.shaded.protobuf.m_2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class CompositeDisposable implements Disposable, DisposableContainer {
  /**
   * Fixed at construction; resources is cast to m_2 or LinkedList to match it.
   */
  public final int kind;
  public volatile boolean disposed;
  /**
   * Created on first add and set to null by dispose or clear; writes happen under the lock.
   */
  public Object resources;


  public CompositeDisposable(int kind) {
    this.kind = kind;
  }


  @Override
  public boolean add(Disposable disposable) {
    switch (kind) {
      case 0:
        // The null check runs before the disposed check, so a null argument throws even after
        // disposal.
        Objects.requireNonNull(disposable, "disposable is null");
        if (!disposed) {
          synchronized (this) {
            if (!disposed) {
              m_2 set = (m_2) resources;
              if (set == null) {
                set = new m_2(16);
                resources = set;
              }
              set.M(disposable);
              return true;
            }
          }
        }
        // Reached once disposed is seen, either before or inside the lock: the caller's resource
        // is disposed, and false reports that it was not stored.
        disposable.dispose();
        return false;

      default:
        if (!disposed) {
          synchronized (this) {
            if (!disposed) {
              List list = (LinkedList) resources;
              if (list == null) {
                list = new LinkedList();
                resources = list;
              }
              list.add(disposable);
              return true;
            }
          }
        }
        disposable.dispose();
        return false;
    }
  }


  /**
   * Stores into the m_2 set like kind 0 add. A null element throws NullPointerException after the
   * earlier elements are stored. After disposal, each element is disposed instead.
   */
  public void addAll(Disposable... disposables) {
    if (!disposed) {
      synchronized (this) {
        if (!disposed) {
          m_2 set = (m_2) resources;
          if (set == null) {
            set = new m_2(disposables.length + 1);
            resources = set;
          }

          for (Disposable disposable : disposables) {
            Objects.requireNonNull(disposable, "A Disposable in the disposables array is null");
            set.M(disposable);
          }

          return;
        }
      }
    }

    for (Disposable disposable : disposables) {
      disposable.dispose();
    }
  }


  @Override
  public boolean remove(Disposable disposable) {
    switch (kind) {
      case 0:
        if (!disposed) {
          synchronized (this) {
            if (!disposed) {
              m_2 set = (m_2) resources;
              if (set != null) {
                // open-addressing lookup: golden-ratio hash, then linear probing
                Object[] keys = (Object[]) set.e;
                int mask = set.b;
                int hash = disposable.hashCode() * -1640531527;
                int pos = (hash ^ hash >>> 16) & mask;
                Object current = keys[pos];
                // An empty home slot means the item is absent. Matching uses equals, so an equal
                // but distinct disposable is removed.
                if (current != null) {
                  while (!current.equals(disposable)) {
                    pos = pos + 1 & mask;
                    current = keys[pos];
                    if (current == null) {
                      // An empty slot before any match ends the search without disposing anything.
                      return false;
                    }
                  }
                  set.V(pos, keys, mask);
                  return true;
                }
              }
            }
          }
        }
        // Reached when already disposed, when no set exists yet, or when the home slot is empty.
        break;

      default:
        if (!disposed) {
          synchronized (this) {
            if (!disposed) {
              List list = (LinkedList) resources;
              if (list != null && list.remove(disposable)) {
                return true;
              }
            }
          }
        }
        break;
    }

    return false;
  }


  /**
   * Disposes the item only when this container removed it, so items held elsewhere, or any item
   * after disposal, are left alone.
   */
  @Override
  public boolean delete(Disposable disposable) {
    switch (kind) {
      case 0:
        if (remove(disposable)) {
          disposable.dispose();
          return true;
        }
        break;

      default:
        if (remove(disposable)) {
          disposable.dispose();
          return true;
        }
        break;
    }

    return false;
  }


  @Override
  public void dispose() {
    switch (kind) {
      case 0:
        if (!disposed) {
          m_2 set;
          synchronized (this) {
            if (disposed) {
              return;
            }

            // The flag and resources are swapped out under the lock, and the items are then
            // disposed outside it, so their dispose code runs without this container's lock.
            disposed = true;
            set = (m_2) resources;
            resources = null;
          }

          disposeAll(set);
        }
        break;

      default:
        if (!disposed) {
          List list;

          synchronized (this) {
            if (disposed) {
              return;
            }
            disposed = true;
            list = (LinkedList) resources;
            resources = null;
          }

          if (list != null) {
            List errors = null;

            // Every item is tried even if earlier ones throw. Errors that throwIfFatal lets pass
            // are gathered; a single one goes through ExceptionHelper.wrapOrThrow, and two or more
            // go into a CompositeException.
            for (Object o : list) {
              Disposable disposable = (Disposable) o;
              try {
                disposable.dispose();
              } catch (Throwable error) {
                ByteArrayUtils.throwIfFatal(error);
                if (errors == null) {
                  errors = new ArrayList();
                }
                errors.add(error);
              }
            }

            if (errors != null) {
              if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow((Throwable) errors.get(0));
              } else {
                throw new CompositeException(errors);
              }
            }
          }
        }
        break;
    }
  }


  @Override
  public boolean isDisposed() {
    switch (kind) {
      case 0:
        return disposed;

      default:
        return disposed;
    }
  }


  /**
   * Unlike dispose, clear leaves disposed false, so the container keeps accepting items after its
   * current ones are disposed.
   */
  public void clear() {
    if (!disposed) {
      m_2 set;
      synchronized (this) {
        if (disposed) {
          return;
        }

        set = (m_2) resources;
        resources = null;
      }
      disposeAll(set);
    }
  }


  /**
   * Walks the whole backing array and skips empty slots and any entry that is not a Disposable.
   * Errors are reported as in the list branch of dispose.
   */
  public static void disposeAll(m_2 set) {
    if (set != null) {
      List errors = null;

      Object[] array = (Object[]) set.e;
      for (Object o : array) {
        if (o instanceof Disposable) {
          try {
            ((Disposable) o).dispose();
          } catch (Throwable error) {
            ByteArrayUtils.throwIfFatal(error);
            if (errors == null) {
              errors = new ArrayList();
            }
            errors.add(error);
          }
        }
      }

      if (errors != null) {
        if (errors.size() == 1) {
          throw ExceptionHelper.wrapOrThrow((Throwable) errors.get(0));
        } else {
          throw new CompositeException(errors);
        }
      }
    }
  }
}
