package continuity.core;

import android.util.ArrayMap;

import app.core.ProfileInstallerHelper;

/** Tracks the callbacks a service registry handed out; release drops them all. */
public final class RegistryTracker extends RegistryBase {
    public RegistryTracker(ProfileInstallerHelper helper, ConcurrentMaps maps) {
        super(helper, maps);
    }

    public void release() {
        synchronized (this.lock) {
            ((ArrayMap) this.callbacks).clear();
        }
    }
}
