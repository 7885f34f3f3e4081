/*
 * Exercises the shared key repository directly, built over a fresh container's resolver and store
 * and a new session manager. PIN and buddy-hash checks compare against the JCE and SHA-256 run by
 * hand, and token checks walk the store's lookup and expiry. The encryption checks drive the
 * asynchronous encrypt task through await and compare each attribute with AES-CBC computed here.
 */
package auth.token;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.device2.AccountInfo;
import app.device2.CloudMdeRepository;
import app.functional.ObjectConsumer;
import app.mde.device.MessageKind;
import app.message.AuthMessage;
import app.message.MessageBuilder;
import app.message.attr.AuthAttributeType;
import app.netutil.ServiceContainer;
import app.session.AppSessionManager;
import app.task.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session key store: PIN-based key derivation, the token store with its expiry rule, the PIN
 * code shown to the user and the local AES-CBC cipher request.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedKeyRepositoryTest {
    private SharedKeyRepository repository;

    @Before
    public void setUp() {
        ServiceContainer container = new ServiceContainer(RuntimeEnvironment.getApplication());
        // The container is built directly, not through NetworkUtil, so each test gets its own
        // resolver and store.
        repository = new SharedKeyRepository(container.getResolver(), container.getStoreA(), new AppSessionManager(container, 5));
    }

    /** Waits for a task's one result: the value on success, the Throwable on error. */
    public static Object await(Task task) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        // The same future completes from either callback, so an error arrives as a returned
        // Throwable rather than an exception and callers test it with instanceof; get throws
        // TimeoutException if neither fires within 5 seconds.
        task.then((ObjectConsumer) result::complete, (ObjectConsumer) result::complete);
        return result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void pinDerivationIsPbkdf2With1000RoundsAnd256BitsAndNeedsA16ByteSalt() throws Exception {
        byte[] salt = "0123456789abcdef".getBytes("US-ASCII");
        // The expected key comes from the JCE with the same 1000 rounds and 256-bit length, so a
        // match shows deriveKey uses exactly those parameters.
        byte[] expected = pbkdf2("PBKDF2WithHmacSHA256", "482913", salt);

        byte[] derived = SharedKeyRepository.deriveKey("482913", "PBKDF2WithHmacSHA256", salt);
        assertArrayEquals(expected, derived);
        assertArrayEquals(derived, SharedKeyRepository.deriveKey("482913", "PBKDF2WithHmacSHA256", salt.clone()));
        // A 15-byte salt and an unknown algorithm name both yield null rather than an exception.
        assertNull(SharedKeyRepository.deriveKey("482913", "PBKDF2WithHmacSHA256", Arrays.copyOf(salt, 15)));
        assertNull(SharedKeyRepository.deriveKey("482913", "NoSuchKdf", salt));
    }

    @Test
    public void tokensAreKeptPerPeerAndKindUntilTheyExpireOrAreRemoved() {
        byte[] value = {1, 2, 3, 4};
        repository.storeToken(MessageKind.REQUEST, "peer-a", value, 60_000);
        // A lifetime of -1 ms leaves this token expired as soon as it is stored.
        repository.storeToken(MessageKind.RESPONSE, "peer-b", new byte[] {9}, -1);

        assertArrayEquals(value, repository.getToken("peer-a", MessageKind.REQUEST).value);
        assertNull(repository.getToken("peer-a", MessageKind.RESPONSE));
        assertNull(repository.getToken("peer-c", MessageKind.REQUEST));
        // an expired token is reported as absent
        assertNull(repository.getToken("peer-b", MessageKind.RESPONSE));

        // Removal is per kind: removing RESPONSE for peer-a leaves its REQUEST token in place.
        repository.removeToken("peer-a", MessageKind.RESPONSE);
        assertArrayEquals(value, repository.getToken("peer-a", MessageKind.REQUEST).value);
        repository.removeToken("peer-a", MessageKind.REQUEST);
        assertNull(repository.getToken("peer-a", MessageKind.REQUEST));
    }

    @Test
    public void pinCodeIsTheMagnitudeOfTheFirstTwoKeyBytesInThreeDigitsEach() {
        // 0xF4 is the signed byte -12, so its magnitude 12 prints as 012 after 005; the third byte
        // does not appear.
        assertEquals("005012", repository.createPinCode(new SecretKeySpec(new byte[] {5, (byte) 0xF4, 7}, "AES")));
        // 0x80 is -128, magnitude 128, and a zero byte prints as 000.
        assertEquals("128000", repository.createPinCode(new SecretKeySpec(new byte[] {(byte) 0x80, 0}, "AES")));
    }

    @Test
    public void bothEndsHashPurposeThenRequesterThenResponderCertificateIntoTheBuddyHash() throws Exception {
        // The responder gets a null store and session manager; building the hash works with only
        // the account read through its source.
        SharedKeyRepository responder = new SharedKeyRepository(
                new ServiceContainer(RuntimeEnvironment.getApplication()).getResolver(), null, null);
        ((CloudMdeRepository) repository.source).account = new AccountInfo("requester-cert", new byte[5]);
        ((CloudMdeRepository) responder.source).account = new AccountInfo("responder-cert", new byte[5]);
        // Both sides must reach the same digest: the purpose digit, then the requester's
        // certificate, then the responder's, cut to 8 bytes; the boolean tells whether the caller
        // is the requester and so which certificate goes first.
        byte[] expected = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest("2requester-certresponder-cert".getBytes(StandardCharsets.UTF_8)), 8);

        assertArrayEquals(expected, repository.createBuddyHash("responder-cert", 2, true));
        assertArrayEquals(expected, responder.createBuddyHash("requester-cert", 2, false));
        // With no peer certificate the result is 8 zero bytes.
        assertArrayEquals(new byte[8], repository.createBuddyHash(null, 2, true));
    }

    @Test
    public void encryptRequestRunsAesCbcWithTheFirst16IvBytesAndSplitsTheCombinedKey() throws Exception {
        SecretKey key = new SecretKeySpec(bytes(16, 1), "AES");
        byte[] iv = bytes(20, 50);
        byte[] combined = bytes(48, 100);
        byte[] authData = bytes(32, 7);
        MessageBuilder request = new MessageBuilder(iv, key, false)
                .put(AuthAttributeType.AUTH_DATA, authData)
                .put(AuthAttributeType.COMBINED_NETWORK_KEY_LAN_EXTRAS, combined);

        AuthMessage result = (AuthMessage) await(repository.encrypt(request));

        // the fill the program adds to each value is the one PKCS#5 padding gives
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Only the first 16 of the 20 IV bytes serve as the CBC IV.
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(iv, 16)));
        // doFinal resets the cipher to its initial state, so each expected value is enciphered as
        // a separate message from the same IV, matching what the repository returns per attribute.
        byte[] sealed = cipher.doFinal(combined);
        assertArrayEquals(cipher.doFinal(authData), result.getAttribute(AuthAttributeType.AUTH_DATA));
        assertArrayEquals(Arrays.copyOf(sealed, 16), result.getAttribute(AuthAttributeType.NETWORK_KEY));
        // The 48-byte combined value pads to 64 bytes; the first 16 go to NETWORK_KEY, the other
        // 48 to LAN_EXTRAS, and the combined attribute is left empty.
        assertArrayEquals(Arrays.copyOfRange(sealed, 16, 64), result.getAttribute(AuthAttributeType.LAN_EXTRAS));
        assertEquals(0, result.getAttribute(AuthAttributeType.COMBINED_NETWORK_KEY_LAN_EXTRAS).length);
    }

    @Test
    public void encryptRequestFailsForAWrongModeOrAShortIvAndPadsAPartialBlock() throws Exception {
        SecretKey key = new SecretKeySpec(bytes(16, 1), "AES");
        // A null request and a builder whose value was given through set instead of put both fail
        // with IllegalArgumentException, delivered as the task's error.
        assertTrue(await(repository.encrypt(null)) instanceof IllegalArgumentException);
        MessageBuilder decrypting = new MessageBuilder(bytes(16, 0), key, false).set(AuthAttributeType.TOKEN, bytes(16, 0));
        assertTrue(await(repository.encrypt(decrypting)) instanceof IllegalArgumentException);

        MessageBuilder shortIv = new MessageBuilder(bytes(15, 0), key, false).put(AuthAttributeType.TOKEN, bytes(16, 0));
        // An IV shorter than 16 bytes fails with IllegalStateException instead.
        assertTrue(await(repository.encrypt(shortIv)) instanceof IllegalStateException);
        // NoPadding takes whole blocks: a partial block is filled to the next one as PKCS#5 fills it
        MessageBuilder partial = new MessageBuilder(bytes(16, 0), key, false).put(AuthAttributeType.TOKEN, bytes(20, 0));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(bytes(16, 0)));
        // 20 bytes pad to 32, the same bytes PKCS#5 gives.
        assertArrayEquals(cipher.doFinal(bytes(20, 0)),
                ((AuthMessage) await(repository.encrypt(partial))).getAttribute(AuthAttributeType.TOKEN));
    }

    public static byte[] pbkdf2(String algorithm, String password, byte[] salt) throws Exception {
        return SecretKeyFactory.getInstance(algorithm)
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1000, 256)).getEncoded();
    }

    public static byte[] bytes(int length, int start) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            // The cast wraps past 255, so bytes(4, 254) gives fe ff 00 01.
            out[i] = (byte) (start + i);
        }
        return out;
    }
}
