package app.hub;

import app.continuity.discovery.PhoneVisibilityRepository;
import app.device2.LocalDeviceRepository;
import app.mde.device.ContactMatch;
import app.mde.device.ContactQuery;
import app.mde.device.DeviceIdentity;
import app.mde.device.IdentitySet;
import app.mde.device.LocalDevice;
import app.mde.device.VisibilityLevel;
import app.registry.Registry;
import app.state.SignalSubject;
import app.task.Task;
import observers.ConsumerObserver;

/**
 * The identity hub: the response set of the identified nearby devices (kept by the device
 * repository) and the matching of requests against this device and those devices.
 */
public final class HubClient implements Registry {
    public final LocalDeviceRepository devices;
    public final LocalDeviceRepository config;
    public volatile IdentitySet responses;
    public final SignalSubject responseSubject = new SignalSubject();
    /** The visibility level, read where the responder's accept policy reads it. */
    public final PhoneVisibilityRepository visibility;

    public HubClient(LocalDeviceRepository devices, LocalDeviceRepository config, PhoneVisibilityRepository visibility) {
        this.devices = devices;
        this.config = config;
        this.visibility = visibility;
        this.responses = devices.lastResponses instanceof IdentitySet ? (IdentitySet) devices.lastResponses : IdentitySet.EMPTY;
        devices.identityFlow.subscribe(new ConsumerObserver((app.functional.ObjectConsumer) set -> {
            this.responses = (IdentitySet) set;
            this.responseSubject.emit(set);
        }, (app.functional.ObjectConsumer) error -> app.util.AppLog.error("HubClient", "responses", String.valueOf(error))));
    }

    /** Drops the identified devices; the response set empties with them. */
    public final void clear() {
        this.devices.clearAll();
        this.responses = IdentitySet.EMPTY;
    }

    /**
     * SELF when the requester carries this device's account hash, KNOWN when it is an identified
     * device, ANYONE for any other requester while this device is visible to everyone.
     */
    public final Task query(ContactQuery query) {
        LocalDevice local = (LocalDevice) this.config.cacheLock;
        ContactMatch.Owner owner = ContactMatch.Owner.NOBODY;
        if (local != null && local.matchesHash(query.accountHash)) {
            owner = ContactMatch.Owner.SELF;
        } else {
            DeviceIdentity device = this.devices.findDevice(query.address);
            if (device != null && device.isIdentified()) {
                owner = ContactMatch.Owner.KNOWN;
            } else if (this.visibility.getVisibilityType() == VisibilityLevel.EVERYONE) {
                owner = ContactMatch.Owner.ANYONE;
            }
        }
        return Task.just(new ContactMatch(query, owner, owner == ContactMatch.Owner.SELF || query.offScreen));
    }
}
