/*
 * Carries a ContinuityDiscoveryManager, a SessionListener and a DeviceEventConsumer for this
 * NetworkUtil subclass, and has no behaviour of its own.
 */
package app.social;

import app.media.SessionListener;
import app.netutil.NetworkUtil;
import continuity.discovery.DeviceEventConsumer;

public final class ContinuityRequest extends NetworkUtil {
    public final ContinuityDiscoveryManager repository;
    public final SessionListener scheduler;
    public final DeviceEventConsumer store;

    public ContinuityRequest(ContinuityDiscoveryManager service, SessionListener repository, DeviceEventConsumer store) {
        this.repository = service;
        // The second constructor argument, named repository, is stored in scheduler.
        this.scheduler = repository;
        this.store = store;
    }
}
