/*
 * Performs one step of turning a DeviceRecord into a DeviceIdentity, picked by kind when apply()
 * is called. Kinds 1 and 2 receive a DeviceIdentity and pass a resolved one straight through. For
 * an unresolved one, kind 1 asks the BroadcastManagerImpl to resolve the contact, while any kind
 * other than 0 or 1 also looks up a buddy and routes that result through a new kind 0 mapper. Kind
 * 0 receives a Buddy and builds a BUDDY_DEVICE identity from it, or for Buddy.EMPTY falls back to
 * a contact lookup keyed by the record's keyC.
 */
package app.device2;

import app.mde.device.DeviceIdentity;
import app.mde.device.ContactInfo;
import app.mde.device.DeviceRecord;
import app.mde.device.Buddy;
import app.mde.device.DeviceType;

// kind selects which resolution step this function performs
public final class DeviceRecordMapper implements Y1.f_2 {
    public final DeviceRecord device;
    public final broadcast.BroadcastManagerImpl repository;
    public final int kind;

    public DeviceRecordMapper(broadcast.BroadcastManagerImpl phoneVisibilityRepository, DeviceRecord asset, int type) {
        this.kind = type;
        this.repository = phoneVisibilityRepository;
        this.device = asset;
    }

    @Override
    public final Object apply(Object object) {
        switch (kind) {
            case 0: {
                Buddy populatedContact = (Buddy) object;
                // getClass() throws NullPointerException here, so a null buddy fails fast instead
                // of being treated as empty.
                populatedContact.getClass();
                Buddy emptyBuddy = Buddy.EMPTY;
                DeviceRecord targetAsset = device;
                V1.l_2 result;
                // Buddy.EMPTY is compared by reference, so only that exact instance takes the
                // fallback path; a match sets the lowest bit of flags on the shared DeviceRecord,
                // a change seen by every holder of this record.
                if (emptyBuddy != populatedContact) {
                    targetAsset.flags |= 1;
                    String buddyName = populatedContact.name;
                    String buddyAccount = populatedContact.contactId;
                    String buddyId = populatedContact.buddyId;
                    DeviceIdentity identity = new DeviceIdentity(DeviceType.BUDDY_DEVICE, targetAsset);
                    identity.buddyName = buddyName;
                    identity.buddyAccount = buddyAccount;
                    identity.buddyId = buddyId;
                    result = V1.l_2.d(identity);
                } else {
                    byte[] keyC = targetAsset.keyC;
                    ContactInfo noContact = ContactInfo.NONE;
                    V1.l_2 contactSource;
                    // Both branches produce a ContactInfo source that
                    // DeviceIdentifier(targetAsset, 4) then maps; without keyC no hash lookup is
                    // attempted and ContactInfo.NONE is used directly.
                    if (keyC != null) {
                        V1.l_2 hashSource = ((app.social.ContactHashRepository) (sources.IdentityKeySource) repository.source).resolveHash(keyC);
                        contactSource = new i2.d(hashSource, new RepositoryFunctions(9), 1).f(noContact);
                    } else {
                        contactSource = V1.l_2.d(noContact);
                    }
                    result = new i2.h_2(contactSource, new DeviceIdentifier(targetAsset, 4), 1);
                }
                return result;
            }

            case 1: {
                DeviceIdentity deviceIdentity = (DeviceIdentity) object;
                broadcast.BroadcastManagerImpl deviceRepository = repository;
                deviceRepository.getClass();
                // Contact resolution uses this mapper's own device, not the record carried by the
                // incoming identity.
                return deviceIdentity.isResolved()
                        ? V1.l_2.d(deviceIdentity)
                        : deviceRepository.resolveContact(device);
            }

            default: {
                DeviceIdentity deviceIdentity = (DeviceIdentity) object;
                V1.l_2 result;
                if (deviceIdentity.isResolved()) {
                    result = V1.l_2.d(deviceIdentity);
                } else {
                    broadcast.BroadcastManagerImpl deviceRepository = repository;
                    DeviceRecord targetAsset = device;
                    V1.l_2 contactIdentity = deviceRepository.resolveContact(targetAsset);
                    V1.l_2 buddySource = deviceRepository.findBuddy(targetAsset);
                    DeviceRecordMapper buddyMapper = new DeviceRecordMapper(deviceRepository, targetAsset, 0);
                    // The contact result and the buddy path (findBuddy for the same record, mapped
                    // by a kind 0 mapper) are passed together to V1.l_2.o with
                    // RepositoryFunctions(7).
                    result = V1.l_2.o(contactIdentity, new i2.h_2(buddySource, buddyMapper, 0), new RepositoryFunctions(7));
                }
                return result;
            }
        }
    }
}
