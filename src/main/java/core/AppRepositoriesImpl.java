/*
 * Hands out the app's repositories, all taken from one ServiceContainer. The context, the
 * container and the device repository are read from the container on every call. The other
 * repositories are kept in public fields, and each is checked and set while holding the
 * container's own lock object. Concurrent first calls therefore get one instance, and they are
 * serialized with any other code that synchronizes on that lock.
 */
package core;

import android.content.Context;

import app.continuity.discovery.PhoneVisibilityRepository;
import app.device.DeviceRepository;
import app.device.SemDeviceProps;
import app.device2.CloudMdeRepository;
import app.netutil.ServiceContainer;
import app.sharing.AwareTaskDispatcher;

import broadcast.SystemEventRegistry;

import events.UsageReporter;

import repository.AppRepositories;

/**
 * Repositories over the process container. Each is made on first use, under lock (the
 * container's own lock), so dump sees null for one that was never used.
 */
public final class AppRepositoriesImpl implements AppRepositories {
    public final Object lock;
    public final ServiceContainer container;
    public UsageReporter usageReporter;
    public AwareTaskDispatcher packageMetaRepository;
    public PhoneVisibilityRepository phoneVisibilityRepository;
    public CloudMdeRepository cloudMdeRepository;
    public SystemEventRegistry eventRegistry;
    public FeatureFlags flags;

    public AppRepositoriesImpl(ServiceContainer container) {
        this.container = container;
        // Sharing container.lock rather than a private lock means these getters exclude, and are
        // excluded by, every other holder of that lock.
        this.lock = container.lock;
    }

    @Override
    public Context context() {
        return container.appContext;
    }

    @Override
    public ServiceContainer container() {
        return container;
    }

    @Override
    public DeviceRepository deviceRepository() {
        // The token store is cast on each call, so a store of another type fails here with
        // ClassCastException.
        return (DeviceRepository) container.getTokenStore();
    }

    public SystemEventRegistry systemEventRegistry() {
        synchronized (lock) {
            if (eventRegistry == null) {
                eventRegistry = new SystemEventRegistry(container.appContext);
            }
            return eventRegistry;
        }
    }

    /** Bits of the device's continuity support feature. */
    public FeatureFlags featureFlags() {
        synchronized (lock) {
            if (flags == null) {
                // The support bits are read once, so later changes to the device property are not
                // seen through the cached flags.
                flags = new FeatureFlags(SemDeviceProps.getContinuitySupport());
            }
            return flags;
        }
    }

    public PhoneVisibilityRepository phoneVisibilityRepository() {
        synchronized (lock) {
            if (phoneVisibilityRepository == null) {
                phoneVisibilityRepository = container.getCallbackSender();
            }
            return phoneVisibilityRepository;
        }
    }

    public CloudMdeRepository cloudMdeRepository() {
        synchronized (lock) {
            if (cloudMdeRepository == null) {
                // The result is discarded, but the call is kept ahead of the cacheFactory read so
                // that whatever it does to the container has happened first.
                container.getResolver();
                cloudMdeRepository = container.cacheFactory;
            }
            return cloudMdeRepository;
        }
    }

    public AwareTaskDispatcher packageMetaRepository() {
        synchronized (lock) {
            if (packageMetaRepository == null) {
                packageMetaRepository = container.getThreadPool();
            }
            return packageMetaRepository;
        }
    }
}
