package auth.token;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.mde.device.MessageKind;
import app.message.AuthMessage;
import app.message.MessageBuilder;
import app.message.attr.AuthAttributeType;
import app.netutil.ServiceContainer;
import app.session.AppSessionManager;
import app.task.Task;

import disposables.Disposable;
import observers.Observer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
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
        Context context = RuntimeEnvironment.getApplication();
        ServiceContainer container = new ServiceContainer(context);
        repository = new SharedKeyRepository(null, container.getStoreA(), new AppSessionManager(container, 5));
    }

    /** Waits for a task's one result: the value on success, the Throwable on error. */
    public static Object await(Task task) throws InterruptedException {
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
        assertTrue("task did not finish", done.await(5, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void pinDerivationIsPbkdf2With1000RoundsAnd256BitsAndNeedsA16ByteSalt() throws Exception {
        byte[] salt = "0123456789abcdef".getBytes("US-ASCII");
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec("482913".toCharArray(), salt, 1000, 256)).getEncoded();

        byte[] derived = SharedKeyRepository.deriveKey("482913", "PBKDF2WithHmacSHA256", salt);
        assertArrayEquals(expected, derived);
        assertArrayEquals(derived, SharedKeyRepository.deriveKey("482913", "PBKDF2WithHmacSHA256", salt.clone()));
        assertNull(SharedKeyRepository.deriveKey("482913", "PBKDF2WithHmacSHA256", Arrays.copyOf(salt, 15)));
        assertNull(SharedKeyRepository.deriveKey("482913", "NoSuchKdf", salt));
    }

    @Test
    public void tokensAreKeptPerPeerAndKindUntilTheyExpireOrAreRemoved() {
        byte[] value = {1, 2, 3, 4};
        repository.storeToken(MessageKind.REQUEST, "peer-a", value, 60_000);
        repository.storeToken(MessageKind.RESPONSE, "peer-b", new byte[] {9}, -1);

        assertArrayEquals(value, repository.getToken("peer-a", MessageKind.REQUEST).value);
        assertNull(repository.getToken("peer-a", MessageKind.RESPONSE));
        assertNull(repository.getToken("peer-c", MessageKind.REQUEST));
        // an expired token is reported as absent
        assertNull(repository.getToken("peer-b", MessageKind.RESPONSE));

        repository.removeToken("peer-a", MessageKind.RESPONSE);
        assertArrayEquals(value, repository.getToken("peer-a", MessageKind.REQUEST).value);
        repository.removeToken("peer-a", MessageKind.REQUEST);
        assertNull(repository.getToken("peer-a", MessageKind.REQUEST));
    }

    @Test
    public void pinCodeIsTheMagnitudeOfTheFirstTwoKeyBytesInThreeDigitsEach() {
        assertEquals("005012", repository.createPinCode(new SecretKeySpec(new byte[] {5, (byte) 0xF4, 7}, "AES")));
        assertEquals("128000", repository.createPinCode(new SecretKeySpec(new byte[] {(byte) 0x80, 0}, "AES")));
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

        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(Arrays.copyOf(iv, 16)));
        byte[] sealed = cipher.doFinal(combined);
        assertArrayEquals(cipher.doFinal(authData), result.getAttribute(AuthAttributeType.AUTH_DATA));
        assertArrayEquals(Arrays.copyOf(sealed, 16), result.getAttribute(AuthAttributeType.NETWORK_KEY));
        assertArrayEquals(Arrays.copyOfRange(sealed, 16, 48), result.getAttribute(AuthAttributeType.LAN_EXTRAS));
        assertEquals(0, result.getAttribute(AuthAttributeType.COMBINED_NETWORK_KEY_LAN_EXTRAS).length);
    }

    @Test
    public void encryptRequestFailsForAWrongModeAShortIvOrAPartialBlock() throws Exception {
        SecretKey key = new SecretKeySpec(bytes(16, 1), "AES");
        assertTrue(await(repository.encrypt(null)) instanceof IllegalArgumentException);
        MessageBuilder decrypting = new MessageBuilder(bytes(16, 0), key, false).set(AuthAttributeType.TOKEN, bytes(16, 0));
        assertTrue(await(repository.encrypt(decrypting)) instanceof IllegalArgumentException);

        MessageBuilder shortIv = new MessageBuilder(bytes(15, 0), key, false).put(AuthAttributeType.TOKEN, bytes(16, 0));
        assertTrue(await(repository.encrypt(shortIv)) instanceof IllegalStateException);
        MessageBuilder partial = new MessageBuilder(bytes(16, 0), key, false).put(AuthAttributeType.TOKEN, bytes(20, 0));
        assertTrue(await(repository.encrypt(partial)) instanceof IllegalStateException);
    }

    public static byte[] bytes(int length, int start) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (start + i);
        }
        return out;
    }
}
