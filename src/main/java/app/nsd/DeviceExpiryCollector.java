package app.nsd;

import app.continuity.discovery.DiscoveryEntry;
import app.discovery.NsdServiceEvent;

import java.util.function.Consumer;

/** Drops a known NSD device before discovery restarts: kind 0 it expired, 1 Wi-Fi is not connected. */
public final class DeviceExpiryCollector implements Consumer {
    public final NsdDiscoveryRepository repository;
    public final int kind;

    public DeviceExpiryCollector(NsdDiscoveryRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public void accept(Object device) {
        String id = device instanceof NsdServiceEvent ? ((NsdServiceEvent) device).deviceId : ((DiscoveryEntry) device).id;
        this.repository.removeDevice(id, this.kind == 0 ? "expired" : "wifi not connected");
    }
}
