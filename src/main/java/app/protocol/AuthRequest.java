package app.protocol;

import app.mde.device.AuthMethod;
import app.mde.device.AuthResponseData;
import app.mde.device.Command;
import app.mde.device.DeviceType;
import app.mde.device.SecurityContext;

import java.util.HashMap;

/**
 * One authentication attempt with a peer: the command that asked for it, the chosen method, the
 * keys of the session and the peer's status. The method may fall back once (swapMethod).
 */
public final class AuthRequest {
    public final Command command;
    public AuthMethod authMethod;
    public final SecurityContext securityContext;
    public final DeviceType deviceType;
    public final AuthResponseData authResponseData;
    public final boolean preShared;
    public final boolean develop;
    public final boolean peerAvailable;
    /** The connection request's flags (see hasFlag). */
    public final int metaData;
    /** The peer's advertised flags. */
    public final int featureFlags;
    public byte statusByte;
    public int mode;
    public HashMap attributes;
    public boolean lanEnabled;
    public boolean windowEnabled;
    public boolean bleEnabled = true;
    public boolean lanInfoReceived;
    public boolean fallbackDone;

    public AuthRequest(Command command, AuthMethod method, SecurityContext securityContext, DeviceType deviceType,
                       AuthResponseData authResponseData, boolean preShared, boolean develop, boolean peerAvailable,
                       int requestFlags, int advFlags) {
        this.command = command;
        this.authMethod = method;
        this.securityContext = securityContext;
        this.deviceType = deviceType;
        this.authResponseData = authResponseData;
        this.preShared = preShared;
        this.develop = develop;
        this.peerAvailable = peerAvailable;
        this.metaData = requestFlags;
        this.featureFlags = advFlags;
    }

    public final boolean hasFlag(int flag) {
        return (metaData & flag) != 0;
    }

    /**
     * Drops the session keys after a failed shared-key authentication, so that a new attempt
     * derives them again.
     */
    public final void reset() {
        securityContext.keyMaterial = null;
        securityContext.sharedSecret = null;
        securityContext.symmetricKey = null;
        securityContext.sessionId = null;
    }

    /**
     * Falls back once: a pre-shared key to the account (trusted types) or SAK/PIN code, SAK to the
     * account for buddies or to the PIN code for the rest. Other methods stay as they are.
     */
    public final void swapMethod() {
        if (fallbackDone) {
            return;
        }
        AuthMethod next = authMethod;
        if (authMethod == AuthMethod.PRE_SHARED_KEY) {
            next = deviceType.isTrusted() ? AuthMethod.ACCOUNT : peerAvailable ? AuthMethod.SAK : AuthMethod.PIN_CODE;
        } else if (authMethod == AuthMethod.SAK) {
            next = deviceType == DeviceType.BUDDY_DEVICE ? AuthMethod.ACCOUNT : AuthMethod.PIN_CODE;
        }
        if (next != authMethod) {
            authMethod = next;
            fallbackDone = true;
        }
    }

    @Override
    public final String toString() {
        return "AuthRequest{" + command + ", method=" + authMethod + ", type=" + deviceType
                + ", flags=" + Integer.toHexString(metaData) + ", fallback=" + fallbackDone + "}";
    }
}
