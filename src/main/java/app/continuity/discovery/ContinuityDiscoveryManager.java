/*
 * Holds the continuity discovery state that ConnectionEventHandler instances work on. This is an
 * enabled flag, a sending flag, found Aware events keyed by id, a sink for found notices, and
 * handles to the publisher, scanner, visibility gate and settings, taken from the component
 * container at construction. updateEnabled switches the flag; when turning it off, it hands every
 * stored event to an ActionConsumer before clearing the map. close disposes the running
 * subscriptions and resets the paused flag and the event map.
 */
package app.continuity.discovery;

import app.connection.ActionDispatcher;

import app.nsd.NsdServerRepository;

import java.util.HashMap;
import java.util.function.Consumer;

import app.scan.DiscoveryScanner;

import app.device.DeviceInfoSource;

import app.advertising.PayloadSource;

import app.aware.AwareEnvironment;
import app.aware.ClientHandle;
import app.aware.module.AwareModule;

import app.component.ComponentHolder;

import app.netutil.ServiceContainer;

import app.device3.ThreadPools;
import app.state.BooleanStateHolder;

import app.lifecycle.ManagedResource;

import disposables.CompositeDisposable;

import app.util.ActionConsumer;

import app.visibility.VisibilityController;

public final class ContinuityDiscoveryManager implements ManagedResource {
    /** Subscriptions of the running discovery; null while stopped. */
    public CompositeDisposable binder;
    /**
     * ConnectionEventHandler.test reads this to gate BLE devices; updateEnabled writes it.
     */
    public boolean enabled;
    public boolean paused;
    /**
     * Set when a discovery payload publish starts, which blocks further publishes while it is
     * true; close does not reset it.
     */
    public boolean sending;
    /**
     * Maps event id to AwareDeviceEvent and is filled by the kind 0 handler. It is emptied when
     * discovery is disabled or closed.
     */
    public final HashMap eventsById = new HashMap<>(16);
    /**
     * Not final, so another consumer can replace the default before events arrive; found notices
     * go here.
     */
    public Consumer sink = new ActionDispatcher(3);
    public final PayloadSource transport;
    public final VisibilityController requestGate;
    public final ClientHandle serviceRegistry;
    /** The nearby-device store (ConnectionOptions kind 3); its updates subject gets every stored device. */
    public final Object eventBus;
    public final ThreadPools scheduler;
    public final DeviceInfoSource deviceInfoSource;
    public final DiscoveryScanner scanner;
    public final NsdServerRepository settings;
    public final AwareEnvironment environment;

    public ContinuityDiscoveryManager(ComponentHolder componentHolder, PayloadSource payloadSource, VisibilityController visibilityController) {
        this.transport = payloadSource;
        this.requestGate = visibilityController;
        ServiceContainer serviceContainer = (ServiceContainer) componentHolder;
        // ConnectionEventHandler casts this handle to both AwareSessionBase and AwarePublisher, so
        // the module must return an object that is both.
        this.serviceRegistry = ((AwareModule) serviceContainer.getAwareModule()).getClientHandle();
        this.eventBus = serviceContainer.getTimerProvider();
        this.deviceInfoSource = serviceContainer.getDeviceInfoSource();
        this.scanner = serviceContainer.getScanner();
        this.settings = serviceContainer.getSystemServices();
        this.environment = serviceContainer.getAwareEnvironment();
        this.scheduler = serviceContainer.getPageStore();
    }

    /**
     * Unboxes bool, so null throws NullPointerException. When false, each stored event is passed
     * to ActionConsumer kind 4 before the map is cleared. When true, stored events are left alone.
     */
    public static void updateEnabled(ContinuityDiscoveryManager continuityDiscoveryManager, Boolean bool) {
        HashMap map = continuityDiscoveryManager.eventsById;
        continuityDiscoveryManager.enabled = bool;
        if (!bool) {
            map.values().forEach(new ActionConsumer(4, continuityDiscoveryManager));
            map.clear();
        }
    }

    @Override
    public final void close() {
        CompositeDisposable group = this.binder;
        if (group != null) {
            // binder is cleared before dispose, so a nested or repeated close finds null and does
            // not dispose the group twice.
            this.binder = null;
            group.dispose();
        }
        // enabled and sending keep their values across close.
        this.paused = false;
        this.eventsById.clear();
    }
}
