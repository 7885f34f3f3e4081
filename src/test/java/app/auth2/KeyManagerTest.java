/*
 * Exercises the key work of PbProtocolConverter used as a KeyManager, and compares each result
 * with a reference computation. The reference is a JDK or BouncyCastle ECDH secret, a PBKDF2
 * output from a shared helper, or a PKCS#5 AES ciphertext. setUp gives each test a fresh
 * SharedKeyRepository. Closing the repository drops the cached identity key pair. Two P2P tests
 * start the real DeviceConnectionService on a stub chip whose reported network info comes from a
 * shared array. They reset the NetworkUtil and ConnectionViewModelProvider singletons before and
 * after.
 */
package app.auth2;

import static auth.token.SharedKeyRepositoryTest.await;
import static auth.token.SharedKeyRepositoryTest.bytes;
import static auth.token.SharedKeyRepositoryTest.pbkdf2;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.auth.AuthFactory;
import app.connection.SwitchFunction;
import app.device.proto.ServerMessage;
import app.device2.LocalDeviceRepository;
import app.flags.DeviceFlags;
import app.mde.device.AuthMethod;
import app.mde.device.AuthResponseData;
import app.mde.device.AuthState;
import app.mde.device.Command;
import app.mde.device.ConnectionInfo;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceKind;
import app.mde.device.DeviceType;
import app.mde.device.MessageKind;
import app.mde.device.ObjectPair;
import app.mde.device.SecurityContext;
import app.message.AuthMessage;
import app.message.MessageBuilder;
import app.message.attr.AuthAttributeType;
import app.netutil.NetworkUtil;
import app.netutil.ServiceContainer;
import app.protocol.AuthRequest;
import app.receiver.AuthReceiver;
import app.session.AppSessionManager;
import app.store.DeviceStore;
import app.task.Task;
import auth.token.SharedKeyRepository;

import android.provider.Settings;

import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceConnectionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import viewmodel.ConnectionViewModelProvider;

/**
 * The auth key work: the LAN key derivation, the EC identity key pair, ECDH with the peer's key,
 * the pre-shared-token key of an untrusted peer and the local decryption of received attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyManagerTest {
    private SharedKeyRepository repository;
    private KeyManager keyManager;

    @Before
    public void setUp() {
        ServiceContainer container = new ServiceContainer(RuntimeEnvironment.getApplication());
        // The repository is passed to the converter so that identity keys, tokens and PIN codes
        // all live in one store the tests can inspect or close.
        repository = new SharedKeyRepository(null, container.getStoreA(), new AppSessionManager(container, 5));
        keyManager = new PbProtocolConverter(container, repository, null, null);
    }

    @Test
    public void lanKeyIsPbkdf2Sha1OverTheHexOfVersionMacKeyAndIndexSaltedWithTheTicket() throws Exception {
        SecurityContext context = new SecurityContext();
        context.macKey = new byte[] {0x0A, 0x0B, (byte) 0xCC};
        context.ticket = "ticket-0123456789".getBytes("US-ASCII");

        // The password is the hex of a 01 byte, the MAC key zero-filled to eight bytes, and the
        // low byte of the index. Here 300 is 0x12C, so only 2c is kept: 01 0a0bcc0000000000 2c.
        assertArrayEquals(pbkdf2("PBKDF2WithHmacSHA1", "010a0bcc00000000002c", context.ticket),
                keyManager.deriveKey(context, 300));
        context.macKey = null;
        // A null MAC key becomes eight zero bytes, and index 7 gives a final 07.
        assertArrayEquals(pbkdf2("PBKDF2WithHmacSHA1", "01000000000000000007", context.ticket),
                keyManager.deriveKey(context, 7));
    }

    @Test
    public void identityKeyPairIsCachedUntilCloseAndItsEncodingsReadInAReferenceFactory() throws Exception {
        KeyPair pair = keyManager.generateEcKeyPair();
        // The second call returns the cached pair instead of generating a new one.
        assertSame(pair, keyManager.generateEcKeyPair());

        // brainpoolP256r1 keys in the X.509 / PKCS#8 form that a reference EC factory (BouncyCastle) reads and writes
        KeyFactory reference = KeyFactory.getInstance("EC", "BC");
        byte[] encoded = pair.getPublic().getEncoded();
        ECPublicKey publicKey = (ECPublicKey) reference.generatePublic(new X509EncodedKeySpec(encoded));
        assertEquals(((ECPublicKey) pair.getPublic()).getW(), publicKey.getW());
        // Re-encoding the parsed key must give back the identical bytes, not just the same point.
        assertArrayEquals(encoded, publicKey.getEncoded());
        ECPrivateKey privateKey = (ECPrivateKey) reference.generatePrivate(new PKCS8EncodedKeySpec(pair.getPrivate().getEncoded()));
        assertEquals(((ECPrivateKey) pair.getPrivate()).getS(), privateKey.getS());
        // The app's own key store provider must read the same X.509 encoding to the same point.
        KeyFactory app = KeyFactory.getInstance("EC", repository.getStore());
        assertEquals(publicKey.getW(), ((ECPublicKey) app.generatePublic(new X509EncodedKeySpec(encoded))).getW());

        repository.close();
        // Closing the repository clears the cache, so the next call generates a fresh pair.
        assertNotSame(pair, keyManager.generateEcKeyPair());
    }

    @Test
    public void sharedSecretMatchesJdkEcdhOnP256AndOnlyTheSenderGetsAPin() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair local = generator.generateKeyPair();
        KeyPair peer = generator.generateKeyPair();
        KeyAgreement jdk = KeyAgreement.getInstance("ECDH");
        jdk.init(local.getPrivate());
        jdk.doPhase(peer.getPublic(), true);
        // The JDK's raw ECDH secret over secp256r1 is the value expected from the key manager.
        byte[] expected = jdk.generateSecret();

        // The peer's public key is passed in X.509 encoding through the context's sharedSecret
        // field.
        SecurityContext sender = context(local, peer.getPublic().getEncoded());
        assertEquals(Boolean.TRUE, await(keyManager.createSharedSecret(sender, true)));
        // The symmetric key's encoding is the raw ECDH secret itself, with no hashing step applied
        // to it.
        assertArrayEquals(expected, sender.symmetricKey.getEncoded());
        // Only the sender, whose flag is true, gets a PIN code, and it is derived from that same
        // symmetric key.
        assertEquals(repository.createPinCode(sender.symmetricKey), sender.pinCode);

        SecurityContext receiver = context(local, peer.getPublic().getEncoded());
        assertEquals(Boolean.TRUE, await(keyManager.createSharedSecret(receiver, false)));
        assertArrayEquals(expected, receiver.symmetricKey.getEncoded());
        assertNull(receiver.pinCode);
    }

    @Test
    public void bothEndsOfABrainpoolExchangeAgreeOnOneKey() throws Exception {
        KeyPair first = keyManager.generateEcKeyPair();
        // Closing between the two calls makes the second call generate a different pair, so the
        // two contexts have distinct identities.
        repository.close();
        KeyPair second = keyManager.generateEcKeyPair();

        SecurityContext a = context(first, second.getPublic().getEncoded());
        SecurityContext b = context(second, first.getPublic().getEncoded());
        assertEquals(Boolean.TRUE, await(keyManager.createSharedSecret(a, true)));
        assertEquals(Boolean.TRUE, await(keyManager.createSharedSecret(b, false)));
        assertArrayEquals(a.symmetricKey.getEncoded(), b.symmetricKey.getEncoded());
        KeyAgreement reference = KeyAgreement.getInstance("ECDH", "BC");
        reference.init(first.getPrivate());
        reference.doPhase(second.getPublic(), true);
        assertArrayEquals(reference.generateSecret(), a.symmetricKey.getEncoded());
    }

    @Test
    public void sharedSecretFailsWithoutKeysOrWithAPeerKeyThatDoesNotParse() throws Exception {
        KeyPair pair = keyManager.generateEcKeyPair();
        // A missing identity key pair or a missing peer key makes the task fail with
        // IllegalArgumentException. It is not thrown from the call.
        assertTrue(await(keyManager.createSharedSecret(context(null, new byte[] {1}), true)) instanceof IllegalArgumentException);
        assertTrue(await(keyManager.createSharedSecret(context(pair, null), true)) instanceof IllegalArgumentException);

        // This peer key is present but does not parse as a public key, which is a different
        // failure from a missing key.
        SecurityContext broken = context(pair, new byte[] {0x30, 0x03, 0x02, 0x01, 0x01});
        SecretKey before = new SecretKeySpec(new byte[16], "AES");
        broken.symmetricKey = before;
        assertTrue(await(keyManager.createSharedSecret(broken, true)) instanceof IllegalStateException);
        // On that failure the existing symmetric key is left in place and no PIN code is set.
        assertSame(before, broken.symmetricKey);
        assertNull(broken.pinCode);
    }

    @Test
    public void untrustedPeerKeyComesFromItsStoredTokenUntilTheTokenIsRemoved() throws Exception {
        byte[] token = {(byte) 0xAB, 0x01, 0x02};
        byte[] salt = "0123456789abcdefXYZ".getBytes("US-ASCII");
        // The token is stored as a REQUEST for "peer" with a 60_000 lifetime argument.
        repository.storeToken(MessageKind.REQUEST, "peer", token, 60_000);

        SecretKey key = (SecretKey) await(keyManager.createCryptoTask(DeviceType.CONTACT_DEVICE, "peer", 258, salt, true));
        // The expected salt is the low byte of 258 (0x102, giving 2) followed by the first 16 of
        // the 19 salt bytes, 17 bytes in all.
        byte[] expectedSalt = new byte[17];
        expectedSalt[0] = 2;
        System.arraycopy(salt, 0, expectedSalt, 1, 16);
        // The PBKDF2-SHA256 password is the token's hex, "ab0102".
        assertArrayEquals(pbkdf2("PBKDF2WithHmacSHA256", "ab0102", expectedSalt), key.getEncoded());

        // the receiver looks for a RESPONSE token, which was never stored
        assertTrue(await(keyManager.createCryptoTask(DeviceType.CONTACT_DEVICE, "peer", 1, salt, false)) instanceof IllegalArgumentException);
        repository.removeToken("peer", MessageKind.REQUEST);
        // Once the REQUEST token is removed, the sender side fails the same way the receiver did.
        assertTrue(await(keyManager.createCryptoTask(DeviceType.CONTACT_DEVICE, "peer", 1, salt, true)) instanceof IllegalArgumentException);
    }

    @Test
    public void receivedAttributesAreDecryptedLocallyAndCutToTheirLength() throws Exception {
        SecretKey key = new SecretKeySpec(bytes(16, 3), "AES");
        byte[] iv = bytes(16, 40);
        byte[] authData = bytes(32, 9);
        byte[] p2pAddress = bytes(16, 60);
        // the sender's fill is the one PKCS#5 padding gives
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

        MessageBuilder request = MessageBuilder.create(context(null, null), false);
        // The received message carries attributes already encrypted under the same key and IV.
        // decrypt must undo them without any network call.
        MessageBuilder received = new MessageBuilder(iv, key, false)
                .set(AuthAttributeType.AUTH_DATA, cipher.doFinal(authData))
                .set(AuthAttributeType.P2P_ADDRESS, cipher.doFinal(p2pAddress));
        AuthMessage result = (AuthMessage) await(keyManager.decrypt(received.build()));

        assertArrayEquals(authData, result.getAttribute(AuthAttributeType.AUTH_DATA));
        // The P2P address was encrypted as 16 bytes, but only its first six bytes come back.
        assertArrayEquals(Arrays.copyOf(p2pAddress, 6), result.getAttribute(AuthAttributeType.P2P_ADDRESS));
        request.put(AuthAttributeType.AUTH_DATA, authData);
        // The request was created from a context with no key, so decrypting it fails with
        // IllegalArgumentException.
        assertTrue(await(keyManager.decrypt(request)) instanceof IllegalArgumentException);
    }

    /**
     * A P2P exchange on a phone whose chip reads a network info as the frequency it offers: each
     * side sends its own info, and pairs on the channel and frequency the chip derives from the
     * other side's info.
     */
    @Test
    public void bothSidesOfAP2pExchangePairOnThePeersInfoAndSendTheirOwn() throws Exception {
        byte[] own = {0x09, 0x6C};
        byte[] peer = {0x09, (byte) 0x99};
        // The stub chip reads local[0] on each call, so switching the element changes which side's
        // info the next message carries.
        byte[][] local = {own};
        AuthFactory auth = startConnectionService(local);
        PbProtocolConverter converter = auth.transport;
        ProtocolHandlerBase handler = (ProtocolHandlerBase) auth.createAuth("peer", 1);

        // mode 2: the responder pairs on the requester's info; mode 1: the requester on the responder's
        for (int mode = 2; mode >= 1; mode--) {
            // Before each round, the array is reset to the requester's own info.
            local[0] = own;
            // the requester's settings as ConnectionManager fills them
            AuthResponseData settings = new AuthResponseData(ConnectionType.P2P);
            settings.mode = mode;
            settings.secret = converter.connectivityResolver.getNetworkInfo();
            AuthRequest request = new AuthRequest(new Command(33, 71, "peer", new byte[] {1}), AuthMethod.PRE_SHARED_KEY,
                    session(), DeviceType.CONTACT_DEVICE, settings, true, false, true, 0, 0);
            ServerMessage sent = (ServerMessage) await(converter.buildRequest(request, false, null, null));
            // The request carries the requester's own info, {0x09, 0x6C}.
            assertArrayEquals(own, NetworkUtil.toByteArrayOrNull(sent.getRequestData().getConnectivity().getNetworkInfo()));

            // the responder, with its own info, answers through its payload-request path
            local[0] = peer;
            ObjectPair answer = (ObjectPair) await(handler.sendPayloadRequest(session(), sent, DeviceInfoHolder.fromRequest(sent, false)));
            ResponseDataWrapper reply = (ResponseDataWrapper) answer.second;
            // The reply carries the responder's info, {0x09, 0x99}.
            assertArrayEquals(peer, NetworkUtil.toByteArrayOrNull(reply.response.getResponseData().getConnectivity().getNetworkInfo()));
            Object state = await(handler.handleResponse(request, reply));
            assertTrue(String.valueOf(state), state instanceof AuthState);
            // In mode 2 the pairing lands in the responder's connection settings; in mode 1 it
            // lands in the requester's own settings.
            ObjectPair pair = mode == 2 ? ((AuthState) answer.first).connection.settings.pair : settings.pair;
            // The stub frequency reads the two info bytes big-endian. So 0x096C gives 2412 on
            // channel 1 and 0x0999 gives 2457 on channel 10.
            assertEquals(mode == 2 ? Arrays.asList(1, 2412) : Arrays.asList(10, 2457), Arrays.asList(pair.first, pair.second));
        }
        // The singletons are cleared so that later tests do not reuse this test's stub chip or
        // service.
        NetworkUtil.instance = null;
        ConnectionViewModelProvider.instance = null;
    }

    /**
     * Each encrypted attribute reads back on the other side exactly as it was put, whether its
     * block fill is odd or even: the P2P name both ways, the reply's private number, and under
     * flag 2048 the command the request carries in its sending data.
     */
    @Test
    public void encryptedAttributesReadBackWithoutTheirFill() throws Exception {
        AuthFactory auth = startConnectionService(new byte[][] {{0x09, 0x6C}});
        PbProtocolConverter converter = auth.transport;
        ProtocolHandlerBase handler = (ProtocolHandlerBase) auth.createAuth("peer", 1);
        // The log is cleared so the final check sees only the messages logged by this test.
        ShadowLog.clear();
        // names and numbers one byte apart: their attributes' fills differ in parity
        for (String[] names : new String[][] {{"Phone", "+821055"}, {"Phone1", "+8210555"}}) {
            String name = names[0];
            String number = names[1];
            Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "wifi_p2p_device_name", name);
            // The converter's feature cache supplies the private number that the reply must carry
            // back to the requester.
            converter.featureCache.privateNumber = number;
            AuthResponseData settings = new AuthResponseData(ConnectionType.P2P);
            settings.mode = 2;
            // flag 256 hands the responder the low byte, PRIVACY_TRANSFER, as the peer's features
            AuthRequest request = new AuthRequest(new Command(33, 71, "peer", new byte[] {1}), AuthMethod.PRE_SHARED_KEY,
                    session(), DeviceType.CONTACT_DEVICE, settings, true, false, true, 2048 | 256 | DeviceFlags.PRIVACY_TRANSFER.bit, 0);
            ServerMessage sent = (ServerMessage) await(converter.buildRequest(request, false, null, null));
            ObjectPair answer = (ObjectPair) await(handler.sendPayloadRequest(session(), sent, DeviceInfoHolder.fromRequest(sent, false)));
            ConnectionInfo received = ((AuthState) answer.first).connection;
            // The responder reads the requester's P2P name, command and MAC address out of the
            // request's encrypted attributes.
            assertEquals(name, received.settings.p2pName);
            assertEquals(Arrays.asList(33, 71), Arrays.asList(received.command.commandId, received.command.commandType));
            assertEquals(((LocalDeviceRepository) converter.connection).macAddress, received.settings.address);

            assertTrue(await(handler.handleResponse(request, (ResponseDataWrapper) answer.second)) instanceof AuthState);
            assertEquals(name, settings.p2pName);
            // After the reply is handled, the requester's settings hold the responder's P2P name
            // and its context holds the private number.
            assertEquals(number, request.securityContext.privateNumber);
        }
        // Neither round may log a parse failure, whether each attribute's fill was odd or even.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> String.valueOf(log.msg).matches("(?s).*(fail to parse|stringToByte).*")));
        NetworkUtil.instance = null;
        ConnectionViewModelProvider.instance = null;
    }

    /** Starts the connection service on a chip that reads a network info as its frequency. */
    private static AuthFactory startConnectionService(byte[][] local) {
        // The singletons are cleared first so that getInstance builds a new container, and the
        // stub binder goes into that container.
        NetworkUtil.instance = null;
        ConnectionViewModelProvider.instance = null;
        ((ServiceContainer) NetworkUtil.getInstance(RuntimeEnvironment.getApplication())).deviceBinder = new DeviceStore() {
            @Override
            public byte[] getNetworkInfo() {
                return local[0];
            }

            @Override
            public int getFrequency(byte[] info, DeviceKind kind) {
                // A null info reads as frequency 0. Otherwise the first byte is the high byte,
                // e.g. {0x09, 0x6C} gives 0x096C, which is 2412.
                return info == null ? 0 : (info[0] & 0xFF) << 8 | info[1] & 0xFF;
            }
        };
        // a P2P name makes the request and the reply carry their P2P block
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "wifi_p2p_device_name", "Phone");
        // Creating the service builds its connection manager. The factory is then read through the
        // server registry and the SwitchFunction's target.
        DeviceConnectionService service = Robolectric.buildService(DeviceConnectionService.class).create().get();
        return (AuthFactory) ((SwitchFunction) ((AuthReceiver) service.connectionManager.settings.serverRegistry).serverFactory).target;
    }

    /** Both ends of one pre-shared-key session: the same key, ticket and IV. */
    private static SecurityContext session() {
        SecurityContext context = context(null, null);
        // Each call builds equal key, ticket and IV values, so separate contexts behave as the two
        // ends of one session.
        context.symmetricKey = new SecretKeySpec(bytes(16, 1), "AES");
        context.ticket = bytes(16, 80);
        context.iv = bytes(16, 40);
        return context;
    }

    private static SecurityContext context(KeyPair keys, byte[] peerKey) {
        SecurityContext context = new SecurityContext();
        context.identityKeys = keys;
        // sharedSecret holds the peer's encoded public key, or null when the test needs none.
        context.sharedSecret = peerKey;
        return context;
    }
}
