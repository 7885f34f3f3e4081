/*
 * Collects several unrelated helpers around one object whose six untyped holders (first to sixth)
 * take on different roles depending on which constructor built it. Those roles include device and
 * SIM details, GATT response sending, drawable tint lookup, app-update status and the request URL
 * for it, a keyset that is loaded or generated and then persisted to preferences, and registries
 * of peers and device properties that notify listeners. Methods cast the holders to the type their
 * constructor put there, so each method only works on an instance built for it. For keysets,
 * usePreferences must run before build, and build sets the AEAD holder before loading the keyset
 * because both loading and persisting branch on it.
 */
package app.session;

import app.util.AppLog;
import app.util.StringUtil;

import secureprefs.EncryptedPrefs;
import secureprefs.KeyEncryptionAlgorithm;
import secureprefs.MasterKeyHandle;
import secureprefs.PrefValueEncryption;

import app.algorithm.AlgorithmUtils;

import bluetooth.FieldMatcher;

import crypto.KeysetHandles;

import app.connection.TaskDispatcher;
import app.connection.TaskRunner;

import torrevo.EncryptedKeysetProto;
import torrevo.KeyEntry;
import torrevo.KeyInfo;
import torrevo.KeyStatusEnum;
import torrevo.KeyTemplate;
import torrevo.Keyset;
import torrevo.KeysetBuilder;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.appcompat.widget.G_2;
import androidx.appcompat.widget.Y_2;
import androidx.appcompat.widget.r_2;
import androidx.appcompat.widget.s0_2;

import com.google.crypto.tink.shaded.protobuf.B_2;
import com.google.crypto.tink.shaded.protobuf.I_2;
import com.google.crypto.tink.shaded.protobuf.j_2;
import com.google.crypto.tink.shaded.protobuf.s_2;
import com.google.crypto.tink.shaded.protobuf.z_2;

import java.io.CharConversionException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.ProviderException;
import java.util.EnumMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.mde.device.MessageKind;
import app.mde.device.PairingStatus;
import app.mde.device.PeerInfo;
import app.mde.device.PropertyContainer;

import app.data.DataStore;

import app.device4.PrivacyMask;
import app.device4.SystemApi;

import app.core.TaggedWrapper;
import app.core.AttachAction;

import app.nsd.NsdServerRepository;
import app.netutil.ServiceContainer;
import app.mapping.StringIntMapper;
import app.update.AppUpdateCallback;
import colorutil.ColorBlend;
import app.component.ComponentHolder;
import crypto.KeysetAead;
import sources.EventSource;
import app.device3.ThreadPools;
import keystore.KeystoreClient;
import monitor.StateMonitor;
import app.state.BooleanStateHolder;
import app.listener.ConnectionListener;
import app.registry.DeviceRegistry;
import schedulers.Threads;
import sources.ErrorDetail;
import app.chain.ChainedTask;
import chain.TimeoutTask;
import app.text.StringUtils;

public final class AppSessionManager implements DeviceRegistry {
    /**
     * Written only inside the class lock in getInstance; being volatile lets the unlocked read
     * after the lock see the published instance.
     */
    public static volatile AppSessionManager instance;

    // What each holder contains depends on the constructor that built this instance.
    public Object second;
    public Object third;
    public Object first;
    public Object fourth;
    public Object fifth;
    public Object sixth;

    /**
     * Fills first to fourth with locale language, OS release, device model and incremental build,
     * and defaults fifth and sixth to empty strings so they are non-null even without a usable
     * SIM.
     */
    public AppSessionManager(Context context) {
        this.fifth = "";
        this.sixth = "";
        Locale locale = context.getResources().getConfiguration().locale;
        this.first = locale.getLanguage();
        this.second = Build.VERSION.RELEASE;
        this.third = Build.MODEL;
        this.fourth = Build.VERSION.INCREMENTAL;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        // The operator code is read only when a telephony service exists and the SIM state equals
        // 5.
        if (telephonyManager != null && telephonyManager.getSimState() == 5) {
            String simOperator = telephonyManager.getSimOperator();
            // Splits the operator code after its third character, e.g. "310260" gives fifth "310"
            // and sixth "260"; a three-character code gives sixth "".
            if (simOperator != null && simOperator.length() >= 3) {
                this.fifth = simOperator.substring(0, 3);
                this.sixth = simOperator.substring(3);
            }
        }
    }

    /**
     * The first caller's context builds the instance; later calls return that same instance and
     * ignore their context.
     */
    public static AppSessionManager getInstance(Context context) {
        synchronized (AppSessionManager.class) {
            if (instance == null) {
                instance = new AppSessionManager(context);
            }
        }
        return instance;
    }

    /**
     * Builds a three-layer drawable for a progress-style widget from two source drawables, reusing
     * a source as a bitmap when it already measures size by size pixels and otherwise rasterising
     * it into a new ARGB_8888 bitmap of that size. The ids set at the end tell the widget which
     * layer is background, secondary progress and progress.
     */
    public static LayerDrawable createProgressDrawable(Y_2 resourceManager, Context context, int dimenId) {
        int size = context.getResources().getDimensionPixelSize(dimenId);
        Drawable background = resourceManager.c(context, 2131165247);
        Drawable secondary = resourceManager.c(context, 2131165248);
        BitmapDrawable backgroundLayer;
        BitmapDrawable progressLayer;
        if (background instanceof BitmapDrawable && background.getIntrinsicWidth() == size
                && background.getIntrinsicHeight() == size) {
            backgroundLayer = (BitmapDrawable) background;
            // The progress layer wraps the same bitmap in its own drawable, so the tile mode set
            // below does not change the background layer.
            progressLayer = new BitmapDrawable(backgroundLayer.getBitmap());
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            background.setBounds(0, 0, size, size);
            background.draw(canvas);
            backgroundLayer = new BitmapDrawable(bitmap);
            progressLayer = new BitmapDrawable(bitmap);
        }
        // Repeating on X makes the progress layer tile the bitmap when drawn wider than size
        // instead of stretching it.
        progressLayer.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable secondaryLayer;
        if (secondary instanceof BitmapDrawable && secondary.getIntrinsicWidth() == size
                && secondary.getIntrinsicHeight() == size) {
            secondaryLayer = (BitmapDrawable) secondary;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            secondary.setBounds(0, 0, size, size);
            secondary.draw(canvas);
            secondaryLayer = new BitmapDrawable(bitmap);
        }
        LayerDrawable layers = new LayerDrawable(new Drawable[]{backgroundLayer, secondaryLayer, progressLayer});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.secondaryProgress);
        layers.setId(2, android.R.id.progress);
        return layers;
    }

    /**
     * When G_2.a returns true the drawable is replaced by its mutate() result before the filter is
     * set; a null mode falls back to r_2.b. The filter is obtained while holding the r_2 class
     * lock.
     */
    public static void applyTint(Drawable drawable, int color, PorterDuff.Mode mode) {
        if (G_2.a(drawable)) {
            drawable = drawable.mutate();
        }
        if (mode == null) {
            mode = r_2.b;
        }
        PorterDuff.Mode defaultMode = r_2.b;
        PorterDuffColorFilter filter;
        synchronized (r_2.class) {
            filter = Y_2.e(color, mode);
        }
        drawable.setColorFilter(filter);
    }

    /**
     * Reads the GATT server from fourth, as set up by the constructor variant that owns one; a
     * null server sends nothing. A false return from sendResponse is logged with the masked device
     * address and the cause, and any exception is caught and logged, so callers never see a
     * failure.
     */
    public static void sendFailure(AppSessionManager appSessionManager, BluetoothDevice bluetoothDevice, int requestId, String cause) {
        try {
            BluetoothGattServer bluetoothGattServer = (BluetoothGattServer) appSessionManager.fourth;
            if (bluetoothGattServer != null && !bluetoothGattServer.sendResponse(bluetoothDevice, requestId, 257, 0, null)) {
                AppLog.error("GattServer", "sendFailure", PrivacyMask.maskAdId(bluetoothDevice.getAddress()) + "cause: " + cause);
            }
        } catch (Exception e) {
            AppLog.errorWithCause("GattServer", "sendFailure", e);
        }
    }

    /**
     * Same flow as sendFailure but sends status 0 with value as the payload at offset 0; only the
     * failure of sendResponse or an exception is logged.
     */
    public static void sendSuccess(AppSessionManager appSessionManager, BluetoothDevice bluetoothDevice, int requestId, byte[] value) {
        try {
            BluetoothGattServer bluetoothGattServer = (BluetoothGattServer) appSessionManager.fourth;
            if (bluetoothGattServer != null && !bluetoothGattServer.sendResponse(bluetoothDevice, requestId, 0, 0, value)) {
                AppLog.error("GattServer", "sendSuccess", "Failed to sendSuccess");
            }
        } catch (Exception e) {
            AppLog.errorWithCause("GattServer", "sendSuccess", e);
        }
    }

    /**
     * Linear scan that returns on the first match; an empty array returns false.
     */
    public static boolean containsInt(int value, int[] values) {
        for (int candidate : values) {
            if (candidate == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * ColorStateList picks the first state set that matches, so entry order matters here: the
     * second and third states get highlight composited over color, the last gets color itself, and
     * the first is taken from a theme attribute.
     */
    public static ColorStateList createColorStateList(Context context, int color) {
        int highlight = s0_2.c(context, 2130903125);
        int[][] states = new int[4][];
        int[] colors = new int[4];
        states[0] = s0_2.b;
        colors[0] = s0_2.b(context, 2130903123);
        states[1] = s0_2.d;
        colors[1] = ColorBlend.composite(highlight, color);
        states[2] = s0_2.c_3;
        colors[2] = ColorBlend.composite(highlight, color);
        states[3] = s0_2.f;
        colors[3] = color;
        return new ColorStateList(states, colors);
    }

    /**
     * Returns 2 when the forced-update version code stored in the preferences held by fifth
     * exceeds the installed code read from fourth, 3 when only the latest code exceeds it, and 1
     * otherwise. The force check runs first so it wins. Missing keys read as 0. Example: installed
     * 100 with force 105 gives 2; force 0 and latest 101 gives 3; latest 100 gives 1.
     */
    public final int getAppUpdateStatus() {
        int status;
        long packageVersionCode = ((NsdServerRepository) ((DataStore) this.fourth)).getPackageVersionCode();
        SharedPreferences sharedPreferences = (SharedPreferences) this.fifth;
        long forceVersionCode = sharedPreferences.getLong("key_policy_force_update_version_code", 0);
        if (forceVersionCode > packageVersionCode) {
            AppLog.info("AppUpdateChecker", "getAppUpdateStatus", "FORCE_UPDATE_REQUIRED (" + forceVersionCode + " > " + packageVersionCode + ")");
            return 2;
        }
        long latestVersionCode = sharedPreferences.getLong("key_policy_latest_version_code", 0);
        if (latestVersionCode > packageVersionCode) {
            status = 3;
            AppLog.info("AppUpdateChecker", "getAppUpdateStatus", "NORMAL_UPDATE_NEEDED (" + latestVersionCode + " > " + packageVersionCode + ")");
        } else {
            status = 1;
            AppLog.info("AppUpdateChecker", "getAppUpdateStatus", "COMPATIBLE (" + packageVersionCode + " > latest:" + latestVersionCode + " or force:" + forceVersionCode + ")");
        }
        return status;
    }

    /**
     * Tries an exact key lookup in the map held by second, then scans its values for the first one
     * accepted by FieldMatcher(key, 5); returns null when neither finds a peer.
     */
    public final PeerInfo findRequest(String key) {
        MessageKind messageKind = MessageKind.UNKNOWN;
        ConcurrentHashMap concurrentHashMap = (ConcurrentHashMap) this.second;
        PeerInfo peerInfo = (PeerInfo) concurrentHashMap.get(key);
        return peerInfo != null ? peerInfo : (PeerInfo) concurrentHashMap.values().stream().filter(new FieldMatcher(key, 5)).findFirst().orElse(null);
    }

    /**
     * Lazily creates encrypted preferences from a master key and the context in first, caching
     * them in fifth. If creation throws, the error is logged, fifth stays null and null is
     * returned, so the next call tries again.
     */
    public final SharedPreferences getSharedPreferences() {
        Object cached = this.fifth;
        if (cached != null) {
            return (EncryptedPrefs) cached;
        }
        try {
            this.fifth = EncryptedPrefs.create(MasterKeyHandle.create(MasterKeyHandle.DEFAULT_SPEC), (Context) this.first,
                    KeyEncryptionAlgorithm.AES256_SIV, PrefValueEncryption.AES256_GCM);
        } catch (Exception e) {
            AppLog.errorWithCause("TokenStorage", "getSharedPreferences", e);
        }
        return (EncryptedPrefs) this.fifth;
    }

    /**
     * Maps a drawable resource id to a tint list: fixed ids are checked first, then membership in
     * the id arrays held by second, fifth and sixth (as filled by the int constructor with kind
     * 3). Unknown ids return null.
     */
    public final ColorStateList getTintList(Context context, int resId) {
        if (resId == 2131165204) {
            return AlgorithmUtils.getColorStateList(context, 2131034133);
        }
        if (resId == 2131165250) {
            return AlgorithmUtils.getColorStateList(context, 2131034136);
        }
        if (resId == 2131165249) {
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList thumbColors = s0_2.d(context, 2130903130);
            // Without a stateful list from the theme, all three entries come from single theme
            // colors; otherwise the first color is the list's color for states[0] and the last is
            // its default color.
            if (thumbColors == null || !thumbColors.isStateful()) {
                states[0] = s0_2.b;
                colors[0] = s0_2.b(context, 2130903130);
                states[1] = s0_2.e;
                colors[1] = s0_2.c(context, 2130903124);
                states[2] = s0_2.f;
                colors[2] = s0_2.c(context, 2130903130);
            } else {
                states[0] = s0_2.b;
                colors[0] = thumbColors.getColorForState(states[0], 0);
                states[1] = s0_2.e;
                colors[1] = s0_2.c(context, 2130903124);
                states[2] = s0_2.f;
                colors[2] = thumbColors.getDefaultColor();
            }
            return new ColorStateList(states, colors);
        } else if (resId == 2131165192) {
            return createColorStateList(context, s0_2.c(context, 2130903123));
        } else {
            if (resId == 2131165186) {
                return createColorStateList(context, 0);
            }
            if (resId == 2131165191) {
                return createColorStateList(context, s0_2.c(context, 2130903121));
            }
            if (resId == 2131165245 || resId == 2131165246) {
                return AlgorithmUtils.getColorStateList(context, 2131034135);
            }
            if (containsInt(resId, (int[]) this.second)) {
                return s0_2.d(context, 2130903126);
            }
            if (containsInt(resId, (int[]) this.fifth)) {
                return AlgorithmUtils.getColorStateList(context, 2131034132);
            }
            if (containsInt(resId, (int[]) this.sixth)) {
                return AlgorithmUtils.getColorStateList(context, 2131034131);
            }
            if (resId == 2131165242) {
                return AlgorithmUtils.getColorStateList(context, 2131034134);
            }
            return null;
        }
    }

    /**
     * Loads the stored keyset wrapped with tag 7. When an AEAD is held in fourth, it first tries
     * to decrypt the keyset read through the AttachAction in second. A protobuf or security
     * failure is logged and the code falls through to parsing the same source as a plaintext
     * keyset. A plaintext keyset with zero keys throws "empty keyset". A FileNotFoundException
     * from reading is left to propagate, and getKeyMap treats it as no keyset yet.
     */
    public final TaggedWrapper getContentsMap() throws I_2, CharConversionException, FileNotFoundException, GeneralSecurityException {
        KeysetBuilder keysetBuilder;
        Object aead = this.fourth;
        if (((KeysetAead) aead) != null) {
            try {
                AttachAction taskHolder = (AttachAction) this.second;
                Keyset keyset = (Keyset) TaggedWrapper.readKeysetHandle(taskHolder, (KeysetAead) aead).target;
                z_2 builder = (z_2) keyset.e(B_2.NEW_BUILDER);
                builder.c();
                z_2.d(builder.K, keyset);
                keysetBuilder = (KeysetBuilder) builder;
                return new TaggedWrapper(7, keysetBuilder);
            } catch (com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException | GeneralSecurityException e) {
                Log.w("b", "cannot decrypt keyset: ", e);
            }
        }
        AttachAction taskHolder2 = (AttachAction) this.second;
        Keyset keyset2 = Keyset.parseFrom(taskHolder2.readKeyset(), s_2.a());
        if (keyset2.getKeyCount() > 0) {
            z_2 builder2 = (z_2) keyset2.e(B_2.NEW_BUILDER);
            builder2.c();
            z_2.d(builder2.K, keyset2);
            keysetBuilder = (KeysetBuilder) builder2;
            return new TaggedWrapper(7, keysetBuilder);
        }
        throw new GeneralSecurityException("empty keyset");
    }

    /**
     * Returns the stored keyset when one can be read. When none exists, it generates one from the
     * key template held in fifth, makes the new key primary and persists it through the
     * AttachAction in third before returning it. A null template throws instead of generating.
     * Other read failures propagate unchanged.
     */
    public final TaggedWrapper getKeyMap() throws IOException, GeneralSecurityException {
        try {
            return getContentsMap();
        } catch (FileNotFoundException e) {
            Log.w("b", "keyset not found, will generate a new one", e);
            Object templateHolder = this.fifth;
            if (((TaggedWrapper) templateHolder) == null) {
                throw new GeneralSecurityException("cannot read or generate keyset");
            }
            z_2 builder = Keyset.newBuilder();
            TaggedWrapper taggedWrapper = new TaggedWrapper(7, builder);
            TaggedWrapper templateWrapper = (TaggedWrapper) templateHolder;
            KeyTemplate keyTemplate = (KeyTemplate) templateWrapper.target;
            synchronized (taggedWrapper) {
                KeyEntry createKey = taggedWrapper.createKey(keyTemplate);
                builder.c();
                Keyset.addKey((Keyset) builder.K, createKey);
            }
            // The new builder holds exactly one key at this point, so the id read here is the
            // generated key's id.
            KeyInfo keysetInfo = KeysetHandles.getKeysetInfo((Keyset) taggedWrapper.getPrimaryKeyset().target);
            int keyId = keysetInfo.getEntry().getKeyId();
            synchronized (taggedWrapper) {
                int index = 0;
                // Scans keys by index until the id matches; running past the key count throws "key
                // not found", and a matching key that is not ENABLED cannot become primary.
                while (true) {
                    if (index >= ((Keyset) ((KeysetBuilder) taggedWrapper.target).K).getKeyCount()) {
                        throw new GeneralSecurityException("key not found: " + keyId);
                    }
                    KeyEntry entry = ((Keyset) ((KeysetBuilder) taggedWrapper.target).K).getKey(index);
                    if (entry.getKeyId() == keyId) {
                        if (!entry.getStatus().equals(KeyStatusEnum.ENABLED)) {
                            throw new GeneralSecurityException("cannot set key as primary because it's not enabled: " + keyId);
                        }
                        z_2 primaryBuilder = (KeysetBuilder) taggedWrapper.target;
                        primaryBuilder.c();
                        Keyset.setPrimaryKeyId((Keyset) primaryBuilder.K, keyId);
                        break;
                    }
                    index++;
                }
            }
            Object aeadHolder = this.fourth;
            if (((KeysetAead) aeadHolder) != null) {
                TaggedWrapper primaryKeyset = taggedWrapper.getPrimaryKeyset();
                AttachAction taskHolder = (AttachAction) this.third;
                KeysetAead aead = (KeysetAead) aeadHolder;
                Keyset keyset = (Keyset) primaryKeyset.target;
                // Encryption and decryption both use empty associated data, so the round-trip
                // check below must pass the same empty array.
                byte[] encrypted = aead.encrypt(keyset.b(), new byte[0]);
                try {
                    // Decrypting and comparing with the original proves the ciphertext can be read
                    // back before it is stored. A mismatch throws "cannot encrypt keyset", and a
                    // parse failure is reported as corrupted key material.
                    if (!Keyset.parseFrom(aead.decrypt(encrypted, new byte[0]), s_2.a()).equals(keyset)) {
                        throw new GeneralSecurityException("cannot encrypt keyset");
                    }
                } catch (I_2 unused) {
                    throw new GeneralSecurityException("invalid keyset, corrupted key material");
                }
                z_2 protoBuilder = EncryptedKeysetProto.newBuilder();
                j_2 encryptedBytes = com.google.crypto.tink.shaded.protobuf.k_2.i(encrypted, 0, encrypted.length);
                protoBuilder.c();
                EncryptedKeysetProto.setEncryptedKeyset((EncryptedKeysetProto) protoBuilder.K, encryptedBytes);
                KeyInfo encryptedInfo = KeysetHandles.getKeysetInfo(keyset);
                protoBuilder.c();
                EncryptedKeysetProto.setKeysetInfo((EncryptedKeysetProto) protoBuilder.K, encryptedInfo);
                EncryptedKeysetProto encryptedKeysetProto = (EncryptedKeysetProto) protoBuilder.a();
                SharedPreferences.Editor editor = (SharedPreferences.Editor) taskHolder.primary;
                // Stores the serialized proto as hex under the name held in the AttachAction's
                // secondary field. commit() writes synchronously and returns false on failure,
                // which becomes an IOException so no keyset is returned that was not saved.
                if (!editor.putString((String) taskHolder.secondary, StringUtil.toHex(encryptedKeysetProto.b())).commit()) {
                    throw new IOException("Failed to write to SharedPreferences");
                }
            } else {
                TaggedWrapper primaryKeyset2 = taggedWrapper.getPrimaryKeyset();
                AttachAction taskHolder2 = (AttachAction) this.third;
                Keyset keyset2 = (Keyset) primaryKeyset2.target;
                SharedPreferences.Editor editor2 = (SharedPreferences.Editor) taskHolder2.primary;
                // Without an AEAD the keyset is stored unencrypted, hex-encoded under the same
                // preference name.
                if (!editor2.putString((String) taskHolder2.secondary, StringUtil.toHex(keyset2.b())).commit()) {
                    throw new IOException("Failed to write to SharedPreferences");
                }
            }
            return taggedWrapper;
        }
    }

    /**
     * Returns a keystore-backed AEAD for the key URI in first, generating the key when it is
     * absent. If generating or opening a newly generated key fails, it logs and returns null, and
     * callers then store keysets in plaintext. If a key that already existed cannot be opened, it
     * throws KeyStoreException instead. Any throwable is rethrown as is via rethrowUnchecked.
     */
    public KeysetAead getKeyValuesMap() throws GeneralSecurityException {
        try {
            KeystoreClient keystoreClient = new KeystoreClient();
            String keyUri = (String) this.first;
            boolean exists = keystoreClient.hasKey(keyUri);
            if (!exists) {
                try {
                    KeystoreClient.generateKey(keyUri);
                } catch (GeneralSecurityException | ProviderException e) {
                    Log.w("b", "cannot use Android Keystore, it'll be disabled", e);
                    return null;
                }
            }
            try {
                return keystoreClient.getAead(keyUri);
            } catch (GeneralSecurityException | ProviderException e) {
                if (exists) {
                    throw new KeyStoreException(StringUtils.concat("the master key ", keyUri, " exists but is unusable"), e);
                }
                Log.w("b", "cannot use Android Keystore, it'll be disabled", e);
                return null;
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Peers of kind REQUEST live in the map held by second and all others in the one held by
     * third. A lost event is emitted on fifth only when a peer was actually removed, so removing
     * it twice emits once.
     */
    public final void removePeer(PeerInfo peerInfo) {
        ConcurrentHashMap peers = (ConcurrentHashMap) (peerInfo.deviceType == MessageKind.REQUEST ? this.second : this.third);
        if (peers.remove(peerInfo.name) != null) {
            ((BooleanStateHolder) this.fifth).emit(ConnectionListener.lost(peerInfo));
        }
    }

    /**
     * Looks up the container by the integer parsed from the address in the map held by fourth and
     * drops the given status. A container left with no statuses is removed from the map, yet it is
     * still emitted on sixth so listeners see its final empty state. Nothing is emitted when the
     * container or status was absent.
     */
    public final void removeProperty(String address, PairingStatus pairingStatus) {
        int deviceKey = StringUtil.hexToInt(address);
        ConcurrentHashMap devices = (ConcurrentHashMap) this.fourth;
        PropertyContainer propertyContainer = (PropertyContainer) devices.get(deviceKey);
        if (propertyContainer != null) {
            EnumMap enumMap = propertyContainer.values;
            if (enumMap.remove(pairingStatus) != null) {
                StringBuilder sb = new StringBuilder("[removed] ");
                sb.append(pairingStatus);
                sb.append(" from ");
                sb.append(propertyContainer);
                AppLog.info("ConnectionDeviceRepository", "removeProperty", sb.toString());
                if (enumMap.isEmpty()) {
                    devices.remove(Integer.valueOf(deviceKey));
                }
                ((BooleanStateHolder) this.sixth).emit(propertyContainer);
            }
        }
    }

    /**
     * Chains a TaskDispatcher job (tag 9, carrying the address) run on the background pool with a
     * 7-second timeout on the scheduler, followed by two AppUpdateCallback stages with tags 2 and
     * 3.
     */
    public final ChainedTask requestUpdateCheck(String address) {
        TaskDispatcher taskDispatcher = new TaskDispatcher(9, this, address);
        TimeoutTask runnableTask = new ErrorDetail(1, taskDispatcher).runOn(Threads.background).withTimeout(7L, TimeUnit.SECONDS, Threads.scheduler);
        AppUpdateCallback firstCallback = new AppUpdateCallback(this, 2);
        ChainedTask chainedTask = new ChainedTask(runnableTask, firstCallback, 3);
        AppUpdateCallback secondCallback = new AppUpdateCallback(this, 3);
        return new ChainedTask(chainedTask, secondCallback, 1);
    }

    /**
     * Creates the keyset reader (tag 5) in second and the writer (tag 6) in third for the same
     * preference name; build depends on both. A null context is rejected.
     */
    public final void usePreferences(Context context, String name) {
        if (context == null) {
            throw new IllegalArgumentException("need an Android context");
        }
        this.second = new AttachAction(5, context, name);
        this.third = new AttachAction(6, context, name);
    }

    /**
     * T is inferred as an unchecked type at the call site, so a checked throwable passes through
     * without wrapping. The method never returns normally, and its return type lets callers write
     * throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Expects the layout made by the NsdServerRepository constructor: clears the three maps and
     * completes both emitters, which are then finished for their listeners.
     */
    @Override
    public final void close() {
        ((ConcurrentHashMap) this.second).clear();
        ((ConcurrentHashMap) this.third).clear();
        ((ConcurrentHashMap) this.fourth).clear();
        ((BooleanStateHolder) this.fifth).complete();
        ((BooleanStateHolder) this.sixth).complete();
    }

    /**
     * Creates the container for the parsed address on first use and stores the status's expiry as
     * duration plus the monotonic elapsed time. For example, duration 30000 at elapsed 1000000
     * stores 1030000. A repeated status overwrites its old expiry, and the container is emitted on
     * sixth after each call.
     */
    public final void addProperty(String address, PairingStatus pairingStatus, long duration) {
        int deviceKey = StringUtil.hexToInt(address);
        PropertyContainer propertyContainer = (PropertyContainer) ((ConcurrentHashMap) this.fourth).computeIfAbsent(deviceKey, new StringIntMapper(address, deviceKey));
        ((NsdServerRepository) ((DataStore) this.first)).getClass();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        propertyContainer.values.put(pairingStatus, Long.valueOf(duration + elapsedRealtime));
        AppLog.info("ConnectionDeviceRepository", "addProperty", propertyContainer + ", now=" + elapsedRealtime);
        ((BooleanStateHolder) this.sixth).emit(propertyContainer);
    }

    /**
     * Synchronized so concurrent callers cannot interleave the holder updates. The AEAD must be in
     * fourth before getKeyMap runs, because both loading and persisting branch on it. With no key
     * URI in first, fourth is left as it was. Returns a tag-9 wrapper whose target is the keyset
     * kept in sixth.
     */
    public synchronized TaggedWrapper build() throws IOException, GeneralSecurityException {
        if (((String) this.first) != null) {
            this.fourth = getKeyValuesMap();
        }
        this.sixth = getKeyMap();
        TaggedWrapper taggedWrapper = new TaggedWrapper(9, false);
        taggedWrapper.target = (TaggedWrapper) this.sixth;
        return taggedWrapper;
    }

    /**
     * Builds the update-check GET URL from the installed version code, the device model with a
     * fixed manufacturer prefix removed, the SIM codes, a sales-code property, the given country
     * code, the ABI type, the SDK level and a boot timestamp. It then opens an unconnected
     * connection that follows redirects and sends Connection: close.
     */
    public final HttpURLConnection createConnection(String countryCode) throws IOException {
        StringBuilder sb = new StringBuilder("https://store.example/stub/stubUpdateCheck.as?appId=com.example.updater&callerId=com.example.updater&versionCode=");
        DataStore dataStore = (DataStore) this.fourth;
        sb.append(((NsdServerRepository) dataStore).getPackageVersionCode());
        sb.append("&deviceId=");
        TaggedWrapper taggedWrapper = (TaggedWrapper) this.third;
        taggedWrapper.getClass();
        sb.append(Build.MODEL.replaceFirst("SAMSUNG-", ""));
        sb.append("&mcc=");
        TelephonyManager telephonyManager = (TelephonyManager) taggedWrapper.target;
        String simOperator;
        String mcc;
        // The codes are filled only when the operator string is longer than three characters, e.g.
        // "310260" gives mcc "310" and mnc "260"; otherwise both are empty.
        if (telephonyManager != null && (simOperator = telephonyManager.getSimOperator()) != null && simOperator.length() > 3) {
            mcc = simOperator.substring(0, 3);
        } else {
            mcc = "";
        }
        sb.append(mcc);
        sb.append("&mnc=");
        TelephonyManager telephonyManager2 = (TelephonyManager) taggedWrapper.target;
        String simOperator2;
        String mnc;
        if (telephonyManager2 != null && (simOperator2 = telephonyManager2.getSimOperator()) != null && simOperator2.length() > 3) {
            mnc = simOperator2.substring(3);
        } else {
            mnc = "";
        }
        sb.append(mnc);
        sb.append("&csc=");
        taggedWrapper.getClass();
        // An empty sales-code property is sent as "NONE", and so is an empty countryCode below.
        String systemProperty = SystemApi.getSystemProperty("ro.csc.sales_code", "");
        if (systemProperty.length() <= 0) {
            systemProperty = "NONE";
        }
        sb.append(systemProperty);
        sb.append("&cc=");
        if (countryCode.isEmpty()) {
            countryCode = "NONE";
        }
        sb.append(countryCode);
        sb.append("&abiType=");
        taggedWrapper.getClass();
        String abiType;
        // "64" whenever any 64-bit ABI is listed, else "32" when 32-bit ABIs exist, else "ex".
        if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            abiType = "64";
        } else {
            abiType = Build.SUPPORTED_32_BIT_ABIS.length > 0 ? "32" : "ex";
        }
        sb.append(abiType);
        sb.append("&sdkVer=");
        taggedWrapper.getClass();
        sb.append(Build.VERSION.SDK_INT);
        sb.append("&systemId=");
        ((NsdServerRepository) dataStore).getClass();
        long currentTimeMillis = System.currentTimeMillis();
        ((NsdServerRepository) dataStore).getClass();
        // Wall-clock time minus elapsed time since boot gives the boot moment in milliseconds,
        // e.g. 5000000 minus 1200000 gives 3800000, which stays the same across calls until the
        // wall clock is changed.
        sb.append(currentTimeMillis - SystemClock.elapsedRealtime());
        String url = sb.toString();
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.setInstanceFollowRedirects(true);
        httpURLConnection.setRequestProperty("Connection", "close");
        AppLog.info("AppUpdateChecker", "createConnection", url);
        return httpURLConnection;
    }

    /**
     * Registry layout: second and third hold peers by name, fourth holds property containers by
     * integer key, fifth emits peer events, sixth emits container changes, and first is the
     * repository used for version and time calls.
     */
    public AppSessionManager(NsdServerRepository repository) {
        this.second = new ConcurrentHashMap<>(8);
        this.third = new ConcurrentHashMap<>(8);
        this.fourth = new ConcurrentHashMap<>(16);
        this.fifth = new BooleanStateHolder();
        this.sixth = new BooleanStateHolder();
        this.first = repository;
    }

    /**
     * Kind 5 stores the context, token store, page pool and store A, then queues TaskRunner(12,
     * this) on the page pool, which happens only after every holder is assigned. Any other kind
     * creates a 4-slot map in third and a GATT server callback bound to this in sixth, and leaves
     * fourth null.
     */
    public AppSessionManager(ComponentHolder componentHolder, int kind) {
        switch (kind) {
            case 5:
                {
                    this.sixth = new ConcurrentHashMap<>(16);
                    ServiceContainer container = (ServiceContainer) componentHolder;
                    this.first = container.getAppContext();
                    this.second = container.getTokenStore();
                    ThreadPools eventSource = container.getPageStore();
                    this.third = eventSource;
                    this.fourth = container.getStoreA();
                    eventSource.execute(new TaskRunner(12, this));
                    return;
                }
            default:
                {
                    this.third = new ConcurrentHashMap<>(4);
                    this.sixth = new app.ble2.GattServerCallback(this);
                    ServiceContainer container = (ServiceContainer) componentHolder;
                    this.first = container.getAppContext();
                    this.second = container.getStoreB();
                    return;
                }
        }
    }

    /**
     * Kind 3 fills the six drawable-id arrays; getTintList reads those held by second, fifth and
     * sixth. Any other kind leaves every holder null.
     */
    public AppSessionManager(int kind) {
        switch (kind) {
            case 3:
                this.first = new int[]{2131165260, 2131165258, 2131165184};
                this.second = new int[]{2131165208, 2131165243, 2131165215, 2131165210, 2131165211, 2131165214, 2131165213};
                this.third = new int[]{2131165257, 2131165259, 2131165201, 2131165253, 2131165254, 2131165255, 2131165256};
                this.fourth = new int[]{2131165233, 2131165199, 2131165232};
                this.fifth = new int[]{2131165251, 2131165261};
                this.sixth = new int[]{2131165187, 2131165193, 2131165188, 2131165194};
                return;
            default:
                this.second = null;
                this.third = null;
                this.first = null;
                this.fourth = null;
                this.fifth = null;
                return;
        }
    }

    /**
     * Leaves every holder null so the caller can fill in the slots it needs, e.g. usePreferences
     * for second and third.
     */
    public AppSessionManager() {}
}
