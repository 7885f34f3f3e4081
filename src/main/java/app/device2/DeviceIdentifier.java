/*
 * Resolves a device record into a DeviceIdentity, with mode choosing the step. Modes 0 and 1
 * recover from receiver or sender identification errors by returning an already-completed Task.
 * Modes 2 to 4 turn a valid detail or a found contact into a my-device, family or contact
 * identity, and mode 5 does the same for the device's own detail. Any other mode passes a resolved
 * identity through. Successful steps in modes 2 to 4 set a bit in the record's resolutionMask, so
 * the bits build up on the shared record.
 */
package app.device2;

import app.task.Task;
import app.functional.Function2;
import app.mde.device.ContactInfo;
import app.mde.device.DeviceIdentity;
import app.util.AppLog;

public final class DeviceIdentifier implements
        Function2 {

    public final int mode;

    public final app.mde.device.DeviceRecord device;

    public DeviceIdentifier(app.mde.device.DeviceRecord device, int mode) {
        this.mode = mode;
        this.device = device;
    }

    @Override
    public final Object apply(Object o) {
        switch (this.mode) {
            case 0:
                final Throwable err = (Throwable) o;
                AppLog.errorWithCause("DeviceIdentityRepository", "identifyReceiver", err);
                // Receiver errors yield an unknown-device identity, while sender errors in mode 1
                // fall back to DeviceIdentity.fromRecord.
                return Task.just(new app.mde.device.DeviceIdentity(app.mde.device.DeviceType.UNKNOWN_DEVICE, this.device));
            case 1:
                final Throwable senderError = (Throwable) o;
                AppLog.errorWithCause("DeviceIdentityRepository", "identifySender", senderError);
                return Task.just(DeviceIdentity.fromRecord(this.device));
            case 2:
                final app.mde.device.DeviceDetail d = (app.mde.device.DeviceDetail) o;
                if (d.isValid()) {
                    // Bits 1, 2 and 4 mark my-device, family and contact matches; for example, a
                    // record matched as my device and as a contact ends with mask 5.
                    this.device.resolutionMask |= 1;
                    final app.mde.device.DeviceIdentity deviceIdentity = new app.mde.device.DeviceIdentity(app.mde.device.DeviceType.MY_DEVICE, this.device);
                    deviceIdentity.detail = d;
                    return deviceIdentity;
                }
                return DeviceIdentity.fromRecord(this.device);
            case 3:
                final app.mde.device.DeviceDetail familyDetail = (app.mde.device.DeviceDetail) o;
                if (familyDetail.isValid()) {
                    this.device.resolutionMask |= 2;
                    final app.mde.device.DeviceIdentity identity = new app.mde.device.DeviceIdentity(app.mde.device.DeviceType.FAMILY_DEVICE, this.device);
                    identity.detail = familyDetail;
                    return identity;
                }
                return DeviceIdentity.fromRecord(this.device);
            case 4:
                final app.mde.device.ContactInfo contact = (ContactInfo) o;
                if (contact.found) {
                    this.device.resolutionMask |= 4;
                    final String displayName = contact.displayName;
                    final app.mde.device.DeviceIdentity deviceIdentity2 = new app.mde.device.DeviceIdentity(app.mde.device.DeviceType.CONTACT_DEVICE, this.device);
                    deviceIdentity2.contactName = displayName;
                    deviceIdentity2.contactInfo = contact;
                    return deviceIdentity2;
                }
                return DeviceIdentity.fromRecord(this.device);
            case 5:
                final app.mde.device.DeviceDetail ownDetail = (app.mde.device.DeviceDetail) o;
                if (ownDetail.isValid()) {
                    final app.mde.device.DeviceIdentity deviceIdentity3 = new app.mde.device.DeviceIdentity(app.mde.device.DeviceType.MY_DEVICE, this.device);
                    deviceIdentity3.detail = ownDetail;
                    return deviceIdentity3;
                }
                // Unlike modes 2 to 4, an invalid own detail gives an unknown-device identity and
                // leaves resolutionMask untouched.
                return new app.mde.device.DeviceIdentity(app.mde.device.DeviceType.UNKNOWN_DEVICE, this.device);
            default:
                final app.mde.device.DeviceIdentity resolved = (app.mde.device.DeviceIdentity) o;
                // An unresolved identity is replaced by a new unknown-device identity for the same
                // record.
                if (!resolved.isResolved()) {
                    return new app.mde.device.DeviceIdentity(app.mde.device.DeviceType.UNKNOWN_DEVICE, this.device);
                }
                return resolved;
        }
    }
}
