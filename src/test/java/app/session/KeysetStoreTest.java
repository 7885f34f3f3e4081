/*
 * Writes keysets into the TOKEN_STORAGE shared preferences as hex and reads them back through
 * AppSessionManager, first as a hand-encoded keyset in the clear, then as one the manager
 * generates itself and stores encrypted under a KeysetAead master key. For the hand-encoded keyset
 * the key bytes are known, so a ciphertext sealed directly with javax.crypto AES-GCM must open
 * through the keyset's CipherPrimitive. The generated keyset must read back on a second start with
 * the same master key, fail to read without it while staying stored, and with neither a stored
 * value nor a template there is no keyset.
 */
package app.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.TaggedWrapper;
import app.util.StringUtil;
import com.google.crypto.tink.shaded.protobuf.s_2;
import crypto.KeysetAead;
import keyset.CipherPrimitive;
import torrevo.EncryptedKeysetProto;
import torrevo.KeyStatusEnum;
import torrevo.Keyset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keyset store: a Tink keyset kept as hex in shared preferences, in the clear or encrypted under
 * a master AEAD, is read back, generated when missing, and gives an AES-GCM primitive.
 */
@RunWith(RobolectricTestRunner.class)
public class KeysetStoreTest {
    /**
     * Type URL of the Tink AES-GCM key type, used both in the hand-encoded key data and for the
     * generation template.
     */
    private static final String AES_GCM = "type.googleapis.com/google.crypto.tink.AesGcmKey";
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Loading this class by name runs its static initialiser before any keyset is read.
        Class.forName("crypto.hybrid.CryptoRegistry");
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("TOKEN_STORAGE", 0);
    }

    /**
     * Builds a manager on one preference name; masterKey null reads the value in the clear, and
     * canGenerate decides whether a template is there for generating a missing keyset.
     */
    private AppSessionManager manager(String name, KeysetAead masterKey, boolean canGenerate) {
        AppSessionManager manager = new AppSessionManager();
        manager.usePreferences(context, name);
        manager.fourth = masterKey;
        manager.fifth = canGenerate ? TaggedWrapper.fromSerializedKeyset(AES_GCM, new byte[] {0x10, 16}) : null;
        return manager;
    }

    private static TaggedWrapper keyset(AppSessionManager manager) throws Exception {
        return ((TaggedWrapper) manager.build().target).getPrimaryKeyset();
    }

    /**
     * Writes a length-delimited protobuf field: tag byte, one length byte, then the parts joined;
     * the single length byte only holds for content under 128 bytes.
     */
    private static byte[] field(int tag, byte[]... parts) throws Exception {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.write(part);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        out.write(content.size());
        content.writeTo(out);
        return out.toByteArray();
    }

    @Test
    public void aStoredTinkKeysetIsReadAndItsKeyOpensATinkCiphertext() throws Exception {
        byte[] aesKey = new byte[16];
        Arrays.fill(aesKey, (byte) 0x5A);
        // Key data: the type URL, the value holding the 16 raw AES key bytes, then the key
        // material type field.
        byte[] keyData = field(0x0A, field(0x0A, AES_GCM.getBytes(StandardCharsets.US_ASCII)),
                field(0x12, field(0x1A, aesKey)), new byte[] {0x18, 0x01});
        // Key { key_data, status ENABLED, key_id 0x12345, output_prefix TINK }
        byte[] key = field(0x12, keyData, new byte[] {0x10, 0x01, 0x18, (byte) 0xC5, (byte) 0xC6, 0x04, 0x20, 0x01});
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The stored keyset starts with its primary key id, the same varint as the key's own id,
        // then the one key.
        stored.write(new byte[] {0x08, (byte) 0xC5, (byte) 0xC6, 0x04});
        stored.write(key);
        // Stored as hex under the name "plain", the same form the manager reads back.
        prefs.edit().putString("plain", StringUtil.toHex(stored.toByteArray())).commit();

        TaggedWrapper handle = keyset(manager("plain", null, false));
        Keyset keyset = (Keyset) handle.target;
        assertEquals(0x12345, keyset.getPrimaryKeyId());
        assertEquals(KeyStatusEnum.ENABLED, keyset.getKey(0).getStatus());
        assertEquals(AES_GCM, keyset.getKey(0).getKeyData().getTypeUrl());
        assertArrayEquals(stored.toByteArray(), keyset.b());

        byte[] nonce = new byte[12];
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, nonce));
        byte[] prefix = {1, 0, 1, 0x23, 0x45};
        byte[] sealed = gcm.doFinal("hello".getBytes(StandardCharsets.UTF_8));
        // The ciphertext is the 5-byte prefix, then 12 zero bytes at positions 5 to 16 left by
        // copyOf, matching the all-zero nonce, then the GCM output with its tag.
        byte[] ciphertext = Arrays.copyOf(prefix, 17 + sealed.length);
        System.arraycopy(sealed, 0, ciphertext, 17, sealed.length);
        CipherPrimitive primitive = (CipherPrimitive) handle.getPrimitive(CipherPrimitive.class);
        assertEquals("hello", new String(primitive.decrypt(ciphertext, new byte[0]), StandardCharsets.UTF_8));
        // Encrypting through the primitive must start with the same 5-byte prefix as the
        // hand-built ciphertext.
        assertArrayEquals(prefix, Arrays.copyOf(primitive.encrypt(new byte[3], null), 5));
    }

    @Test
    public void aMissingKeysetIsGeneratedStoredEncryptedAndReadBackByTheNextStart() throws Exception {
        KeysetAead masterKey = new KeysetAead(new SecretKeySpec(new byte[32], "AES"));
        // Nothing is stored under "sealed", so the template generates a keyset with one enabled
        // key, which is also the primary.
        TaggedWrapper created = keyset(manager("sealed", masterKey, true));
        Keyset keyset = (Keyset) created.target;
        assertEquals(1, keyset.getKeyCount());
        assertEquals(keyset.getKey(0).getKeyId(), keyset.getPrimaryKeyId());
        assertEquals(KeyStatusEnum.ENABLED, keyset.getKey(0).getStatus());

        String stored = prefs.getString("sealed", null);
        EncryptedKeysetProto sealed = EncryptedKeysetProto.parseFrom(StringUtil.hexToBytes(stored), s_2.a());
        // The stored hex is an EncryptedKeysetProto whose encrypted part, opened with the master
        // key and empty associated data, parses back to the generated keyset.
        assertEquals(keyset, Keyset.parseFrom(masterKey.decrypt(sealed.getEncryptedKeyset().l(), new byte[0]), s_2.a()));

        // A second manager on the same name must read the stored keyset rather than generate a new
        // one, so both sides can exchange ciphertexts.
        TaggedWrapper reopened = keyset(manager("sealed", masterKey, true));
        assertEquals(keyset, reopened.target);
        byte[] sealedText = ((CipherPrimitive) created.getPrimitive(CipherPrimitive.class)).encrypt(new byte[] {7}, new byte[0]);
        assertArrayEquals(new byte[] {7}, ((CipherPrimitive) reopened.getPrimitive(CipherPrimitive.class)).decrypt(sealedText, new byte[0]));

        // without the master key the stored value does not read, and it is not replaced
        try {
            // Without the master key the encrypted value cannot be read as a keyset; the template
            // must not then replace it, as the following check on the stored string shows.
            keyset(manager("sealed", null, true));
            fail("an encrypted keyset read without its master key");
        } catch (java.io.IOException | GeneralSecurityException expected) {
        }
        assertEquals(stored, prefs.getString("sealed", null));
    }

    @Test(expected = GeneralSecurityException.class)
    public void withNeitherAStoredKeysetNorATemplateThereIsNoKeyset() throws Exception {
        // No stored value and no template: building fails with GeneralSecurityException.
        keyset(manager("none", null, false));
    }
}
