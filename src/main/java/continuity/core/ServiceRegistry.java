/*
 * A registry built on RegistryBase's second constructor, which creates its own lock and an
 * ArrayMap of callbacks. It adds a second lock, a listener set, a map of pending entries, a
 * PropertyMap and a RegistryTracker.
 */
package continuity.core;

import app.core.ProfileInstallerHelper;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ServiceRegistry
        extends RegistryBase {

    public final RegistryTracker tracker;
    public final PropertyMap extras;
    public final Object lock2;
    public final CopyOnWriteArraySet listeners;
    public final ConcurrentHashMap pending;

    public ServiceRegistry(CommandManager commandManager, ConcurrentMaps maps) {
        // The command manager is not used; a ProfileInstallerHelper built with 16 is passed on
        // instead.
        this(new ProfileInstallerHelper(16), maps);
    }

    // the base class and the tracker share one helper instance
    private ServiceRegistry(ProfileInstallerHelper helper, ConcurrentMaps maps) {
        super(helper, maps);
        lock2 = new Object();
        listeners = new CopyOnWriteArraySet();
        pending = new ConcurrentHashMap(1);
        extras = new PropertyMap();
        // PropertyMap does not fill values itself, so it is assigned here before any putProperty
        // call.
        extras.values = new HashMap();
        tracker = new RegistryTracker(helper, maps);
    }
}
