/*
 * Mutable holder for one authentication exchange: device, key, signature, nonce, token, account,
 * timing, link and transfer fields, all public and with no logic. Only commandData and linkInfo
 * start non-null, so code reading any other field must allow for null or zero.
 */
package app.auth2;

import app.mde.device.DeviceLinkState;
import app.mde.device.DeviceType;

public final class AuthContext {

    /**
     * Shared zero-length array that commandData starts from.
     */
    public static final byte[] EMPTY = new byte[0];

    public byte type;
    public DeviceType request;
    public byte[] deviceId;
    public byte[] publicKey;
    public byte[] signature;
    public byte[] payload;
    public byte[] nonce;
    public byte[] token;
    public int timeoutMs;
    public String userId;
    public byte[] config;
    public int dataLength;
    public short errorCode;
    public int sequence;
    public String accountId;
    public byte[] sessionKey;
    public String deviceName;
    public byte[] response;
    public int keyIndex;
    public int version;
    /** The sender's file-transfer protocol. */
    public String method;
    /** The command data, appended part by part. */
    public byte[] commandData = EMPTY;
    public int frequency;
    public int role;
    /**
     * Starts at DeviceLinkState.EMPTY rather than null.
     */
    public DeviceLinkState linkInfo = DeviceLinkState.EMPTY;
    /** The sender's MAC address. */
    public byte[] address;
    public int capabilities;
}
