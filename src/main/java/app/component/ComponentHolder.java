package app.component;

import app.continuity.discovery.PhoneVisibilityRepository;
import app.device3.ThreadPools;
import app.nsd.NsdServerRepository;
import app.repository.AsyncSource;
import app.repository.NanoAppManager;
import app.repository.ResourceProvider;

/**
 * The service's object graph (ServiceContainer): lazily created, shared repositories. The
 * short names are the ones the identity side uses for the same objects.
 */
public interface ComponentHolder {
    NanoAppManager getNetworkPolicy();

    ThreadPools getPageStore();

    NsdServerRepository getStoreA();

    AsyncSource getTransport();

    ResourceProvider getLicenseChecker();

    PhoneVisibilityRepository getCallbackSender();

    /** The context-hub client that matches requests against the hub's contacts. */
    app.registry.Registry hubClient();

    app.contexthub.ContextHubManager contextHubManager();

    default NsdServerRepository clock() {
        return getStoreA();
    }

    default ThreadPools threadPools() {
        return getPageStore();
    }

    default PhoneVisibilityRepository visibilityRepository() {
        return getCallbackSender();
    }
}
