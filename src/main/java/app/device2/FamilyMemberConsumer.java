/*
 * Stores a family member-id list under its identity key, one pair per accept call. It calls
 * keyCache.putMembers with DeviceType.FAMILY_DEVICE, passing the string and list unchanged.
 */
package app.device2;

import java.util.List;
import java.util.function.BiConsumer;

import app.mde.device.DeviceType;

public final class FamilyMemberConsumer implements BiConsumer {
    public final CloudMdeRepository owner;

    public FamilyMemberConsumer(CloudMdeRepository cloudMdeRepository) {
        this.owner = cloudMdeRepository;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        String stringValue = (String) obj;
        List list = (List) obj2;
        this.owner.keyCache.putMembers(DeviceType.FAMILY_DEVICE, stringValue, list);
    }
}
