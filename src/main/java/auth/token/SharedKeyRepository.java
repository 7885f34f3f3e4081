/*
 * Groups key helpers with a token cache kept in the session: static SHA-256 hashing and PBE key
 * derivation, random bytes, an 8-byte hash over two certificates, a six-digit PIN taken from a
 * key, and an encrypt request that runs as a timed task. Tokens are Envelope objects in a
 * ConcurrentHashMap reached through the session manager. Stores and removals change that map at
 * once and then pass persistence to TokenPersister or TokenRemover on the session's thread pool.
 * close() clears the SecureStore, key agreement, key factory and cached key pair together under
 * lock, and getStore() rebuilds the store lazily under the same lock.
 */
package auth.token;

import app.util.AppLog;

import app.connection.TaskDispatcher;

import app.nsd.NsdServerRepository;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import app.mde.device.Envelope;
import app.mde.device.ExpiringValue;
import app.mde.device.MessageKind;

import app.data.DataStore;

import schedulers.Threads;

import app.config.AppConfig;

import app.device2.CloudMdeRepository;

import app.device3.ThreadPools;

import app.crypto.SecureStore;

import app.repository.MdeKeyRepository;

import app.message.MessageBuilder;
import platform.Releasable;

import app.session.AppSessionManager;

import app.task.Task;

import app.task.impl.CallableTask;

import app.worker.TokenRemover;

public final class SharedKeyRepository implements Releasable {
    /**
     * Guards store, keyAgreement, keyFactory and keyPairCache in close() and getStore(); random is
     * created outside it.
     */
    public final Object lock = new Object();
    /**
     * Expiring slot labelled "KeyPair" with a 10-minute lifetime; close() empties it with
     * set(null, 0).
     */
    public final ExpiringValue keyPairCache =
            new ExpiringValue("KeyPair", TimeUnit.MINUTES.toMillis(10));

    public final MdeKeyRepository source;
    public final DataStore clock;
    public final AppSessionManager storage;

    public SecureStore store;
    public KeyAgreement keyAgreement;
    public KeyFactory keyFactory;
    public SecureRandom random;

    public SharedKeyRepository(MdeKeyRepository source, NsdServerRepository clock, AppSessionManager storage) {
        this.source = source;
        this.clock = clock;
        this.storage = storage;
    }

    /**
     * Hashes the whole input in one update; if no digest can be obtained it logs and returns a new
     * zero-filled array, so the result is always 32 bytes long.
     */
    public static byte[] sha256(byte[] input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(input);
            return md.digest();
        } catch (Exception e) {
            AppLog.errorWithCause("SharedKeyRepository", "sha256Hash", e);
            return new byte[32];
        }
    }

    /**
     * Runs the named PBE algorithm over the PIN with 1000 iterations for a 256-bit key and returns
     * the encoded bytes. Returns null when the salt is shorter than 16 bytes or the factory fails;
     * salt must be non-null because its length is read first.
     */
    public static byte[] deriveKey(String pin, String algorithm, byte[] salt) {
        if (salt.length < 16) {
            AppLog.error("SharedKeyRepository", "deriveKey", "invalid salt length: " + salt.length);
            return null;
        }
        try {
            PBEKeySpec keySpec = new PBEKeySpec(pin.toCharArray(), salt, 1000, 256);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);
            SecretKey key = factory.generateSecret(keySpec);
            return key.getEncoded();
        } catch (Exception e) {
            AppLog.errorWithCause("SharedKeyRepository", "deriveKey", e);
        }
        return null;
    }

    /** Token storage. */
    public void storeToken(MessageKind type, String key, byte[] value, long timeoutMillis) {
        AppSessionManager storage = this.storage;
        long now = System.currentTimeMillis();
        // Expiry is absolute: with now = 1000 and timeoutMillis = 60000 the envelope expires at
        // 61000. The map put happens before the persist task is queued, so getToken sees the token
        // at once, and a second store with the same key and type replaces the first.
        Envelope token = new Envelope(type, key, value, now + timeoutMillis);
        ((ConcurrentHashMap) storage.sixth).put(token.storageKey, token);
        ((ThreadPools) storage.third).execute(new TokenPersister(storage, token, now, type, key, timeoutMillis));
    }

    /**
     * Removes from the in-memory map first and schedules TokenRemover only if an entry was there,
     * so removing an unknown token does no background work.
     */
    public void removeToken(String key, MessageKind type) {
        AppSessionManager storage = this.storage;
        Envelope token = (Envelope) ((ConcurrentHashMap) storage.sixth).remove(Envelope.keyOf(key, type));
        if (token != null) {
            ((ThreadPools) storage.third).execute(new TokenRemover(storage, token, type, key));
        }
    }

    public Envelope getToken(String key, MessageKind type) {
        AppSessionManager storage = this.storage;
        Envelope token = (Envelope) ((ConcurrentHashMap) storage.sixth).get(Envelope.keyOf(key, type));
        if (token != null) {
            long now = System.currentTimeMillis();
            // Must be strictly later than now, so a token whose expiry equals the current time
            // counts as gone; expired entries are only skipped here, not taken out of the map.
            if (token.expiry > now) {
                return token;
            }
        }
        return null;
    }

    public byte[] generateRandomBytes(int count) {
        // Created on first use and reused afterwards; close() does not reset it.
        if (random == null) random = new SecureRandom();
        byte[] buffer = new byte[count];
        random.nextBytes(buffer);
        return buffer;
    }

    /**
     * Orders the certificates by role, so a requester (userCert first) and a responder (buddyCert
     * first) holding each other's certificates hash the same string; for purpose 3 the input is
     * "3" followed by the two certificate strings. Only the first 8 bytes of the digest are
     * returned, and a null certificate yields 8 zero bytes.
     */
    public byte[] createBuddyHash(String buddyCert, int purpose, boolean isRequest) {
        String userCert = ((CloudMdeRepository) source).account.certificate;
        byte[] hash;
        if (buddyCert == null || userCert == null) {
            AppLog.error("SharedKeyRepository", "createBuddyHash", "buddy or user Certificate is null");
            hash = new byte[32];
        } else {
            String input = isRequest ?
                    purpose + userCert + buddyCert : purpose + buddyCert + userCert;
            hash = sha256(input.getBytes(StandardCharsets.UTF_8));
        }
        return Arrays.copyOf(hash, 8);
    }

    public String createPinCode(SecretKey key) {
        byte[] keyValue = key.getEncoded();
        if (keyValue.length < 2) return "";
        // Takes the absolute value of the first two key bytes and pads each to three digits, e.g.
        // bytes 5 and -127 give "005127"; -128 becomes 128, so each half lies between 000 and 128.
        // Keys shorter than 2 bytes give an empty string.
        String pin = String.format("%03d%03d", Math.abs(keyValue[0]), Math.abs(keyValue[1]));
        AppLog.debug("SharedKeyRepository", "createPinCode", "PinCode created");
        return pin;
    }

    @Override
    public void close() {
        AppLog.debug("SharedKeyRepository", "close", "in");
        synchronized (lock) {
            store = null;
            keyAgreement = null;
            keyFactory = null;
            keyPairCache.set(null, 0);
        }
    }

    public SecureStore getStore() {
        synchronized (lock) {
            // Rebuilt lazily, so a call after close() returns a new SecureStore rather than the
            // cleared one.
            if (store == null) store = new SecureStore();
            return store;
        }
    }

    public Task encrypt(MessageBuilder request) {
        // Only mode 1 is accepted; a null request or any other mode returns a task that has
        // already failed, not a thrown exception.
        if (request == null || request.mode != 1) {
            return Task.failed(new IllegalArgumentException("Invalid encrypt request"));
        }
        TaskDispatcher dispatcher = new TaskDispatcher(22, this, request);
        Task task = new CallableTask(1, dispatcher);
        AppConfig config = AppConfig.DEFAULT;
        // Bounds the task by the default config's request timeout, with the timeout handled on the
        // io scheduler.
        return task.withTimeout(config.requestTimeout, config.requestTimeoutUnit, Threads.io);
    }
}
