package app.connection2;

import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import app.discovery.NsdServiceEvent;
import app.mde.device.DeviceLinkState;
import app.util.StringUtil;
import wifi.d2d.D2dProtocol;

import java.io.Serializable;
import java.util.Map;

/**
 * A writer of log values (subclasses print them somewhere), plus the static helpers shipped with
 * it: the plain-text logs of the Wi-Fi plugin and the setting sender, byte-array copies, the
 * 192-bit halves of the 384-bit Karatsuba product (little-endian 32-bit words, as in
 * NetworkUtil.mulModP) and the NSD service-info conversions.
 */
public class LogWriter {
    private static final String TAG = "D2dPlugin";
    private static final long M = 0xffffffffL;

    /** The one D2D protocol of the process (created under AwareTaskDispatcher's lock). */
    public static D2dProtocol instance;

    /** Writes one value; this base writes it to the platform log. */
    public LogWriter write(Serializable value) {
        Log.i(TAG, String.valueOf(value));
        return this;
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void warn(String tag, String message) {
        Log.w(TAG, tag + ": " + message);
    }

    public static void trace(String message) {
        Log.d(TAG, message);
    }

    public static void logInfo(String message) {
        info(message);
    }

    public static void logError(String message) {
        error(message);
    }

    public static void logWarn(String message) {
        Log.w(TAG, message);
    }

    public static byte[] cloneBytes(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static byte[] padBytes(byte[] data) {
        return cloneBytes(data);
    }

    public static byte[][] copyLeaves(byte[][] leaves) {
        byte[][] copy = new byte[leaves.length][];
        for (int i = 0; i < leaves.length; i++) {
            copy[i] = cloneBytes(leaves[i]);
        }
        return copy;
    }

    public static byte[] hexToBytes(String hex) {
        return StringUtil.hexToBytes(hex);
    }

    /** zz[0..11] = x[0..5] * y[0..5]. */
    public static void multiply6(int[] x, int[] y, int[] zz) {
        for (int i = 0; i < 12; i++) {
            zz[i] = 0;
        }
        for (int i = 0; i < 6; i++) {
            long c = 0;
            long xi = x[i] & M;
            for (int j = 0; j < 6; j++) {
                c += xi * (y[j] & M) + (zz[i + j] & M);
                zz[i + j] = (int) c;
                c >>>= 32;
            }
            zz[i + 6] = (int) c;
        }
    }

    /** zz[0..11] = x[0..5] squared. */
    public static void square6(int[] x, int[] zz) {
        multiply6(x, x, zz);
    }

    /**
     * Adds zz[6..11] and zz[12..17] to each other (both end up holding the sum); returns the
     * carry.
     */
    public static int foldCarry(int[] u, int[] v) {
        long c = 0;
        for (int i = 0; i < 6; i++) {
            c += (u[6 + i] & M) + (v[12 + i] & M);
            u[6 + i] = (int) c;
            v[12 + i] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    /** z[zOff..zOff+5] += x[xOff..xOff+5] + carryIn; returns the carry out. */
    public static int addShifted(int xOff, int zOff, int carryIn, int[] x, int[] z) {
        long c = carryIn & M;
        for (int i = 0; i < 6; i++) {
            c += (x[xOff + i] & M) + (z[zOff + i] & M);
            z[zOff + i] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    /**
     * d = |x[6..11] - y[0..5]| (the two halves of one number when x == y); returns 1 when the
     * high half is the larger or equal one, else 0.
     */
    public static int squareCarry(int[] x, int[] y, int[] d) {
        boolean high = true;
        for (int i = 5; i >= 0; i--) {
            int a = x[6 + i] ^ Integer.MIN_VALUE;
            int b = y[i] ^ Integer.MIN_VALUE;
            if (a != b) {
                high = a > b;
                break;
            }
        }
        int[] big = high ? x : y;
        int[] small = high ? y : x;
        int bigOff = high ? 6 : 0;
        int smallOff = high ? 0 : 6;
        long c = 0;
        for (int i = 0; i < 6; i++) {
            c += (big[bigOff + i] & M) - (small[smallOff + i] & M);
            d[i] = (int) c;
            c >>= 32;
        }
        return high ? 1 : 0;
    }

    /** A found or resolved service: its name, the device id attribute and the flags attribute. */
    public static NsdServiceEvent fromServiceInfo(NsdServiceInfo info) {
        Map<String, byte[]> attributes = info.getAttributes();
        byte[] deviceId = attributes == null ? null : attributes.get("d_id");
        if (deviceId == null || deviceId.length == 0) {
            return null;
        }
        NsdServiceEvent event = new NsdServiceEvent(info.getServiceName(), new String(deviceId), DeviceLinkState.EMPTY);
        byte[] flags = attributes.get("lf");
        if (flags != null && flags.length > 0) {
            byte[] value = StringUtil.hexToBytes(new String(flags));
            event.flags = value.length > 0 ? value[0] & 0xff : 0;
        }
        return event;
    }

    /** A lost service, which carries no attributes: keyed by its service name. */
    public static NsdServiceEvent toServiceEvent(NsdServiceInfo info) {
        NsdServiceEvent event = fromServiceInfo(info);
        if (event != null) {
            return event;
        }
        String name = info.getServiceName();
        return name == null ? null : new NsdServiceEvent(name, name, DeviceLinkState.EMPTY);
    }
}
