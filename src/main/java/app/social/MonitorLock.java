/*
 * Gives each LockOwner instance its own private Object to synchronize on.
 */
package app.social;

import app.repository.LockOwner;

public final class MonitorLock implements LockOwner {
    public final Object lock;

    public MonitorLock() {
        super();
        this.lock = new Object();
    }
}
