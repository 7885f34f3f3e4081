/*
 * Applies identity and connection updates to the LocalDevice object that LocalDeviceRepository
 * keeps in cacheLock, and builds the streams those updates come from. One class fills several
 * callback roles, and the kind given at construction picks the branch in accept and apply, while b
 * and test ignore it. Each accept branch edits the cached object in place, logs, and pushes to
 * identityFlow only when a value actually changed. apply case 0 chooses, by the SyncEvent's
 * ordinal, which stream yields the device id pair, and case 2 builds such a pair from raw bytes.
 */
package app.device3;

import V1.o_2;

import android.content.Context;

import app.device2.LocalDeviceRepository;
import app.device2.RepositoryFunctions;
import app.device4.WifiP2pApi;
import app.device2.CloudMdeRepository;
import app.mde.device.LocalDevice;
import app.mde.device.ObjectPair;
import app.mde.device.SyncEvent;
import app.util.AppLog;
import app.util.StringUtil;
import app.state.ConnectionState;
import h2.D_2;
import wifi.p2p.ResultConsumer;

import java.util.Arrays;

public final class DeviceStateHandler implements Y1.f_2, Y1.d, o_2, Y1.g_2 {
    /**
     * Selects the branch: accept handles 1, 3, 4, 7 and 10 and sends every other value to its
     * default branch, and apply handles 0, 2, 6 and 9 and treats every other value as a device id
     * string.
     */
    public final int kind;
    public final LocalDeviceRepository repository;

    public DeviceStateHandler(LocalDeviceRepository localDeviceRepository, int i) {
        this.kind = i;
        this.repository = localDeviceRepository;
    }

    @Override
    public void accept(Object obj_) {
        switch (this.kind) {
            case 1:
                this.repository.retryInBackground((Throwable) obj_);
                return;
            case 3:
                {
                    String deviceIdText = (String) obj_;
                    LocalDeviceRepository localDeviceRepository = this.repository;
                    ObjectPair pair = localDeviceRepository.setDeviceId(deviceIdText);
                    LocalDevice localDevice = (LocalDevice) localDeviceRepository.cacheLock;
                    // setDeviceId turns the text into the two id parts, and the cached parts are
                    // compared by content with Arrays.equals, so an equal array that is a
                    // different object counts as unchanged and nothing is logged or published.
                    if (!Arrays.equals(localDevice.idFirst, (byte[]) pair.first) || !Arrays.equals(localDevice.idSecond, (byte[]) pair.second)) {
                        localDevice.setDeviceId(pair);
                        AppLog.info("LocalDeviceRepository", "updateDeviceId", localDevice.toString());
                        localDeviceRepository.identityFlow.d(localDevice.clone());
                    }
                    return;
                }
            case 4:
                {
                    ObjectPair pair = (ObjectPair) obj_;
                    LocalDeviceRepository localDeviceRepository = this.repository;
                    LocalDevice localDevice = (LocalDevice) localDeviceRepository.cacheLock;
                    Object first = pair.first;
                    Object second = pair.second;
                    boolean sameFirst = localDevice.matchesAccountFirst((byte[]) first);
                    // changed starts at 1, so storing the second part always publishes. Example: a
                    // new first part with an equal, valid second part gives changed = 1; both
                    // equal with the second valid gives 0 and nothing is published; equal second
                    // bytes with accountSecondValid false are stored again and still publish.
                    int changed = 1;
                    int firstChanged;
                    // A differing first part is stored and its validity flag recomputed with
                    // isValid(..., 5), while the second part is checked with 2 below.
                    if (!sameFirst) {
                        localDevice.accountFirstValid = StringUtil.isValid(localDevice.accountFirst = (byte[]) pair.first, 5);
                        firstChanged = 1;
                    } else {
                        firstChanged = 0;
                    }
                    byte[] bArr = (byte[]) second;
                    // an unchanged, already valid second part leaves only the first part's change
                    if (localDevice.accountSecondValid && Arrays.equals(localDevice.accountSecond, bArr)) {
                        changed = firstChanged;
                    } else {
                        localDevice.accountSecond = bArr;
                        localDevice.accountSecondValid = StringUtil.isValid(bArr, 2);
                    }
                    if (changed != 0) {
                        AppLog.info("LocalDeviceRepository", "updateAccount", localDevice.toString());
                        localDeviceRepository.identityFlow.d(localDevice.clone());
                    }
                    return;
                }
            case 7:
                {
                    boolean activated = (Boolean) obj_;
                    LocalDeviceRepository localDeviceRepository = this.repository;
                    LocalDevice localDevice = (LocalDevice) localDeviceRepository.cacheLock;
                    // Publishes only on a real flip, so sending the same flag value again does
                    // nothing.
                    if (localDevice.buddyActivated != activated) {
                        localDevice.buddyActivated = activated;
                        AppLog.info("LocalDeviceRepository", "updateBuddyActivated", localDevice.toString());
                        localDeviceRepository.identityFlow.d(localDevice.clone());
                    }
                    return;
                }
            case 10:
                {
                    byte[] bArr = (byte[]) obj_;
                    LocalDeviceRepository localDeviceRepository = this.repository;
                    LocalDevice localDevice = (LocalDevice) localDeviceRepository.cacheLock;
                    // Contact id updates are ignored while the repository's ConnectionState
                    // reports not connected, even when the bytes differ.
                    if (((ConnectionState) localDeviceRepository.stateHolder).connected && !Arrays.equals(localDevice.contactId, bArr)) {
                        // only a 6-byte contact id is kept
                        if (bArr != null && bArr.length == 6) {
                            localDevice.contactId = bArr;
                        } else {
                            localDevice.contactId = null;
                        }
                        AppLog.info("LocalDeviceRepository", "updateContactId", localDevice.toString());
                        localDeviceRepository.identityFlow.d(localDevice.clone());
                    }
                    return;
                }
            default:
                {
                    LocalDevice update = (LocalDevice) obj_;
                    LocalDeviceRepository localDeviceRepository = this.repository;
                    LocalDevice localDevice = (LocalDevice) localDeviceRepository.cacheLock;
                    // Fields are copied one by one into the cached object instead of swapping the
                    // reference, so code holding the object from cacheLock sees the new values.
                    // familySharing is not among the copied fields, and identityFlow receives the
                    // incoming update itself.
                    if (!localDevice.equals(update)) {
                        localDevice.status = update.status;
                        localDevice.idFirst = update.idFirst;
                        localDevice.idSecond = update.idSecond;
                        localDevice.accountFirst = update.accountFirst;
                        localDevice.accountSecond = update.accountSecond;
                        localDevice.contactId = update.contactId;
                        localDevice.accountFirstValid = update.accountFirstValid;
                        localDevice.accountSecondValid = update.accountSecondValid;
                        localDevice.buddyActivated = update.buddyActivated;
                        AppLog.info("LocalDeviceRepository", "getLocalDevice", "updated " + localDevice);
                        localDeviceRepository.identityFlow.d(update);
                    }
                    return;
                }
        }
    }

    @Override
    public Object apply(Object obj_) {
        switch (this.kind) {
            case 0:
                {
                    SyncEvent body = (SyncEvent) obj_;
                    LocalDeviceRepository localDeviceRepository = this.repository;
                    LocalDevice localDevice = (LocalDevice) localDeviceRepository.cacheLock;
                    // A family setting change arrives here too.
                    localDevice.familySharing = ((CloudMdeRepository) localDeviceRepository.localSource).isFamilyEnabled();
                    // Ordinals 1 and 4 combine the MAC address stream with the request stream
                    // through RepositoryFunctions(14). Ordinal 3 maps the request stream's bytes
                    // with a kind-2 handler into a pair that keeps the cached first id. Any other
                    // ordinal returns V1.l_2.d of the current id pair.
                    int ordinal = body.ordinal();
                    if (ordinal != 1) {
                        if (ordinal == 3) {
                            D_2 request = localDeviceRepository.observeRequest(body);
                            DeviceStateHandler mapper = new DeviceStateHandler(localDeviceRepository, 2);
                            return new i2.h_2(request, mapper, 1);
                        }
                        if (ordinal != 4) {
                            return V1.l_2.d(new ObjectPair(localDevice.getIdFirst(), localDevice.getIdSecond()));
                        }
                    }
                    return V1.l_2.o(localDeviceRepository.observeMacAddress(), localDeviceRepository.observeRequest(body), new RepositoryFunctions(14));
                }
            case 2:
                {
                    // Kind 2 pairs the cached first id with the new bytes as the second id, which
                    // is the mapping ordinal 3 above relies on.
                    byte[] bArr = (byte[]) obj_;
                    return new ObjectPair(((LocalDevice) this.repository.cacheLock).getIdFirst(), bArr);
                }
            case 6:
                {
                    // The Boolean is not read, and kind 6 always switches to the repository's
                    // Wi-Fi-enabled stream.
                    Boolean enabled = (Boolean) obj_;
                    return this.repository.observeWifiEnabled();
                }
            case 9:
                {
                    // The bytes are not read, and kind 9 always switches to the repository's
                    // identity key stream.
                    byte[] bArr = (byte[]) obj_;
                    return this.repository.observeIdentityKey();
                }
            default:
                // Any other kind treats the input as a device id string and returns setDeviceId's
                // pair, the same call that kind 3 makes in accept.
                return this.repository.setDeviceId((String) obj_);
        }
    }

    /**
     * Independent of kind; each call builds a fresh WifiP2pApi and passes it the repository's
     * context.
     */
    @Override
    public void b(i2.a_2 chain_) {
        LocalDeviceRepository localDeviceRepository = this.repository;
        // The legacy path reads the P2P device address; ResultConsumer(3) hands it to the chain.
        new WifiP2pApi().getP2pAddress((Context) localDeviceRepository.context, new ResultConsumer(chain_, 3));
    }

    @Override
    public boolean test(Object obj_) {
        byte[] bArr = (byte[]) obj_;
        // The byte array is not inspected, so the filter passes only while the repository reports
        // connected, the same gate kind 10 applies in accept.
        return ((ConnectionState) this.repository.stateHolder).connected;
    }
}
