package app.connection;

import app.events.ContinuityDeviceEvent;
import app.functional.ObjectConsumer;
import app.listener.ConnectionListener;
import app.mde.device.DeviceDetail;
import app.util.AppLog;
import continuity.discovery.ContinuityDiscoveryRepository;

/**
 * Handles the account lookup of a continuity device (kind 3): a device of the own list is kept
 * and reported found with its model and name; any other device is reported removed.
 */
public final class DeviceResultHandler implements ObjectConsumer {
    public final ContinuityDiscoveryRepository repository;
    public final ContinuityDeviceEvent event;
    public final String cause;
    public final int kind;

    public DeviceResultHandler(ContinuityDiscoveryRepository repository, ContinuityDeviceEvent event, String cause, int kind) {
        this.repository = repository;
        this.event = event;
        this.cause = cause;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        DeviceDetail detail = (DeviceDetail) value;
        if (detail == DeviceDetail.EMPTY) {
            this.repository.removeDevice(this.event, this.cause);
            return;
        }
        this.event.model = detail.model;
        this.event.label = detail.uuid;
        if (this.repository.devicesById.put(this.event.deviceId, this.event) == null) {
            AppLog.debug("ContinuityDiscoveryRepository", "addDevice", "cause[" + this.cause + "] " + this.event);
            this.repository.deviceListener.accept(ConnectionListener.found(this.event));
        }
    }
}
