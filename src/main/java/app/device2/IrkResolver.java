/*
 * Keeps member groups for the user's own devices and for keyed groups of other devices. Tests
 * whether a Bluetooth address resolves against a key using AES-128 in ECB mode. putMembers and
 * onDeviceTypeChanged replace or drop groups under lock. isResolvedIdentity first checks for a
 * direct match, then encrypts three address bytes and compares the hash tail with the other three.
 */
package app.device2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.data.DataStore;
import app.mde.device.DeviceType;
import app.util.AppLog;
import app.util.StringUtil;
import app.util.ValueMapper;

public abstract class IrkResolver {
    /**
     * Created lazily on the first encryption and reused afterwards.
     */
    public Cipher cipher;
    public MemberGroup myMembers;
    public final DataStore store;
    /**
     * Maps an identity key to a MemberGroup for every device type other than MY_DEVICE.
     */
    public final HashMap groupsByKey = new HashMap(4);
    public final Object lock = new Object();

    public IrkResolver(DataStore dataStore) {
        this.store = dataStore;
    }

    public final void onDeviceTypeChanged(DeviceType deviceType) {
        synchronized (this.lock) {
            // Only data for the changed type is dropped: MY_DEVICE clears the single own group,
            // and any other type clears every keyed group.
            if (deviceType == DeviceType.MY_DEVICE) {
                this.myMembers = null;
            } else {
                this.groupsByKey.clear();
            }
        }
    }

    public final byte[] encryptAes128Ecb(byte[] input, byte[] key) {
        try {
            if (this.cipher == null) {
                this.cipher = Cipher.getInstance("AES/ECB/NoPadding");
            }
            Cipher cipher = this.cipher;
            if (cipher != null) {
                // The key is used in reversed byte order
                byte[] keyBytes = new byte[16];
                for (int i = 0; i < key.length; i++) {
                    keyBytes[key.length - 1 - i] = key[i];
                }
                // Mode 1 is Cipher.ENCRYPT_MODE, and NoPadding requires the input length to be a
                // multiple of 16.
                cipher.init(1, new SecretKeySpec(keyBytes, "AES"));
                return cipher.doFinal(input);
            }
        } catch (Exception e) {
            AppLog.errorWithCause("IrkRepository", "encryptAes128Ecb", e);
        }
        return null;
    }

    public final void putMembers(DeviceType deviceType, String identityKey, List memberIds) {
        // The group is built outside the lock and only the swap is synchronized; it replaces any
        // earlier group for the same key.
        MemberGroup memberGroup = new MemberGroup(this.store, memberIds);
        synchronized (this.lock) {
            if (deviceType == DeviceType.MY_DEVICE) {
                this.myMembers = memberGroup;
            } else {
                this.groupsByKey.put(identityKey, memberGroup);
            }
        }
    }

    public final boolean isResolvedIdentity(byte[] address, byte[] irk, byte[] identityAddress) {
        boolean resolved = false;
        // Equal first and third arrays return true without encryption.
        if (Arrays.equals(address, identityAddress)) {
            AppLog.debug("IrkRepository", "resolvingIdentity", "public address match");
            return true;
        }
        if (address.length < 6) {
            return false;
        }
        // The plaintext is 13 zero bytes followed by address bytes 0 to 2. For address
        // {a0,a1,a2,a3,a4,a5}, it resolves when encryption yields hash bytes 13, 14 and 15 equal
        // to a3, a4 and a5.
        byte[] plaintext = new byte[16];
        plaintext[13] = address[0];
        plaintext[14] = address[1];
        plaintext[15] = address[2];
        byte[] hash = encryptAes128Ecb(plaintext, irk);
        if (hash == null) {
            AppLog.error("IrkRepository", "isResolvedIdentity", "encryptAes128Ecb fail rpa=".concat(StringUtil.toHex(address)));
            return false;
        }
        // The last three bytes of the hash must match address bytes 3..5
        byte[] expected = new byte[3];
        System.arraycopy(address, 3, expected, 0, 3);
        if (hash.length == 16 && hash[15] == expected[2] && hash[14] == expected[1] && hash[13] == expected[0]) {
            resolved = true;
        }
        return resolved;
    }

    @Override
    public final String toString() {
        HashMap map = this.groupsByKey;
        // The count covers only keyed groups, not the own-device group.
        return "# of member=" + map.size() + "\n" + ((String) map.entrySet().stream().map(new ValueMapper(25)).collect(Collectors.joining("\n")));
    }
}
