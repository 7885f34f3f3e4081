/*
 * Mutable holder for key, IV, data, hash, account, offset, length, flag, peer-to-peer and expiry
 * values; every field is public and starts null or zero.
 */
package app.auth2;

public final class AuthData {

    public static final byte[] EMPTY = new byte[0];

    public byte [] key;
    public byte [] iv;
    public byte [] data;
    public short code;
    public String appId;
    public String accountId;
    public int offset;
    public int length;
    public int flags;
    public byte [] hash;
    public int p2pRole;
    public int p2pFrequency;
    public int expiryMinutes;
    public int keyIndex;
    public int version;
}
