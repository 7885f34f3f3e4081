/*
 * Multipurpose wrapper whose int type, fixed at construction, decides what the untyped target
 * holds and which of the callback and keyset methods apply. Each method casts target to the class
 * it expects, so a method called on the wrong type fails with ClassCastException. The constructors
 * choose the target per type, ranging from a CopyOnWriteArraySet or a TelephonyManager to nested
 * AttachAction wrappers. The keyset path goes through readKeysetHandle or getPrimaryKeyset to a
 * type-6 wrapper around a Keyset; getPrimitive then validates it and wraps its enabled keys.
 * createKey and hasKeyId work on a KeysetBuilder target under this wrapper's lock.
 */
package app.core;

import aead.AeadCipher;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.aware.WifiAwareSession;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;

import androidx.appcompat.widget.q;
import androidx.profileinstaller.ProfileInstallReceiver;

import app.connection.SamsungAccountRepository;
import app.connection.SwitchFunction;
import app.continuity.discovery.PhoneVisibilityRepository;
import app.functional.Function2;
import app.functional.ObjectBiFunction;
import app.functional.ObjectTriFunction;
import app.identity.ResponderHost;
import app.mde.device.Packet;
import app.sharing.AwareTaskDispatcher;
import app.sharing.ResultHandler;
import app.social.SettingsPublisher;
import app.util.AppLog;
import app.wifi.ProfileCallback;
import app.wifi.ProfileCallbacks;

import app.ber.BerObject;
import app.ber.BerTagged;
import app.ber.TaggedBerB;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.z_2;

import common.Preconditions;

import continuity.ChannelRegistry;
import continuity.core.ServiceHolder;

import crypto.CryptoFormat;
import crypto.KeysetHandles;
import crypto.PrefixKey;
import crypto.PrimitiveEntry;
import crypto.PrimitiveRegistry;
import crypto.PrimitiveWrapper;

import events.EventCallback;

import torrevo.EncryptedKeysetProto;
import torrevo.KeyData;
import torrevo.KeyEntry;
import torrevo.KeyStatusEnum;
import torrevo.KeyTemplate;
import torrevo.Keyset;
import torrevo.KeysetBuilder;
import torrevo.OutputPrefixType;
import torrevo.RecordVersion;

import menu.MenuCallback;
import menu.MenuModel;
import menu.SubMenuModel;

import provider.ProviderTable;

import results.ResultCallback;

import sca.keystore.BundleValidator;
import sca.keystore.OwnerType;
import sca.keystore.ScaException;

import wifiaware.AttachCallback;

import java.io.CharConversionException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.CertificateParsingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class TaggedWrapper implements ProfileCallback, AttachCallback, EventCallback, ResponderHost, BundleValidator, ResultCallback, Function2, MenuCallback, session.SessionOwner {
    public static final int DEFAULT_TYPE = 0;
    /**
     * The class of this object depends on type. The (int, boolean) constructor leaves it null, and
     * no method in this class reassigns it after construction.
     */
    public Object target;
    public final int type;

    public TaggedWrapper(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Only type is set; the boolean is ignored and target stays null.
     */
    public TaggedWrapper(int type, boolean z) {
        this.type = type;
    }

    // Rethrows any throwable without the caller having to declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    public TaggedWrapper(int type) {
        this.type = type;
        // Type 18 gets an empty concurrent set. Every other value, including 0, runs the default
        // setup: it builds a type-15 wrapper over the fixed content Uri, calls the account
        // repository's checkSetUp, and makes a FamilyKeystoreClient on that wrapper the target.
        switch (type) {
            case 18:
                this.target = new CopyOnWriteArraySet<>();
                return;
            default:
                Uri parse = Uri.parse("content://com.samsung.android.scpm.family/");
                TaggedWrapper taggedWrapper = new TaggedWrapper(parse);
                SamsungAccountRepository.checkSetUp();
                OwnerType ownerType = OwnerType.USER;
                this.target = new family.FamilyKeystoreClient(taggedWrapper, "Family][Family");
                new ProviderTable(taggedWrapper, "Family][User");
                new ProviderTable(taggedWrapper, "Family][Device");
                return;
        }
    }

    public TaggedWrapper(Context context) {
        this.type = 20;
        this.target = (TelephonyManager) context.getSystemService("phone");
    }

    /**
     * The default branch of the int constructor uses this constructor, so the wrapper passed to
     * the keystore client carries a SwitchFunction(2, uri) target.
     */
    public TaggedWrapper(Uri uri) {
        this.type = 15;
        this.target = new SwitchFunction(2, uri);
    }

    public TaggedWrapper(ServiceHolder serviceHolder) {
        this.type = 19;
        this.target = new ChannelRegistry(serviceHolder, 1);
    }

    public TaggedWrapper(androidx.appcompat.widget.z_2 textView) {
        this.type = 1;
        this.target = new TextViewEmojiHelper(textView);
    }

    /**
     * Type 29 nests a type-0 wrapper around the same view, so target.target is the AttachAction.
     * wrapKeyListener and setCompatEnabled reach through exactly that two-level shape.
     */
    public TaggedWrapper(q view, int type) {
        this.type = type;
        switch (type) {
            case 29:
                this.target = new TaggedWrapper(view, 0);
                return;
            // Every type other than 29, including the nested 0, wraps the view directly in an
            // AttachAction.
            default:
                this.target = new AttachAction(view);
                return;
        }
    }

    /**
     * Builds a KeyTemplate from the type URL, all serialized.length bytes of serialized and the
     * TINK output prefix, and returns it as a type-5 wrapper; serialized must not be null.
     */
    public static TaggedWrapper fromSerializedKeyset(String typeUrl, byte[] serialized) {
        z_2 builder = KeyTemplate.newBuilder();
        builder.c();
        KeyTemplate.setTypeUrl((KeyTemplate) builder.K, typeUrl);
        com.google.crypto.tink.shaded.protobuf.j_2 value = ByteString.copyFrom(serialized, 0, serialized.length);
        builder.c();
        KeyTemplate.setValue((KeyTemplate) builder.K, value);
        OutputPrefixType outputPrefixType = OutputPrefixType.TINK;
        builder.c();
        KeyTemplate.setOutputPrefixType((KeyTemplate) builder.K, outputPrefixType);
        return new TaggedWrapper(5, (KeyTemplate) builder.a());
    }

    /**
     * Reads one BER object and returns it as BerTagged. An IOException from the read, or an object
     * of any other class, becomes CertificateParsingException. rethrow lets that checked exception
     * escape even though the method does not declare it.
     */
    public static BerTagged asn1TaggedObject(TaggedBerB taggedBerB) {
        try {
            BerObject berObject;
            try {
                berObject = taggedBerB.readObject();
            } catch (IOException e) {
                throw new CertificateParsingException("Failed to parse ASN1 sequence", e);
            }
            // A null object skips the class check and is returned as null.
            if (berObject != null && !(berObject instanceof BerTagged)) {
                throw new CertificateParsingException("Expected tagged object, found ".concat(berObject.getClass().getName()));
            }
            return (BerTagged) berObject;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Builds a 31-bit big-endian int from four random bytes, masking the top byte with 127 so the
     * sign bit is clear, and retries on 0, so the result lies in 1 to 2^31-1. For example, bytes
     * 0x80, 0, 0, 1 give 0x00000001 = 1.
     */
    public static int nextRandomId() {
        SecureRandom secureRandom = new SecureRandom();
        int i = 0;
        while (i == 0) {
            byte[] bytes = new byte[4];
            secureRandom.nextBytes(bytes);
            i = (bytes[3] & 255) | ((bytes[0] & Byte.MAX_VALUE) << 24) | ((bytes[1] & 255) << 16) | ((bytes[2] & 255) << 8);
        }
        return i;
    }

    /**
     * Parses the stored EncryptedKeysetProto from reader.readKeyset() and refuses an empty
     * ciphertext. It then decrypts with keysetEncryption, passing an empty array as the second
     * argument, and parses the plaintext as a Keyset. A keyset with zero keys is refused, and
     * unparsable plaintext is reported as a GeneralSecurityException about corrupted key material
     * rather than as a protobuf exception.
     */
    public static final TaggedWrapper readKeysetHandle(AttachAction reader, AeadCipher keysetEncryption) throws InvalidProtocolBufferException, CharConversionException, FileNotFoundException, GeneralSecurityException {
        EncryptedKeysetProto encryptedKeyset = EncryptedKeysetProto.parseFrom(reader.readKeyset(), ExtensionRegistryLite.a());
        if (encryptedKeyset.getEncryptedKeyset().size() == 0) {
            throw new GeneralSecurityException("empty keyset");
        }
        try {
            Keyset keyset = Keyset.parseFrom(keysetEncryption.decrypt(encryptedKeyset.getEncryptedKeyset().l(), new byte[0]), ExtensionRegistryLite.a());
            if (keyset.getKeyCount() <= 0) {
                throw new GeneralSecurityException("empty keyset");
            }
            return new TaggedWrapper(6, keyset);
        } catch (InvalidProtocolBufferException unused) {
            throw new GeneralSecurityException("invalid keyset, corrupted key material");
        }
    }

    @Override
    public final void onError() {
        // Delegates to the shared default callback whatever the type.
        ProfileCallbacks.DEFAULT.onError();
    }

    /**
     * Logs through the default callback first and then records status as the receiver's result
     * code; target must be a ProfileInstallReceiver here.
     */
    @Override
    public void onResult2(int status, Object extra) {
        ProfileCallbacks.DEFAULT.onResult2(status, extra);
        ((ProfileInstallReceiver) this.target).setResultCode(status);
    }

    /**
     * When a submenu closes, its root menu is closed with false; the event is then forwarded to
     * the MenuCallback read from target, when one is set.
     */
    @Override
    public final void onCloseMenu(MenuModel menu, boolean allMenusAreClosing) {
        if (menu instanceof SubMenuModel) {
            ((SubMenuModel) menu).parentMenu.getRootMenu().close(false);
        }
        MenuCallback callback = ((androidx.appcompat.widget.l_2) this.target).N;
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public final Object apply(Object obj) {
        // Spreads an array argument into a call. Type 25 needs exactly 2 elements for an
        // ObjectBiFunction target, and every other type needs exactly 3 for an ObjectTriFunction.
        // For example, a 2-element array on type 26 throws IllegalArgumentException reporting size
        // 2.
        switch (this.type) {
            case 25:
                Object[] objArr = (Object[]) obj;
                if (objArr.length != 2) {
                    throw new IllegalArgumentException("Array of size 2 expected but got " + objArr.length);
                }
                return ((ObjectBiFunction) this.target).apply(objArr[0], objArr[1]);
            default:
                Object[] objArr2 = (Object[]) obj;
                if (objArr2.length != 3) {
                    throw new IllegalArgumentException("Array of size 3 expected but got " + objArr2.length);
                }
                return ((ObjectTriFunction) this.target).combine(objArr2[0], objArr2[1], objArr2[2]);
        }
    }

    /**
     * Both attach failure callbacks stop all pre-enable work on the PhoneVisibilityRepository
     * target, passing the event name as the string argument.
     */
    @Override
    public void onAttachFailed() {
        ((PhoneVisibilityRepository) this.target).stopAllPreEnable("onAttachFailed");
    }

    @Override
    public void onDetached() {
        ((PhoneVisibilityRepository) this.target).stopAllPreEnable("onDetached");
    }

    /**
     * Returns false without forwarding when menu is the same object as presenter.L; otherwise the
     * presenter's MenuCallback decides, or false when it has none.
     */
    @Override
    public final boolean onOpenSubMenu(MenuModel menu) {
        androidx.appcompat.widget.l_2 presenter = (androidx.appcompat.widget.l_2) this.target;
        if (menu == presenter.L) {
            return false;
        }
        ((SubMenuModel) menu).item.getClass();
        presenter.getClass();
        MenuCallback callback = presenter.N;
        if (callback != null) {
            return callback.onOpenSubMenu(menu);
        }
        return false;
    }

    /**
     * Type 13 treats an int "result" equal to 1 as success, and the other types read the boolean
     * "RESULT". A missing key reads as 0 or false, so an absent result counts as failure. The
     * getClass calls only null-check target.
     */
    @Override
    public final boolean isSuccess(Bundle bundle) {
        switch (this.type) {
            case 13:
                ((ProfileInstallerHelper) this.target).getClass();
                return bundle.getInt("result") == 1;
            default:
                ((ProfileInstallerHelper) this.target).getClass();
                return bundle.getBoolean("RESULT");
        }
    }

    /**
     * A null bundle and a failed result both raise ScaException. On failure, the code and message
     * come from the bundle keys for this type, falling back to 90000000 and "no rmsg found." when
     * absent. For example, type 13 with result=0 and rcode=5 throws with code 5.
     */
    @Override
    public void validate(Bundle bundle) throws ScaException {
        switch (this.type) {
            case 13: {
                ProfileInstallerHelper helper = (ProfileInstallerHelper) this.target;
                if (bundle == null) {
                    throw new ScaException("Result(bundle) is null.", 90000000);
                }
                if (isSuccess(bundle)) {
                    return;
                }
                helper.getClass();
                int code = bundle.getInt("rcode", 90000000);
                helper.getClass();
                String message = bundle.getString("rmsg", "no rmsg found.");
                throw new ScaException(message, code);
            }
            // Types other than 13 read ERROR_CODE and MESSAGE in place of rcode and rmsg.
            default: {
                ProfileInstallerHelper helper = (ProfileInstallerHelper) this.target;
                if (bundle == null) {
                    throw new ScaException("Result(bundle) is null.", 90000000);
                }
                if (isSuccess(bundle)) {
                    return;
                }
                helper.getClass();
                int code = bundle.getInt("ERROR_CODE", 90000000);
                helper.getClass();
                String message = bundle.getString("MESSAGE", "no rmsg found.");
                throw new ScaException(message, code);
            }
        }
    }

    @Override
    public final void onAttached(WifiAwareSession wifiAwareSession) {
        AppLog.info("AwarePreEnabler", "enableImpl", "onAttached");
    }

    /**
     * NumberKeyListener and CancelHandler instances are returned unchanged, so wrapping twice
     * never nests; null maps to null, and anything else is wrapped in a CancelHandler. The cast
     * chain requires the type-29 shape: target is a TaggedWrapper whose own target is an
     * AttachAction.
     */
    public KeyListener wrapKeyListener(KeyListener keyListener) {
        if (!(keyListener instanceof NumberKeyListener)) {
            ((AttachAction) ((TaggedWrapper) this.target).target).getClass();
            if (!(keyListener instanceof CancelHandler)) {
                return keyListener == null ? null : new CancelHandler(keyListener);
            }
        }
        return keyListener;
    }

    /**
     * Casts the result of the KeysetBuilder target's a() to a Keyset, refuses an empty one, and
     * returns it as a type-6 wrapper. It shares this wrapper's lock with hasKeyId and createKey.
     */
    public synchronized TaggedWrapper getPrimaryKeyset() throws GeneralSecurityException {
        Keyset keyset = (Keyset) ((KeysetBuilder) this.target).a();
        if (keyset.getKeyCount() <= 0) {
            throw new GeneralSecurityException("empty keyset");
        }
        return new TaggedWrapper(6, keyset);
    }

    /**
     * Requires a type-6 target. It validates the keyset, builds an AwareTaskDispatcher holding one
     * primitive per ENABLED key grouped by output prefix, marks the primary, and passes the
     * dispatcher to the wrapper registered for inputPrimitiveClass. Keys in any other status are
     * skipped in both passes.
     */
    public Object getPrimitive(Class inputPrimitiveClass) throws GeneralSecurityException {
        Class primitiveClass = PrimitiveRegistry.getInputPrimitive(inputPrimitiveClass);
        if (primitiveClass == null) {
            throw new GeneralSecurityException("No wrapper found for ".concat(inputPrimitiveClass.getName()));
        }
        Keyset keyset = (Keyset) this.target;
        int status = KeysetHandles.STATUS;
        int primaryKeyId = keyset.getPrimaryKeyId();
        boolean allPublic = true;
        boolean hasPrimary = false;
        int enabledCount = 0;
        // First pass over ENABLED keys only: each needs key data and a known prefix, at most one
        // may carry the primary id, and allPublic stays true only while every enabled key is
        // asymmetric public.
        for (KeyEntry keyEntry : (List<KeyEntry>) keyset.getKeyList()) {
            if (keyEntry.getStatus() == KeyStatusEnum.ENABLED) {
                if (!keyEntry.hasKeyData()) {
                    throw new GeneralSecurityException(String.format("key %d has no key data", Integer.valueOf(keyEntry.getKeyId())));
                }
                if (keyEntry.getOutputPrefixType() == OutputPrefixType.UNKNOWN_PREFIX) {
                    throw new GeneralSecurityException(String.format("key %d has unknown prefix", Integer.valueOf(keyEntry.getKeyId())));
                }
                if (keyEntry.getStatus() == KeyStatusEnum.UNKNOWN_STATUS) {
                    throw new GeneralSecurityException(String.format("key %d has unknown status", Integer.valueOf(keyEntry.getKeyId())));
                }
                if (keyEntry.getKeyId() == primaryKeyId) {
                    if (hasPrimary) {
                        throw new GeneralSecurityException("keyset contains multiple primary keys");
                    }
                    hasPrimary = true;
                }
                if (keyEntry.getKeyData().getKeyMaterialType() != RecordVersion.ASYMMETRIC_PUBLIC) {
                    allPublic = false;
                }
                enabledCount++;
            }
        }
        if (enabledCount == 0) {
            throw new GeneralSecurityException("keyset must contain at least one ENABLED key");
        }
        // A missing primary is accepted only when every enabled key is public; any enabled key of
        // another material type makes the primary mandatory.
        if (!hasPrimary && !allPublic) {
            throw new GeneralSecurityException("keyset doesn't contain a valid primary key");
        }
        AwareTaskDispatcher awareTaskDispatcher = new AwareTaskDispatcher(primitiveClass);
        // Second pass: each enabled key gets a primitive from PrimitiveRegistry for its type URL
        // and key value, and is stored under its prefix in the dispatcher's primary map.
        for (KeyEntry keyEntry2 : (List<KeyEntry>) keyset.getKeyList()) {
            KeyStatusEnum entryStatus = keyEntry2.getStatus();
            KeyStatusEnum enabled = KeyStatusEnum.ENABLED;
            if (entryStatus == enabled) {
                Object primitive = PrimitiveRegistry.getPrimitive(keyEntry2.getKeyData().getTypeUrl(), keyEntry2.getKeyData().getValue(), primitiveClass);
                ConcurrentHashMap map = (ConcurrentHashMap) awareTaskDispatcher.primary;
                if (keyEntry2.getStatus() != KeyStatusEnum.ENABLED) {
                    throw new GeneralSecurityException("only ENABLED key is allowed");
                }
                // Output prefix: a marker byte followed by the key id, or none for raw keys.
                int ordinal = keyEntry2.getOutputPrefixType().ordinal();
                byte[] prefix;
                // Ordinal 1 uses marker byte 1, ordinals 2 and 4 use marker 0, and ordinal 3 uses
                // the raw prefix; any other ordinal throws. The id is written big-endian, so id
                // 0x01020304 at ordinal 1 gives 01 01 02 03 04.
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal == 3) {
                            prefix = CryptoFormat.RAW_PREFIX;
                        } else {
                            if (ordinal != 4) {
                                throw new GeneralSecurityException("unknown output prefix type");
                            }
                            prefix = ByteBuffer.allocate(5).put((byte) 0).putInt(keyEntry2.getKeyId()).array();
                        }
                    } else {
                        prefix = ByteBuffer.allocate(5).put((byte) 0).putInt(keyEntry2.getKeyId()).array();
                    }
                } else {
                    prefix = ByteBuffer.allocate(5).put((byte) 1).putInt(keyEntry2.getKeyId()).array();
                }
                PrimitiveEntry entry = new PrimitiveEntry(primitive, prefix, keyEntry2.getStatus(), keyEntry2.getOutputPrefixType());
                ArrayList arrayList = new ArrayList();
                arrayList.add(entry);
                PrefixKey prefixKey = new PrefixKey(entry.getIdentifier());
                // put returns the previous list for this prefix. When one exists, the entry is
                // stored again appended to it, so keys sharing a prefix build up in key-list order
                // and every stored list stays unmodifiable.
                List list = (List) map.put(prefixKey, Collections.unmodifiableList(arrayList));
                if (list != null) {
                    ArrayList arrayList2 = new ArrayList();
                    arrayList2.addAll(list);
                    arrayList2.add(entry);
                    map.put(prefixKey, Collections.unmodifiableList(arrayList2));
                }
                // The primary's entry is already in the map when getCachedList is asked for its
                // identifier, and it is then stored as the dispatcher's secondary.
                if (keyEntry2.getKeyId() == keyset.getPrimaryKeyId()) {
                    if (entry.status != enabled) {
                        throw new IllegalArgumentException("the primary entry has to be ENABLED");
                    }
                    if (awareTaskDispatcher.getCachedList(entry.getIdentifier()).isEmpty()) {
                        throw new IllegalArgumentException("the primary entry cannot be set to an entry which is not held by this primitive set");
                    }
                    awareTaskDispatcher.secondary = entry;
                }
            }
        }
        // The wrapper is looked up by the caller's class, and its input class must equal the class
        // held in tertiary or the call fails.
        Class cls2 = (Class) awareTaskDispatcher.tertiary;
        PrimitiveWrapper wrapper = (PrimitiveWrapper) PrimitiveRegistry.primitiveWrappers.get(inputPrimitiveClass);
        if (wrapper == null) {
            throw new GeneralSecurityException("No wrapper found for ".concat(cls2.getName()));
        }
        if (!wrapper.getInputPrimitiveClass().equals(cls2)) {
            throw new GeneralSecurityException("Wrong input primitive class, expected " + wrapper.getInputPrimitiveClass() + ", got " + cls2);
        }
        return wrapper.wrap(awareTaskDispatcher);
    }

    /**
     * Scans the key list of the Keyset reached through the builder while holding this wrapper's
     * lock. It returns true at the first key with a matching id, and false when none matches or
     * the list is empty.
     */
    public boolean hasKeyId(int keyId) {
        synchronized (this) {
            Iterator it = Collections.unmodifiableList(((Keyset) ((KeysetBuilder) this.target).K).getKeyList()).iterator();
            do {
                if (!it.hasNext()) {
                    return false;
                }
            } while (((KeyEntry) it.next()).getKeyId() != keyId);
        }
        return true;
    }

    /**
     * Creates key data from the template, then draws random ids until hasKeyId reports one unused;
     * the nested lock is legal because Java monitors are reentrant. An UNKNOWN_PREFIX template
     * falls back to TINK. The entry is returned without being added to the keyset, so its id is
     * not reserved until the caller inserts it.
     */
    public KeyEntry createKey(KeyTemplate keyFormat) throws GeneralSecurityException {
        synchronized (this) {
            KeyData data = PrimitiveRegistry.newKeyData(keyFormat);
            int keyId = nextRandomId();
            while (hasKeyId(keyId)) {
                keyId = nextRandomId();
            }
            OutputPrefixType outputPrefixType = keyFormat.getOutputPrefixType();
            if (outputPrefixType == OutputPrefixType.UNKNOWN_PREFIX) {
                outputPrefixType = OutputPrefixType.TINK;
            }
            z_2 atomicReference = KeyEntry.newBuilder();
            atomicReference.c();
            KeyEntry.setKeyData((KeyEntry) atomicReference.K, data);
            atomicReference.c();
            KeyEntry.setKeyId((KeyEntry) atomicReference.K, keyId);
            KeyStatusEnum status = KeyStatusEnum.UNKNOWN_STATUS;
            atomicReference.c();
            KeyEntry.setStatus((KeyEntry) atomicReference.K);
            atomicReference.c();
            KeyEntry.setOutputPrefixType((KeyEntry) atomicReference.K, outputPrefixType);
            KeyEntry keyData = (KeyEntry) atomicReference.a();
            try {
                return keyData;
            }
            catch (Throwable th) {
                throw new IllegalMonitorStateException();
            }
        }
    }

    /**
     * Target must be a SettingsPublisher; a Packet built with 4 is sent on its channel.
     */
    public void postSettingsUpdate() {
        ((SettingsPublisher) this.target).channel.send(new Packet(4));
    }

    /**
     * Target must be a ResultHandler; complete is called before release.
     */
    @Override
    public void onResult(Object obj) {
        ResultHandler resultHandler = (ResultHandler) this.target;
        resultHandler.complete();
        resultHandler.release();
    }

    /**
     * Reaches through the type-29 nesting to the EmojiWatcher held in the AttachAction's secondary
     * field. Passing the current value does nothing. A real change first removes the watcher's
     * init callback, if any, then stores the flag, and when enabling refreshes the text view with
     * i_2.a().b().
     */
    public void setCompatEnabled(boolean enabled) {
        EmojiWatcher watcher = (EmojiWatcher) ((AttachAction) ((TaggedWrapper) this.target).target).secondary;
        if (watcher.enabled != enabled) {
            if (watcher.initCallback != null) {
                androidx.emoji2.text.i_2 emojiCompat = androidx.emoji2.text.i_2.a();
                EmojiInitCallback initCallback = watcher.initCallback;
                emojiCompat.getClass();
                Preconditions.checkNotNull(initCallback, "initCallback cannot be null");
                ReentrantReadWriteLock reentrantReadWriteLock = emojiCompat.a;
                reentrantReadWriteLock.writeLock().lock();
                // The write lock from emojiCompat.a is released on both paths, so a failing remove
                // still unlocks before the exception is rethrown.
                try {
                    emojiCompat.b.remove(initCallback);
                    reentrantReadWriteLock.writeLock().unlock();
                } catch (Throwable th) {
                    reentrantReadWriteLock.writeLock().unlock();
                    throw th;
                }
            }
            watcher.enabled = enabled;
            if (enabled) {
                EmojiWatcher.refreshText(watcher.textView, androidx.emoji2.text.i_2.a().b());
            }
        }
    }

    /**
     * Type 6 renders the result of KeysetHandles.getKeysetInfo for its Keyset; any other type
     * falls back to Object.toString.
     */
    @Override
    public String toString() {
        switch (this.type) {
            case 6:
                return KeysetHandles.getKeysetInfo((Keyset) this.target).toString();
            default:
                return super.toString();
        }
    }
}
