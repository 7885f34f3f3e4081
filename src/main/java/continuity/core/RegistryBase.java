/*
 * Holds a lock object and a callbacks object. The first constructor stores the given command
 * manager and service holder in them. The second ignores its arguments and creates a fresh Object
 * and an empty ArrayMap.
 */
package continuity.core;

import android.util.ArrayMap;
import app.core.ProfileInstallerHelper;

public abstract class RegistryBase {

    public final Object lock;
    public final Object callbacks;

    public RegistryBase(CommandManager commandManager, ServiceHolder serviceHolder) {
        this.lock = commandManager;
        this.callbacks = serviceHolder;
    }

    public RegistryBase(ProfileInstallerHelper profileInstallerHelper, ConcurrentMaps concurrentMaps) {
        this.lock = new Object();
        this.callbacks = new ArrayMap<>();
    }
}
