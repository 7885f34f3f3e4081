package app.auth2;

import app.mde.device.DeviceType;

/**
 * Plain mutable holder with no checks. EMPTY has length zero, so one shared instance cannot be
 * altered.
 */
public final class AuthContext {

    public static final byte[] EMPTY = new byte[0];

    public byte type;
    public DeviceType request;
    public byte[] deviceId;
    public byte[] publicKey;
    public byte[] signature;
    public byte[] payload;
    public byte[] nonce;
    public String token;
    public int timeoutMs;
    public String userId;
    public byte[] config;
    public int dataLength;
    public short errorCode;
    public short sequence;
}
