package app.query;

import java.util.List;
import java.util.concurrent.Callable;

import app.device2.CloudMdeRepository;
import app.mde.device.DeviceDetail;
import app.mde.device.DeviceId;
import app.mde.device.DeviceType;
import app.social.CloudMdeSdkInterface;

/**
 * Looks a device up in the account's cloud device list by its Bluetooth address. kind 4 reads the
 * own (MY_DEVICE) list; the answer is DeviceDetail.EMPTY when the device is not there.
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
        List details = ((CloudMdeSdkInterface) this.repository.getInterface()).getDeviceDetails();
        if (details != null) {
            for (Object o : details) {
                DeviceDetail detail = (DeviceDetail) o;
                if (detail.macAddress.equalsIgnoreCase(this.id.text)) {
                    return detail;
                }
            }
        }
        return DeviceDetail.EMPTY;
    }
}
