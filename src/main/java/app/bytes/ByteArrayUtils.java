package app.bytes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

import app.ber.BerByteSource;
import app.ble.Assembler;
import app.component.ComponentHolder;
import app.factory.ComponentFactory;
import app.reactive.Observable;

import controller.DiscoveryController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shared helpers: array copies, comparisons and hashes (also of the short matrices of the
 * post-quantum keys), fragmenting of advertisement payloads, the log preferences and the
 * account service package's version.
 */
public final class ByteArrayUtils {
    /** Package of the account/social service whose presence and version the social side checks. */
    public static final String SERVICE_PACKAGE = "com.samsung.android.mobileservice";
    /** Feature mask of the continuity service; -1 until it reports one. */
    public static volatile int supportedFeatures = -1;

    private ByteArrayUtils() {
    }

    // ---- errors

    /** Rethrows errors no caller can recover from (VM errors, linkage errors). */
    public static void throwIfFatal(Throwable error) {
        Observable.throwIfFatal(error);
    }

    public static void reportError(Throwable error) {
        throwIfFatal(error);
    }

    /** Throws when the named data is null or empty. */
    public static void checkBytes(String name, byte[] data) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException(name + " is null or empty");
        }
    }

    // ---- copies, comparisons, hashes

    public static byte[] copyOf(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static byte[] cloneBytes(byte[] data) {
        return copyOf(data);
    }

    public static short[] cloneShorts(short[] data) {
        return data == null ? null : data.clone();
    }

    public static int hashBytes(byte[] data) {
        return Arrays.hashCode(data);
    }

    public static int hashInts(int[] data) {
        return Arrays.hashCode(data);
    }

    public static int hashShorts(short[] data) {
        return Arrays.hashCode(data);
    }

    public static int hashShortMatrix(short[][] data) {
        int hash = 0;
        for (short[] row : data) {
            hash = hash * 257 + hashShorts(row);
        }
        return hash;
    }

    public static boolean equalsShorts(short[] a, short[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean equalsShortMatrix(short[][] a, short[][] b) {
        return Arrays.deepEquals(a, b);
    }

    public static boolean equals1d(short[] a, short[] b) {
        return equalsShorts(a, b);
    }

    public static boolean equals2d(short[][] a, short[][] b) {
        return equalsShortMatrix(a, b);
    }

    public static int hash1d(short[] data) {
        return hashShorts(data);
    }

    public static int hash2d(short[][] data) {
        return hashShortMatrix(data);
    }

    /** The low byte of each value (the field elements of GF(2^8)). */
    public static byte[] toByteArray(short[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) data[i];
        }
        return out;
    }

    public static byte[][] toByteMatrix(short[][] data) {
        byte[][] out = new byte[data.length][];
        for (int i = 0; i < data.length; i++) {
            out[i] = toByteArray(data[i]);
        }
        return out;
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The bytes as a DER OCTET STRING. */
    public static BerByteSource wrap(byte[] data) {
        return new BerByteSource(data);
    }

    // ---- fragments: first byte = index << 4 | count, at most 15 fragments of size bytes each

    public static ArrayList<byte[]> split(byte[] payload, int size) {
        ArrayList<byte[]> fragments = new ArrayList<>();
        int perFragment = size - 1;
        if (payload == null || payload.length == 0 || perFragment <= 0) {
            return fragments;
        }
        int count = (payload.length + perFragment - 1) / perFragment;
        if (count > 15) {
            return fragments;
        }
        for (int i = 0; i < count; i++) {
            int from = i * perFragment;
            int length = Math.min(perFragment, payload.length - from);
            byte[] fragment = new byte[length + 1];
            fragment[0] = (byte) ((i << 4) | count);
            System.arraycopy(payload, from, fragment, 1, length);
            fragments.add(fragment);
        }
        return fragments;
    }

    /**
     * The payload of a full assembler: its fragments in index order without their header byte and
     * the length byte the extended command's parameter adds after it ([header][length][data]).
     */
    public static byte[] assemble(Assembler assembler) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] fragment : assembler.chunks) {
            out.write(fragment, 2, fragment.length - 2);
        }
        return out.toByteArray();
    }

    // ---- preferences

    public static String toPrefsName(String name) {
        return "analytics_" + name;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(toPrefsName("prefs"), Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    // ---- the account service package

    /** Version code of the account service, or -1 when it is not installed. */
    public static int getVersionCode(Context context) {
        try {
            return (int) context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static int getPackageVersionCode(Context context) {
        return getVersionCode(context);
    }

    public static int getServiceVersion(Context context) {
        return getVersionCode(context);
    }

    public static boolean isServiceInstalled(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(SERVICE_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- factories

    private static ComponentFactory componentFactory;

    /** The one factory of the container, so that both services share its lazily made components. */
    public static synchronized ComponentFactory getComponentFactory(ComponentHolder holder) {
        if (componentFactory == null || componentFactory.context != holder) {
            componentFactory = new ComponentFactory(holder);
        }
        return componentFactory;
    }

    public static DiscoveryController createDiscoveryController(ComponentHolder holder, ComponentFactory factory) {
        // The request ids go on across restarts, so they are kept in the app's preferences.
        SharedPreferences preferences = ((app.netutil.ServiceContainer) holder).getAppContext()
                .getSharedPreferences("ActionCommandCommunicator", Context.MODE_PRIVATE);
        return new app.command.ActionCommandCommunicator(holder, factory, new app.command.RequestIdStore(preferences));
    }

    /**
     * The emoji font configuration of the first system app that provides emoji fonts, or null
     * when the device has none.
     */
    public static androidx.emoji2.text.p_2 createFontConfig(Context context) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> providers = manager.queryIntentContentProviders(
                new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0);
        for (ResolveInfo info : providers) {
            ProviderInfo provider = info.providerInfo;
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return new androidx.emoji2.text.p_2(context, provider);
            }
        }
        return null;
    }
}
