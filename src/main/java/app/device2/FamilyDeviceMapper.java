/*
 * Builds a FAMILY_DEVICE identity for a fixed DeviceRecord from a DeviceDetail and a Buddy, or
 * defers to BroadcastManagerImpl.toDevice with the stored kind; the one-argument apply() always
 * defers.
 */
package app.device2;

import app.mde.device.DeviceIdentity;
import app.mde.device.DeviceDetail;
import app.mde.device.DeviceRecord;
import app.mde.device.Buddy;
import app.mde.device.DeviceType;

// Combines a device detail and a buddy into a family device identity
public final class FamilyDeviceMapper implements Y1.b_2, Y1.f_2 {
    public final DeviceRecord device;
    public final int kind;

    public FamilyDeviceMapper(DeviceRecord asset, int type) {
        this.device = asset;
        this.kind = type;
    }

    @Override
    public Object apply(Object phoneNumber, Object contactIdentity) {
        DeviceDetail deviceDetail = (DeviceDetail) phoneNumber;
        Buddy buddy = (Buddy) contactIdentity;
        boolean valid = deviceDetail.isValid();
        DeviceRecord targetAsset = device;

        // A valid detail always yields FAMILY_DEVICE with the detail attached; buddy name and
        // account are copied only when the buddy is not the Buddy.EMPTY instance, and getClass()
        // makes a null buddy throw. An invalid detail is dropped and only the buddy goes to
        // toDevice.
        if (valid) {
            buddy.getClass();
            if (Buddy.EMPTY != buddy) {
                String buddyName = buddy.name;
                String buddyAccount = buddy.contactId;
                DeviceIdentity identity = new DeviceIdentity(DeviceType.FAMILY_DEVICE, targetAsset);
                identity.detail = deviceDetail;
                identity.buddyName = buddyName;
                identity.buddyAccount = buddyAccount;
                return identity;
            }
            DeviceIdentity identity = new DeviceIdentity(DeviceType.FAMILY_DEVICE, targetAsset);
            identity.detail = deviceDetail;
            return identity;
        }
        return broadcast.BroadcastManagerImpl.toDevice(targetAsset, buddy, kind);
    }

    @Override
    public Object apply(Object buddy) {
        return broadcast.BroadcastManagerImpl.toDevice(device, (Buddy) buddy, kind);
    }
}
