package app.mde.device;

import java.security.KeyPair;

import javax.crypto.SecretKey;

/**
 * Single shared holder whose public fields are assigned directly, with no locking.
 */
public final class SecurityContext {
    public static final SecurityContext INSTANCE = new SecurityContext();

    /**
     * Returned in place of null, so callers need no null check.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    public short version;
    public String peerName;
    public String address;
    public Envelope keyMaterial;
    public String sessionId;
    public byte[] salt;
    public byte[] iv;
    public KeyPair identityKeys;
    public SecretKey symmetricKey;
    public byte[] macKey;
    public byte[] signature;
    public byte[] hash;
    public byte[] sharedSecret;

    public byte[] publicKeyBytes;

    public byte[] ticket;

    // Connection details agreed for a session: network, addresses and transfer settings.
    public ConnectionType connectionType;
    public String ssid;
    public String passphrase;
    public int frequency;
    public int band;
    public int role;
    public String macAddress;
    public String ipAddress;
    public int port;
    public int timeout;
    public byte[] key;
    public byte[] keyId;
    public short keyIndex;
    public byte[] encryptionKey;
    public String pinCode;
    public String privateNumber;
    public String nickname;
    public String fsaProtocol;
    public String fileTransferProtocol;
    public byte[] features;
    public byte[] authContents;
    public byte[] receiverAuthFeature;

    public SecurityContext() {
    }

    /** The details of one connection of the given type. */
    public SecurityContext(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public String getDeviceName() {
        return peerName;
    }

    public byte[] getKeyId() {
        return keyId != null ? keyId : EMPTY_BYTES;
    }

    /// Ticket bytes, or an empty array when none is set.
    public byte[] getTicket() {
        byte[] cached = ticket;
        return cached != null ? cached : EMPTY_BYTES;
    }

    /// Encoded public key bytes for the local identity, cached after first access.
    public byte[] getPublicKey() {
        byte[] cached = publicKeyBytes;
        if (cached != null) {
            return cached;
        }
        KeyPair keys = identityKeys;
        if (keys != null) {
            // Once cached, this value is returned even if identityKeys is replaced later, until
            // publicKeyBytes is cleared.
            cached = keys.getPublic().getEncoded();
            publicKeyBytes = cached;
            return cached;
        }
        // Nothing is cached here, so a key pair set later is still picked up.
        return EMPTY_BYTES;
    }

    /// Stores the bytes of the given value as the shared secret, or clears it.
    public void setSecret(com.google.protobuf.l_2 keySpec) {
        if (keySpec != null) {
            sharedSecret = keySpec.v();
        } else {
            sharedSecret = null;
        }
    }
}
