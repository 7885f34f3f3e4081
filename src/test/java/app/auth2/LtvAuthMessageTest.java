/*
 * Runs the LTV auth messages between a client and a server that share one key manager. The client
 * assembles or starts a request, and the server steps parse it into an AuthContext or answer it.
 * The server builds a response step, and the client reads the result into its AuthResponseData.
 * setUp fixes the local MAC address and ids, so the parsed address and the sender id under which a
 * token is stored are known. session gives both ends equal key, IV and ticket values, and await
 * blocks for each task's single value or error.
 */
package app.auth2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;

import app.device2.LocalDeviceRepository;
import app.mde.device.AuthMethod;
import app.mde.device.AuthResponseData;
import app.mde.device.AuthState;
import app.mde.device.Command;
import app.mde.device.ConnectionInfo;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceType;
import app.mde.device.LocalDevice;
import app.mde.device.MessageKind;
import app.mde.device.ObjectPair;
import app.mde.device.SecurityContext;
import app.netutil.ServiceContainer;
import app.protocol.AuthRequest;
import app.session.AppSessionManager;
import app.task.Task;
import app.util.ErrorWithCode;
import app.util.SimpleNameException;
import auth.token.SharedKeyRepository;
import disposables.Disposable;
import observers.Observer;

/**
 * The LTV auth request of the extended-advertising channel: the client's header and encrypted
 * attributes (AuthRequestAssembler) are read back by the server's steps into an AuthContext.
 */
@RunWith(RobolectricTestRunner.class)
public class LtvAuthMessageTest {
    /**
     * The key bytes are 1 to 16 and the IV bytes are 40 to 55. Both ends' sessions use these same
     * values.
     */
    private static final byte[] KEY = bytes(16, 1);
    private static final byte[] IV = bytes(16, 40);

    private KeyManager keyManager;
    private LocalDevice local;

    private static byte[] bytes(int length, int first) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            // Values wrap when cast to byte, e.g. bytes(3, 254) gives FE FF 00.
            b[i] = (byte) (first + i);
        }
        return b;
    }

    private static SecurityContext session() {
        SecurityContext context = new SecurityContext();
        context.iv = IV;
        context.ticket = bytes(16, 80);
        context.symmetricKey = new SecretKeySpec(KEY, "AES");
        return context;
    }

    /** An untrusted (contact) peer's pre-shared-key request. */
    private static AuthRequest request(Command command, SecurityContext context, AuthResponseData settings) {
        return new AuthRequest(command, AuthMethod.PRE_SHARED_KEY, context, DeviceType.CONTACT_DEVICE, settings, true, false, true, 0, 0);
    }

    /** Waits for a task's one result: the value, or the Throwable it failed with. */
    public static Object await(Task task) throws InterruptedException {
        // The one-element array lets the anonymous observer pass its result back to this method.
        Object[] result = new Object[1];
        CountDownLatch done = new CountDownLatch(1);
        task.subscribe(new Observer() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(Object value) {
                result[0] = value;
                done.countDown();
            }

            public void onError(Throwable error) {
                result[0] = error;
                done.countDown();
            }

            public void onComplete() {
            }
        });
        // A task that completes without a value, or never finishes, fails this assertion after
        // five seconds.
        assertTrue("task did not finish", done.await(5, TimeUnit.SECONDS));
        return result[0];
    }

    @Before
    public void setUp() {
        ServiceContainer container = new ServiceContainer(RuntimeEnvironment.getApplication());
        SharedKeyRepository keys = new SharedKeyRepository(null, container.getStoreA(), new AppSessionManager(container, 5));
        keyManager = new PbProtocolConverter(container, keys, null, null);
        LocalDeviceRepository repository = (LocalDeviceRepository) keyManager.connection;
        // The MAC address is set here so that both the parsed request and the handled reply can be
        // checked against its six bytes.
        repository.macAddress = "02:11:22:33:44:55";
        local = (LocalDevice) repository.cacheLock;
        // Both ids are the same {9, 9, 9} array. The server in the last test finds its token under
        // "090909".
        local.idFirst = local.idSecond = new byte[]{9, 9, 9};
        local.accountSecond = new byte[]{7, 7, 7};
    }

    @Test
    public void requestHeaderAndAttributesAreReadBackByTheServer() throws Exception {
        String name = keyManager.dataStore.getDeviceName();
        byte[] networkInfo = {0x0A, 0x0B, 0x0C};
        // the local cipher takes whole AES blocks: pick the command data length to fill the last one
        int used = 24 + (name.isEmpty() ? 0 : 2 + name.getBytes(StandardCharsets.UTF_8).length)
                + 2 + local.accountSecond.length + 2 + networkInfo.length + 6 + 6 + 4;
        int length = 140;
        while ((used + length) % 16 != 0) {
            length++;
        }
        byte[] commandData = bytes(length, 0);
        commandData[0] = 2; // Aware
        AuthResponseData settings = new AuthResponseData(ConnectionType.AWARE);
        settings.keyData = bytes(16, 100);
        settings.secret = networkInfo;
        settings.mode = 2;
        settings.requestedFrequency = 5180;
        SecurityContext clientContext = session();
        // The context version becomes the request's key index, which the server reads back as the
        // parsed version.
        clientContext.version = 0x1234;
        AuthRequest request = request(new Command(33, 71, "peer", commandData), clientContext, settings);

        LtvProtocolHandler client = new LtvProtocolHandler(keyManager, "client");
        LtvRequestMessage message = (LtvRequestMessage) await((Task) new AuthRequestAssembler(client, request, 0).apply(Boolean.TRUE));
        // The command id 33 is used as the sequence number.
        assertEquals(33, message.sequenceNumber);
        assertEquals(0x1234, message.keyIndex);

        LtvProtocolHandler server = new LtvProtocolHandler(keyManager, "server");
        AuthContext parsed = new AuthContext();
        // The server's step reads the header and decrypts the attributes into parsed using a
        // fresh, equal session.
        Object decoded = await((Task) new AuthStepHandler(server, session(), message, parsed, 0).apply(Boolean.TRUE));
        assertEquals(Boolean.TRUE, decoded);
        assertEquals(0x1234, parsed.version);
        assertArrayEquals(settings.keyData, parsed.sessionKey);
        // The address is the six bytes of the MAC address set in setUp.
        assertArrayEquals(new byte[]{2, 0x11, 0x22, 0x33, 0x44, 0x55}, parsed.address);
        assertArrayEquals(commandData, parsed.commandData);
        // The network info sent as the secret is read back into the publicKey field, and the
        // account bytes into token.
        assertArrayEquals(networkInfo, parsed.publicKey);
        assertArrayEquals(local.accountSecond, parsed.token);
        assertEquals(2, parsed.role);
        assertEquals(5180, parsed.frequency);
        // An empty device name is not sent, so userId stays null.
        assertEquals(name.isEmpty() ? null : name, parsed.userId);

        // the header tells the server the sender's device type: an untrusted sender passes the
        // trust check (and then needs its pre-shared key), a flipped trust flag is refused
        Object sent = await(server.sendRequest(new SecurityContext(), message));
        assertFalse(String.valueOf(sent), sent instanceof SimpleNameException);
        byte[] flipped = message.payload.clone();
        // Flipping the lowest bit of the first payload byte changes the trust flag while leaving
        // the rest of the message intact.
        flipped[0] ^= 1;
        Object refused = await(server.sendRequest(new SecurityContext(),
                new LtvRequestMessage(33, (short) 0x1234, message.senderId, flipped)));
        assertTrue(String.valueOf(refused), refused instanceof SimpleNameException);
    }

    @Test
    public void responseAttributesAreReadBackByTheClient() throws Exception {
        byte[] features = keyManager.getReceiverFeatureBlob();
        int used = 8 + 2 + 6 + 6 + (features.length > 0 ? 2 + features.length : 0);
        // The network info is sized to fill whole blocks. With no features, used is 22, so 10 + 16
        // = 26 bytes, and 22 + 26 = 48 fills three blocks.
        byte[] networkInfo = bytes((16 - used % 16) % 16 + 16, 60);
        Command command = new Command(33, 71, "peer", new byte[]{2});
        AuthResponseData served = new AuthResponseData(ConnectionType.AWARE);
        served.localInfo = networkInfo;
        served.role = 2;
        served.requestedRole = 2;
        served.frequency = 5200;
        ConnectionInfo connection = new ConnectionInfo(command, session(), AuthMethod.PRE_SHARED_KEY,
                DeviceType.CONTACT_DEVICE, served, 1, 0);
        // the server encrypts the reply with the IV updateReceivingConnectivity derives
        connection.visibility.iv = keyManager.deriveKey(connection.visibility, 33);
        LtvProtocolHandler server = new LtvProtocolHandler(keyManager, "server");
        LtvRequestMessage received = new LtvRequestMessage(33, (short) 5, "peer", new byte[0]);
        // The response step builds the reply from the connection and returns it as the second part
        // of an ObjectPair.
        ObjectPair built = (ObjectPair) await((Task) new AuthResponseStep(server, received, 0).apply(connection));
        LtvResponseMessage response = (LtvResponseMessage) built.second;
        assertEquals(33, response.sequenceNumber);
        // The reply's key index is the connection context's version.
        assertEquals(connection.visibility.version, response.keyIndex);
        // A successful reply starts with a 0 result byte; an error response carries its code there
        // instead.
        assertEquals(0, response.payload[0]);

        AuthResponseData asked = new AuthResponseData(ConnectionType.AWARE);
        AuthRequest request = request(command, session(), asked);
        // A new client handler reads the reply with a fresh session and fills asked with the role,
        // frequency, network info and address.
        Object result = await(new LtvProtocolHandler(keyManager, "client").handleResponse(request, response));
        assertTrue(String.valueOf(result), result instanceof AuthState);
        assertEquals(2, asked.role);
        assertEquals(5200, asked.frequency);
        assertArrayEquals(networkInfo, asked.networkInfo);
        // The address is compared in lower case, so its letter case does not matter.
        assertEquals("02:11:22:33:44:55", asked.address.toLowerCase());

        // a reply whose key index is not the encrypted version fails as a shared-key mismatch
        Object stale = await(new LtvProtocolHandler(keyManager, "client").handleResponse(request(command, session(),
                new AuthResponseData(ConnectionType.AWARE)), new LtvResponseMessage(33, (short) (response.keyIndex + 1), response.payload)));
        assertEquals(11, ((ErrorWithCode) stale).code);
    }

    @Test
    public void requestRunsThroughTheRealCipherToTheServerAndTheReplyBack() throws Exception {
        // one pre-shared token: the client finds it under the peer, the server under the sender id
        byte[] secret = bytes(32, 7);
        // One secret is stored twice: as a REQUEST for the peer name and as a RESPONSE under
        // "090909", the hex of the local ids.
        keyManager.sharedKeyRepository.storeToken(MessageKind.REQUEST, "peer", secret, 60_000L);
        keyManager.sharedKeyRepository.storeToken(MessageKind.RESPONSE, "090909", secret, 60_000L);
        AuthResponseData settings = new AuthResponseData(ConnectionType.AWARE);
        settings.keyData = bytes(16, 100);
        settings.mode = 2;
        // as ConnectionManager builds it: the MAC key is the key data sent
        SecurityContext clientContext = new SecurityContext();
        // The MAC key is the byte form of the settings, and the server must recover the key data
        // from it.
        clientContext.macKey = settings.toBytes();
        byte[] commandData = {2, 5, 6, 7, 8, 9, 10};
        AuthRequest request = request(new Command(33, 71, "peer", commandData), clientContext, settings);
        LtvProtocolHandler client = new LtvProtocolHandler(keyManager, "client");

        // startAuthentication assembles and encrypts the request through the real cipher,
        // returning the message to send.
        Object sent = await(client.startAuthentication(request));
        assertTrue(String.valueOf(sent), sent instanceof LtvRequestMessage);
        LtvRequestMessage message = (LtvRequestMessage) sent;
        SecurityContext serverContext = new SecurityContext();
        Object served = await(new LtvProtocolHandler(keyManager, "server").sendRequest(serverContext, message));
        assertTrue(String.valueOf(served), served instanceof ObjectPair);
        // After serving the request, the server context holds the same ticket as the client and
        // the key data as its MAC key.
        assertArrayEquals(clientContext.getTicket(), serverContext.getTicket());
        assertArrayEquals(settings.keyData, serverContext.macKey);
        LtvResponseMessage response = (LtvResponseMessage) ((ObjectPair) served).second;
        assertEquals(0, response.payload[0]);

        // Handling the reply fills the client's settings with the server's MAC address.
        Object result = await(client.handleResponse(request, response));
        assertTrue(String.valueOf(result), result instanceof AuthState);
        assertEquals("02:11:22:33:44:55", settings.address.toLowerCase());
        // both sides end with the same derived IV for the connection
        assertArrayEquals(serverContext.iv, clientContext.iv);
    }
}
