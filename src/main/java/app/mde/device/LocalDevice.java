package app.mde.device;

import java.util.Arrays;

import app.device4.PrivacyMask;
import app.util.StringUtil;

/**
 * This device's identity as the discovery side advertises it: the two parts of the device id,
 * the account hashes, the contact id, the keys and the advertising flags. The repository keeps
 * one mutable instance (createLock) and publishes clones of it.
 */
public final class LocalDevice implements Cloneable {
    public byte[] idFirst;
    public byte[] idSecond;
    /** The account id (5 bytes) and the family id (2 bytes), and whether each is present. */
    public byte[] accountFirst;
    public byte[] accountSecond;
    public boolean accountFirstValid;
    public boolean accountSecondValid;
    /** The published identity key (6 bytes) that the Aware sessions carry as service info. */
    public byte[] contactId;
    public boolean buddyActivated;
    public int status;
    public byte[] privateNumber;
    public byte[] hashBytes;
    public byte[] idBytes;
    public byte[] payload;
    public byte[] metadata;
    public byte deviceType = 1;
    public byte deviceSubType;
    public boolean visible = true;
    public boolean trusted;
    public boolean enabled = true;
    public boolean familySharing;

    public LocalDevice() {
    }

    public LocalDevice(ObjectPair deviceId, byte[] accountFirst, byte[] accountSecond, byte[] contactId, boolean buddyActivated) {
        setDeviceId(deviceId);
        this.accountFirst = accountFirst;
        this.accountFirstValid = hasBytes(accountFirst, 5);
        this.accountSecond = accountSecond;
        this.accountSecondValid = hasBytes(accountSecond, 2);
        this.contactId = contactId;
        this.buddyActivated = buddyActivated;
    }

    /** True when the array holds at least min bytes and one of them is not zero. */
    static boolean hasBytes(byte[] value, int min) {
        if (value == null || value.length < min) {
            return false;
        }
        for (byte b : value) {
            if (b != 0) {
                return true;
            }
        }
        return false;
    }

    /** The shared mutable instance a repository locks on and updates in place. */
    public static LocalDevice createLock() {
        return new LocalDevice();
    }

    public static LocalDevice empty() {
        return new LocalDevice();
    }

    public static LocalDevice create() {
        return new LocalDevice();
    }

    public static LocalDevice defaultDevice() {
        return new LocalDevice();
    }

    public void setDeviceId(ObjectPair pair) {
        idFirst = pair == null ? null : (byte[]) pair.first;
        idSecond = pair == null ? null : (byte[]) pair.second;
        hashBytes = idFirst;
        idBytes = idSecond;
    }

    public byte[] getIdFirst() {
        return idFirst;
    }

    public byte[] getIdSecond() {
        return idSecond;
    }

    /** Both id parts joined, or an empty array before the id is known. */
    public byte[] getDeviceId() {
        byte[] a = idFirst == null ? new byte[0] : idFirst;
        byte[] b = idSecond == null ? new byte[0] : idSecond;
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    public byte[] deviceId() {
        return getDeviceId();
    }

    public byte[] getAccountId() {
        return accountFirst;
    }

    public boolean matchesAccountFirst(byte[] value) {
        return Arrays.equals(accountFirst, value);
    }

    /**
     * True when the hash is the tail of the first account hash, while that is valid, or of the first
     * id part: adverts carry only the last bytes (a request the last four of the account hash).
     */
    public boolean matchesHash(byte[] hash) {
        return hash != null && hash.length != 0 && (accountFirstValid && endsWith(accountFirst, hash) || endsWith(idFirst, hash));
    }

    private static boolean endsWith(byte[] value, byte[] tail) {
        return value != null && value.length >= tail.length
                && Arrays.equals(Arrays.copyOfRange(value, value.length - tail.length, value.length), tail);
    }

    public boolean isReady() {
        return hasBytes(idFirst, 1) || hasBytes(idSecond, 1);
    }

    public boolean isAvailable() {
        return isReady();
    }

    public boolean isAdvertisable() {
        return isReady() && visible && enabled;
    }

    /** The device id is known once its first part is set. */
    public boolean isValid() {
        return idFirst != null && idFirst.length > 0;
    }

    public byte[] getKey() {
        return idFirst;
    }

    public byte[] getDeviceKey() {
        return idFirst;
    }

    public byte[] getIdentityKey() {
        return contactId;
    }

    /** The account id, which Aware discovery answers carry. */
    public byte[] getIdentityBytes() {
        return accountFirst;
    }

    public byte[] getServiceInfo() {
        return contactId;
    }

    public byte[] getPublicKey() {
        return accountFirst;
    }

    /** The family id. */
    public byte[] getSecretKey() {
        return accountSecond;
    }

    public byte[] getPrivateNumber() {
        return privateNumber;
    }

    public byte[] getPrimaryFilter() {
        return accountFirst;
    }

    public byte[] getSecondaryFilter() {
        return accountSecond;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] metadata() {
        return metadata;
    }

    public byte deviceType() {
        return deviceType;
    }

    public byte deviceSubType() {
        return deviceSubType;
    }

    @Override
    public LocalDevice clone() {
        try {
            return (LocalDevice) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "LocalDevice{id=" + PrivacyMask.maskDeviceId(StringUtil.toHex(getDeviceId()))
                + ", accountValid=" + accountFirstValid + "/" + accountSecondValid
                + ", buddy=" + buddyActivated + ", status=" + status + "}";
    }
}
