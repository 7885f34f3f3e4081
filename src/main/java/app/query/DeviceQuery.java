package app.query;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

import app.cloud.model.CloudDeviceEntry;
import app.device2.CloudMdeRepository;
import app.mde.device.DeviceId;
import app.mde.device.DeviceType;

/**
 * Looks a device up in the account's cloud device list by its id (kind 4: the own, MY_DEVICE,
 * list) and answers its list entry; a device that is not listed fails the call.
 */
public final class DeviceQuery implements Callable {
    public final CloudMdeRepository repository;
    public final DeviceType type;
    public final Object source;
    public final DeviceId id;
    public final int kind;

    public DeviceQuery(CloudMdeRepository repository, DeviceType type, Object source, DeviceId id, int kind) {
        this.repository = repository;
        this.type = type;
        this.source = source;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public Object call() {
        List entries = this.repository.getInterface().getDeviceEntries();
        if (entries != null) {
            for (Object o : entries) {
                CloudDeviceEntry entry = (CloudDeviceEntry) o;
                if (this.id.text.equalsIgnoreCase(entry.deviceId)) {
                    return entry;
                }
            }
        }
        throw new NoSuchElementException(this.type + " device is not in the account's list");
    }
}
