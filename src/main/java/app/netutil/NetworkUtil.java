/*
 * Collects static helpers used by the device-connection and crypto code: capability-byte packing
 * and unpacking, protobuf attribute parsing, local-LAN address matching, fixed-width (5-word and
 * 12-word) unsigned integer arithmetic, Merkle-tree hashing, EC curve parameter lookup,
 * preference-backed data-usage counters, and building the policy request map. The helpers share no
 * state except three things: the lazily created ServiceContainer singleton (instance) that
 * getNetworkStatsStore reaches through getInstance, the errorHandler that reportUndeliverable
 * consults, and SharedPreferences values read and written by isWithinQuota, addDataUsage and
 * buildPolicyRequest. computeMerkleRoot drives hashNodes level by level. getLocalLanInfo relies on
 * isInterfaceCompatible and isIpv6Reachable. buildPolicyRequest uses sha256Hex and
 * getSystemProperty.
 */
package app.netutil;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.w0_2;

import app.core.ProfileInstallerHelper;
import app.device.proto.DiscoveryInfo;
import app.device.proto.FileTransferInfo;
import app.functional.SchedulerSupplier;
import family.RequestType;
import app.logging.PluginLog;
import app.mde.device.ConnectionType;
import app.mde.device.DeviceLinkState;
import app.mde.device.InterfaceType;
import app.mde.device.SecurityContext;
import app.numeric.CurveParams;
import app.reactive.CancelledException;
import app.reactive.IllegalStateWrapperException;
import app.reactive.MissingBackpressureException;
import app.reactive.OnErrorNotImplementedException;
import app.reactive.QueueOverflowException;
import app.session.AppSessionManager;
import app.util.AppLog;
import app.util.CallbackAdapter;
import app.util.StringUtil;
import app.connection2.LogWriter;
import app.device4.PrivacyMask;

import com.google.crypto.tink.shaded.protobuf.m_2;

import policy.PolicyParams;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import app.bytes.ByteArrayUtils;
import app.algorithm.AlgorithmUtils;
import broadcast.BroadcastManagerImpl;
import config.SecretKeys;
import crypto.Prf;
import app.text.StringUtils;
import reactive.ConnectionListenHelper;
import app.message.AuthMessage;
import app.message.attr.AuthAttributeType;
import app.component.ComponentHolder;
import app.options.ConnectionOptions;
import app.state.ChannelInfo;
import app.state.ChannelRequest;
import app.state.ConnectionState;
import results.ResultCallback;
import merkle.AddressBase;
import merkle.MerkleNode;
import merkle.NodeAddress;
import merkle.NodeAddressBuilder;
import merkle.TreeAddress;
import merkle.TreeAddressBuilder;
import errors.ExceptionHelper;
import asn1.AsnNull;
import asn1.ObjectIdentifier;
import ecparams.DomainParameters;
import ecparams.EcParameters;
import ecparams.EncodedPoint;
import ecparams.ParametersHolder;
import curves.CurveRegistry;
import provider.ProviderSettingsImpl;
import providerapi.ProviderSettings;
import spec.NamedCurveParameterSpec;
import spec.NamedCurveSpec;

public abstract class NetworkUtil {
    /** The setting log's sender: 0 and 2 the direct sender, 3 the content provider. */
    public static int defaultIndex = 0;

    /**
     * Singleton created lazily by getInstance and read by getNetworkStatsStore; it holds the first
     * Context passed in.
     */
    public static ServiceContainer instance;
    public static int cachedValue = -1;
    /**
     * Optional sink for errors that reportUndeliverable cannot deliver; it is read once per call
     * into a local, so a concurrent change affects only later calls.
     */
    public static volatile CallbackAdapter errorHandler;

    /**
     * Resets the quota counters before the result is computed, then reports from the policy
     * timestamp; the reset and the returned value depend on different stored dates.
     */
    public static boolean isWithinQuota(Context context) {
        SharedPreferences preferences = ByteArrayUtils.getPreferences(context);
        // When the stored reset date is judged expired (0 if never set), the reset date moves to
        // now and the mobile-data and Wi-Fi counters that addDataUsage grows are cleared together
        // in one edit.
        if (AlgorithmUtils.isExpired(1, preferences.getLong("quota_reset_date", 0L))) {
            preferences.edit()
                    .putLong("quota_reset_date", System.currentTimeMillis())
                    .putInt("data_used", 0)
                    .putInt("wifi_used", 0)
                    .apply();
        }
        // The result comes from AlgorithmUtils.isExpired with the stored "rint" interval (1 if
        // absent) and the stored policy_received_date (0 if absent), so a device with no stored
        // policy date is checked against 0.
        return AlgorithmUtils.isExpired(preferences.getInt("rint", 1), preferences.getLong("policy_received_date", 0L));
    }

    public static boolean isValidRawData(byte[] data) {
        // Only raw capability blocks of 3, 4 or 13 bytes are accepted; any other length, including
        // empty, is logged and rejected.
        if (data.length != 3 && data.length != 4 && data.length != 13) {
            PluginLog.error("StandardPlusParser", "isRawDataValid", "invalid byte input");
            return false;
        }
        return true;
    }

    /**
     * Returns true when expected is NONE, when both types are equal, or for the WLAN/HOTSPOT pair
     * in either order; e.g. expected WLAN with actual HOTSPOT skips the block and returns true,
     * expected HOTSPOT with actual WLAN enters it and returns true, any other mismatch returns
     * false.
     */
    public static boolean isInterfaceCompatible(InterfaceType expected, InterfaceType actual) {
        if (expected != InterfaceType.NONE && expected != actual && !(expected == InterfaceType.WLAN && actual == InterfaceType.HOTSPOT)) {
            return expected == InterfaceType.HOTSPOT && actual == InterfaceType.WLAN;
        }
        return true;
    }

    /**
     * Checks only the first five words, so arr needs at least five elements; longer arrays have
     * their extra words ignored.
     */
    public static boolean isZero(int[] arr) {
        for (int i = 0; i < 5; i++) {
            if (arr[i] != 0) {
                return false;
            }
        }
        return true;
    }

    // Hashes the leaves pairwise, level by level, until a single root node remains.
    public static MerkleNode computeMerkleRoot(BroadcastManagerImpl manager, w0_2 leaves, NodeAddress address) {
        // The level width starts from params.d rather than from the leaf count, so it must not
        // exceed the number of leaves or the pairing below reads past the array.
        int nodeCount = ((m_2) manager.params).d;
        byte[][] leafValues = LogWriter.copyLeaves((byte[][]) leaves.K);
        MerkleNode[] nodes = new MerkleNode[leafValues.length];
        for (int i = 0; i < leafValues.length; i++) {
            nodes[i] = new MerkleNode(leafValues[i], 0);
        }
        // The starting address copies the caller's fields but forces treeHeight to 0; the height
        // then grows by one per level below.
        NodeAddressBuilder builder = new NodeAddressBuilder(0);
        builder.layerAddress = address.layerAddress;
        builder.treeAddress = address.treeAddress;
        builder.subAddress = address.subAddress;
        builder.treeHeight = 0;
        builder.treeIndex = address.treeIndex;
        builder.keyAndMask = address.keyAndMask;
        NodeAddress current = new NodeAddress(builder);
        // Each pass replaces the first floor(n/2) slots with parent hashes, in place; slot i is
        // written only after slots 2i and 2i+1 were read, so no unread child is overwritten.
        while (nodeCount > 1) {
            int height;
            int subAddress;
            int keyAndMask;
            long treeAddress;
            int layerAddress;
            int index = 0;
            // The address fields are read at the top of each pass, before the break, so after the
            // last pair they still hold the last address used; the level-up step below builds on
            // them.
            while (true) {
                keyAndMask = current.keyAndMask;
                treeAddress = current.treeAddress;
                height = current.treeHeight;
                subAddress = current.subAddress;
                layerAddress = current.layerAddress;
                if (index >= ((int) Math.floor(nodeCount / 2))) {
                    break;
                }
                // Each parent hash gets its own address whose treeIndex is the pair index, so
                // hashNodes derives a distinct key and masks per pair.
                NodeAddressBuilder nodeBuilder = new NodeAddressBuilder(0);
                nodeBuilder.layerAddress = layerAddress;
                nodeBuilder.treeAddress = treeAddress;
                nodeBuilder.subAddress = subAddress;
                nodeBuilder.treeHeight = height;
                nodeBuilder.treeIndex = index;
                nodeBuilder.keyAndMask = keyAndMask;
                current = new NodeAddress(nodeBuilder);
                int leftIndex = index * 2;
                nodes[index] = hashNodes(manager, nodes[leftIndex], nodes[leftIndex + 1], current);
                index++;
            }
            // An odd last node is carried up unhashed; e.g. with 5 nodes, pairs (0,1) and (2,3)
            // become slots 0 and 1, node 4 moves to slot 2, and the next level has 3 nodes, then
            // 2, then 1.
            if (nodeCount % 2 == 1) {
                nodes[(int) Math.floor(nodeCount / 2)] = nodes[nodeCount - 1];
            }
            // Halves the width rounding up, matching the carried odd node: 5 becomes 3, 3 becomes
            // 2, 2 becomes 1.
            nodeCount = (int) Math.ceil(nodeCount / 2.0d);
            NodeAddressBuilder levelBuilder = new NodeAddressBuilder(0);
            levelBuilder.layerAddress = layerAddress;
            levelBuilder.treeAddress = treeAddress;
            levelBuilder.subAddress = subAddress;
            // Moving up a level raises treeHeight by one and keeps the treeIndex last used; the
            // next level's pairs overwrite the index anyway.
            levelBuilder.treeHeight = height + 1;
            levelBuilder.treeIndex = current.treeIndex;
            levelBuilder.keyAndMask = keyAndMask;
            current = new NodeAddress(levelBuilder);
        }
        return nodes[0];
    }

    // z (10 words) = x * y, both 5 words.
    public static void mul160(int[] x, int[] y, int[] z) {
        // Masking with 0xFFFFFFFF reads each int word as unsigned; a product of two such words
        // plus two more words is at most 2^64 - 1, so no step overflows the long.
        long y0 = y[0] & 4294967295L;
        long y1 = y[1] & 4294967295L;
        long y2 = y[2] & 4294967295L;
        long y3 = y[3] & 4294967295L;
        long y4 = y[4] & 4294967295L;
        // The first row, x[0] times y, writes z[0..5] directly, so z needs no clearing first.
        long x0 = x[0] & 4294967295L;
        long s0 = x0 * y0;
        z[0] = (int) s0;
        long s1 = (s0 >>> 32) + (x0 * y1);
        z[1] = (int) s1;
        long s2 = (s1 >>> 32) + (x0 * y2);
        z[2] = (int) s2;
        long s3 = (s2 >>> 32) + (x0 * y3);
        z[3] = (int) s3;
        long s4 = (s3 >>> 32) + (x0 * y4);
        z[4] = (int) s4;
        z[5] = (int) (s4 >>> 32);
        // Each later row adds x[i] times y into z[i..i+4] with carry and stores the row's final
        // carry in z[i+5], a word that no earlier row has written.
        for (int i = 1; i < 5; i++) {
            long xi = x[i] & 4294967295L;
            long t0 = (xi * y0) + (z[i] & 4294967295L);
            z[i] = (int) t0;
            int p1 = i + 1;
            long t1 = (xi * y1) + (z[p1] & 4294967295L) + (t0 >>> 32);
            z[p1] = (int) t1;
            int p2 = i + 2;
            long t2 = (xi * y2) + (z[p2] & 4294967295L) + (t1 >>> 32);
            z[p2] = (int) t2;
            int p3 = i + 3;
            long t3 = (xi * y3) + (z[p3] & 4294967295L) + (t2 >>> 32);
            z[p3] = (int) t3;
            int p4 = i + 4;
            long t4 = (xi * y4) + (z[p4] & 4294967295L) + (t3 >>> 32);
            z[p4] = (int) t4;
            z[i + 5] = (int) (t4 >>> 32);
        }
    }

    // z (24 words) = x * y (12 words each), combined from products of the 6-word halves.
    public static void mulModP(int[] x, int[] y, int[] z) {
        // multiply6 fills the low half of z from the low 6-word halves; the code that follows
        // writes the product of the high halves x[6..11] and y[6..11] into z[12..23].
        LogWriter.multiply6(x, y, z);
        long y6 = y[6] & 4294967295L;
        long y7 = y[7] & 4294967295L;
        long y8 = y[8] & 4294967295L;
        long y9 = y[9] & 4294967295L;
        long y10 = y[10] & 4294967295L;
        long y11 = y[11] & 4294967295L;
        long x6 = x[6] & 4294967295L;
        long s0 = x6 * y6;
        z[12] = (int) s0;
        long s1 = (x6 * y7) + (s0 >>> 32);
        z[13] = (int) s1;
        long s2 = (x6 * y8) + (s1 >>> 32);
        z[14] = (int) s2;
        long s3 = (x6 * y9) + (s2 >>> 32);
        z[15] = (int) s3;
        long s4 = (x6 * y10) + (s3 >>> 32);
        z[16] = (int) s4;
        long s5 = (x6 * y11) + (s4 >>> 32);
        z[17] = (int) s5;
        z[18] = (int) (s5 >>> 32);
        // Row i of the high product adds x[6+row] times y[6..11] into z starting one word further
        // along and stores its carry in the next unwritten word, the same row scheme as mul160.
        int i = 12;
        for (int row = 1; row < 6; row++) {
            int p1 = i + 1;
            long xi = x[6 + row] & 4294967295L;
            long t1 = (xi * y6) + (z[p1] & 4294967295L);
            z[p1] = (int) t1;
            int p2 = i + 2;
            long t2 = (xi * y7) + (z[p2] & 4294967295L) + (t1 >>> 32);
            z[p2] = (int) t2;
            int p3 = i + 3;
            long t3 = (xi * y8) + (z[p3] & 4294967295L) + (t2 >>> 32);
            z[p3] = (int) t3;
            int p4 = i + 4;
            long t4 = (xi * y9) + (z[p4] & 4294967295L) + (t3 >>> 32);
            z[p4] = (int) t4;
            int p5 = i + 5;
            long t5 = (xi * y10) + (z[p5] & 4294967295L) + (t4 >>> 32);
            z[p5] = (int) t5;
            int p6 = i + 6;
            long t6 = (xi * y11) + (z[p6] & 4294967295L) + (t5 >>> 32);
            z[p6] = (int) t6;
            z[i + 7] = (int) (t6 >>> 32);
            i = p1;
        }
        // The two half products are folded and shifted into place; the carries returned by these
        // LogWriter helpers are summed into addShifted, which is passed on with the middle-term
        // result.
        int foldCarry = LogWriter.foldCarry(z, z);
        int addShifted = LogWriter.addShifted(18, 12, LogWriter.addShifted(0, 6, 0, z, z) + foldCarry, z, z) + foldCarry;
        int[] diffX = new int[6];
        int[] diffY = new int[6];
        // The middle term uses a 6-word value derived from each operand; when the flags returned
        // for x and y differ, multiplyInto combines the middle product with z, otherwise
        // multiplyAltInto does, and reduceInto then spreads the total carry from word 18 onward.
        int signsDiffer = LogWriter.squareCarry(x, x, diffX) != LogWriter.squareCarry(y, y, diffY) ? 1 : 0;
        int[] product = new int[12];
        LogWriter.multiply6(diffX, diffY, product);
        AlgorithmUtils.reduceInto(24, addShifted + (signsDiffer != 0 ? AlgorithmUtils.multiplyInto(12, 6, product, z) : AlgorithmUtils.multiplyAltInto(12, 6, product, z)), z, 18);
    }

    // z[0..9] += x * y (5 words each); returns the final carry.
    public static int mulAddRow(int[] x, int[] y, int[] z) {
        // Unlike mul160, no row writes z without adding to it, so z must already hold the value to
        // add to; ten words are read and written.
        long y0 = y[0] & 4294967295L;
        long y1 = y[1] & 4294967295L;
        long y2 = y[2] & 4294967295L;
        long y3 = y[3] & 4294967295L;
        long y4 = y[4] & 4294967295L;
        long carry = 0;
        for (int i = 0; i < 5; i++) {
            long xi = x[i] & 4294967295L;
            long t0 = (xi * y0) + (z[i] & 4294967295L);
            z[i] = (int) t0;
            int p1 = i + 1;
            long t1 = (xi * y1) + (z[p1] & 4294967295L) + (t0 >>> 32);
            z[p1] = (int) t1;
            int p2 = i + 2;
            long t2 = (xi * y2) + (z[p2] & 4294967295L) + (t1 >>> 32);
            z[p2] = (int) t2;
            int p3 = i + 3;
            long t3 = (xi * y3) + (z[p3] & 4294967295L) + (t2 >>> 32);
            z[p3] = (int) t3;
            int p4 = i + 4;
            long t4 = (xi * y4) + (z[p4] & 4294967295L) + (t3 >>> 32);
            z[p4] = (int) t4;
            int p5 = i + 5;
            // The carry out of each row is kept in carry and added into z[i+5] on the next row
            // instead of being stored outright, because z[i+5] already holds data; e.g. after the
            // last row the final carry out of z[9] is returned.
            long t5 = (t4 >>> 32) + (z[p5] & 4294967295L) + carry;
            z[p5] = (int) t5;
            carry = t5 >>> 32;
        }
        return (int) carry;
    }

    public static void reportUndeliverable(Throwable error) {
        // The handler is read once so the same value is checked and used even if errorHandler is
        // changed concurrently.
        CallbackAdapter handler = errorHandler;
        // A null error is replaced so later printStackTrace and handler calls always get a
        // Throwable; errors of the listed types pass unchanged, and any other type is wrapped in
        // IllegalStateWrapperException with the original as its cause.
        if (error == null) {
            error = ExceptionHelper.nullError("onError called with a null Throwable.");
        } else if (!(error instanceof OnErrorNotImplementedException) && !(error instanceof MissingBackpressureException)
                && !(error instanceof QueueOverflowException) && !(error instanceof IllegalStateException)
                && !(error instanceof NullPointerException) && !(error instanceof IllegalArgumentException)
                && !(error instanceof CancelledException)) {
            error = new IllegalStateWrapperException("The exception could not be delivered to the consumer because it has already canceled/disposed the flow or the exception has nowhere to go to begin with. Further reading: https://github.com/ReactiveX/RxJava/wiki/What's-different-in-2.0#error-handling | " + error, error);
        }
        if (handler != null) {
            // A handler that returns normally ends the call; one that throws has its own exception
            // printed and sent to the thread's uncaught-exception handler, and then the original
            // error is also reported below.
            try {
                handler.accept(error);
                return;
            } catch (Throwable th2) {
                th2.printStackTrace();
                Thread currentThread2 = Thread.currentThread();
                currentThread2.getUncaughtExceptionHandler().uncaughtException(currentThread2, th2);
            }
        }
        // With no handler, or after a failing handler, the error goes to the current thread's
        // uncaught-exception handler.
        error.printStackTrace();
        Thread currentThread = Thread.currentThread();
        currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, error);
    }

    public static ChannelRequest decodeBandCapability(byte flags) {
        // Bits 3-5 give the value and bits 2 and 1 the two flags; e.g. flags 44 (binary 101100)
        // gives value 5, bit 2 set, bit 1 clear.
        return new ChannelRequest((flags & 56) >> 3, (flags & 4) == 4, (flags & 2) == 2);
    }

    public static ConnectionState decodeExtendedCapability(byte flags) {
        // Bits 5-7 give the value and bits 4, 3 and 2 the flags; e.g. 180 (binary 10110100) gives
        // value 5 with bits 4 and 2 set and bit 3 clear.
        return new ConnectionState((flags & 224) >> 5, (flags & 16) == 16, (flags & 8) == 8, (flags & 4) == 4);
    }

    public static void parseCustomData(SecurityContext context, AuthMessage repository) {
        byte[] attribute = repository.getAttribute(AuthAttributeType.CUSTOM_DATA);
        // An absent or empty CUSTOM_DATA attribute leaves the context untouched; a parse failure
        // is logged with at most 32 bytes of the attribute in hex and also leaves the fields
        // unset, since parseFrom runs before any assignment.
        if (attribute.length > 0) {
            try {
                FileTransferInfo info = FileTransferInfo.parseFrom(attribute);
                context.privateNumber = info.getPrivateNumber();
                context.fileTransferProtocol = info.getFileTransferProtocol();
                // Empty protobuf byte fields become null through toByteArrayOrNull, so consumers
                // see null rather than a zero-length array.
                context.features = toByteArrayOrNull(info.getFeatures());
                context.authContents = toByteArrayOrNull(info.getAuthContents());
            } catch (Exception e) {
                AppLog.error("PBProtocolConverter", "parseCustomData", "fail to parse customData " + StringUtil.toHexUpTo(attribute, 32) + ", " + e);
            }
        }
    }

    // Combines two child nodes of equal height into their parent, masking each child with a derived bitmask.
    public static MerkleNode hashNodes(BroadcastManagerImpl manager, MerkleNode left, MerkleNode right, AddressBase address) {
        // Both children must be present and at the same height; the returned parent keeps that
        // height, so height is not incremented here.
        if (left == null) {
            throw new NullPointerException("left == null");
        }
        int height = left.height;
        if (right == null) {
            throw new NullPointerException("right == null");
        }
        if (height != right.height) {
            throw new IllegalStateException("height of both nodes must be equal");
        }
        byte[] seed = (byte[]) manager.seed;
        Prf function = (Prf) manager.function;
        // All three PRF calls use the same copy of the seed; only the keyAndMask field of the
        // address changes between them (0 for the key, 1 for the left mask, 2 for the right mask).
        byte[] seedCopy = ByteArrayUtils.copyOf(seed);
        // Node and tree addresses are rebuilt with every other field copied; an address of any
        // other subtype is used unchanged, so all three PRF calls would then get the same input.
        if (address instanceof NodeAddress) {
            NodeAddress nodeAddress = (NodeAddress) address;
            NodeAddressBuilder builder = new NodeAddressBuilder(0);
            builder.layerAddress = nodeAddress.layerAddress;
            builder.treeAddress = nodeAddress.treeAddress;
            builder.subAddress = nodeAddress.subAddress;
            builder.treeHeight = nodeAddress.treeHeight;
            builder.treeIndex = nodeAddress.treeIndex;
            builder.keyAndMask = 0;
            address = new NodeAddress(builder);
        } else if (address instanceof TreeAddress) {
            TreeAddress treeAddress = (TreeAddress) address;
            TreeAddressBuilder builder = new TreeAddressBuilder();
            builder.layerAddress = treeAddress.layerAddress;
            builder.treeAddress = treeAddress.treeAddress;
            builder.treeHeight = treeAddress.treeHeight;
            builder.treeIndex = treeAddress.treeIndex;
            builder.keyAndMask = 0;
            address = new TreeAddress(builder);
        }
        byte[] key = function.prf(seedCopy, address.encode());
        if (address instanceof NodeAddress) {
            NodeAddress nodeAddress = (NodeAddress) address;
            NodeAddressBuilder builder = new NodeAddressBuilder(0);
            builder.layerAddress = nodeAddress.layerAddress;
            builder.treeAddress = nodeAddress.treeAddress;
            builder.subAddress = nodeAddress.subAddress;
            builder.treeHeight = nodeAddress.treeHeight;
            builder.treeIndex = nodeAddress.treeIndex;
            builder.keyAndMask = 1;
            address = new NodeAddress(builder);
        } else if (address instanceof TreeAddress) {
            TreeAddress treeAddress = (TreeAddress) address;
            TreeAddressBuilder builder = new TreeAddressBuilder();
            builder.layerAddress = treeAddress.layerAddress;
            builder.treeAddress = treeAddress.treeAddress;
            builder.treeHeight = treeAddress.treeHeight;
            builder.treeIndex = treeAddress.treeIndex;
            builder.keyAndMask = 1;
            address = new TreeAddress(builder);
        }
        byte[] leftMask = function.prf(seedCopy, address.encode());
        if (address instanceof NodeAddress) {
            NodeAddress nodeAddress = (NodeAddress) address;
            NodeAddressBuilder builder = new NodeAddressBuilder(0);
            builder.layerAddress = nodeAddress.layerAddress;
            builder.treeAddress = nodeAddress.treeAddress;
            builder.subAddress = nodeAddress.subAddress;
            builder.treeHeight = nodeAddress.treeHeight;
            builder.treeIndex = nodeAddress.treeIndex;
            builder.keyAndMask = 2;
            address = new NodeAddress(builder);
        } else if (address instanceof TreeAddress) {
            TreeAddress treeAddress = (TreeAddress) address;
            TreeAddressBuilder builder = new TreeAddressBuilder();
            builder.layerAddress = treeAddress.layerAddress;
            builder.treeAddress = treeAddress.treeAddress;
            builder.treeHeight = treeAddress.treeHeight;
            builder.treeIndex = treeAddress.treeIndex;
            builder.keyAndMask = 2;
            address = new TreeAddress(builder);
        }
        byte[] rightMask = function.prf(seedCopy, address.encode());
        // The hash input is the left value XOR the left mask followed by the right value XOR the
        // right mask, size bytes each, with each value passed through padBytes first.
        int size = ((m_2) manager.params).b;
        int inputLength = size * 2;
        byte[] input = new byte[inputLength];
        for (int i = 0; i < size; i++) {
            input[i] = (byte) (LogWriter.padBytes(left.value)[i] ^ leftMask[i]);
        }
        for (int i = 0; i < size; i++) {
            input[i + size] = (byte) (LogWriter.padBytes(right.value)[i] ^ rightMask[i]);
        }
        // The key must be one digest long and the input two digests long; these checks run only
        // after the input is built, so a size mismatch is reported here rather than earlier.
        int keyLength = key.length;
        int digestSize = function.digestSize;
        if (keyLength != digestSize) {
            throw new IllegalArgumentException("wrong key length");
        }
        if (inputLength != digestSize * 2) {
            throw new IllegalArgumentException("wrong in length");
        }
        // The keyed hash of the masked pair becomes the parent value, labelled with the children's
        // height.
        byte[] hash = function.hash(1, key, input);
        return new MerkleNode(hash, height);
    }

    public static void setSurroundingText(EditorInfo editorInfo, CharSequence charSequence, int selectionHead, int selectionEnd) {
        // A missing extras Bundle is created first so the three puts below cannot fail on null.
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }
        // The text is wrapped in a SpannableStringBuilder so the stored value is separate from the
        // caller's CharSequence object; a null text stores null under the key.
        SpannableStringBuilder spannableStringBuilder = charSequence != null ? new SpannableStringBuilder(charSequence) : null;
        editorInfo.extras.putCharSequence("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT", spannableStringBuilder);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_HEAD", selectionHead);
        editorInfo.extras.putInt("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SELECTION_END", selectionEnd);
    }

    public static int subtract160(int[] x, int[] y, int[] z) {
        // Computes z = x - y over five words; the signed shift carries a borrow of -1 or 0 into
        // the next word, so the return is 0 without underflow and -1 with it, e.g. x = 0, y = 1
        // gives all ones in z and returns -1.
        long d0 = (x[0] & 4294967295L) - (4294967295L & y[0]);
        z[0] = (int) d0;
        long d1 = (x[1] & 4294967295L) - (y[1] & 4294967295L) + (d0 >> 32);
        z[1] = (int) d1;
        long d2 = (x[2] & 4294967295L) - (y[2] & 4294967295L) + (d1 >> 32);
        z[2] = (int) d2;
        long d3 = (x[3] & 4294967295L) - (y[3] & 4294967295L) + (d2 >> 32);
        z[3] = (int) d3;
        long d4 = (x[4] & 4294967295L) - (y[4] & 4294967295L) + (d3 >> 32);
        z[4] = (int) d4;
        return (int) (d4 >> 32);
    }

    public static void subtractFrom(int[] x, int[] y) {
        // Computes y = y - x in place with the same signed borrow chain as subtract160; the final
        // borrow out of word 4 is discarded.
        long d0 = (y[0] & 4294967295L) - (4294967295L & x[0]);
        y[0] = (int) d0;
        long d1 = (y[1] & 4294967295L) - (x[1] & 4294967295L) + (d0 >> 32);
        y[1] = (int) d1;
        long d2 = (y[2] & 4294967295L) - (x[2] & 4294967295L) + (d1 >> 32);
        y[2] = (int) d2;
        long d3 = (y[3] & 4294967295L) - (x[3] & 4294967295L) + (d2 >> 32);
        y[3] = (int) d3;
        y[4] = (int) ((y[4] & 4294967295L) - (x[4] & 4294967295L) + (d3 >> 32));
    }

    public static String sha256Hex(String str) {
        if (str == null) {
            return null;
        }
        try {
            // Hashes the UTF-8 bytes and prints the digest as a positive BigInteger padded with
            // zeros to 64 lowercase hex digits, so leading zero bytes are kept; null input or a
            // missing SHA-256 provider yields null.
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            instance.update(str.getBytes(StandardCharsets.UTF_8));
            return String.format(Locale.US, "%064x", new BigInteger(1, instance.digest()));
        } catch (NoSuchAlgorithmException e) {
            LogWriter.logError("failed to hash : " + e.getMessage());
            return null;
        }
    }

    // z (10 words) = x^2 (5 words).
    public static void squareField(int[] x, int[] z) {
        long x0 = x[0] & 4294967295L;
        // The loop stores each square x[j]^2 for j from 4 down to 1 shifted right by one bit
        // across the array: lastBits carries the low word of the previous square so its lowest bit
        // moves into the top of the word below.
        int zPos = 10;
        int lastBits = 0;
        int j = 4;
        while (true) {
            int next = j - 1;
            long xj = x[j] & 4294967295L;
            long sq = xj * xj;
            z[zPos - 1] = (lastBits << 31) | ((int) (sq >>> 33));
            zPos -= 2;
            z[zPos] = (int) (sq >>> 1);
            lastBits = (int) sq;
            // After j reaches 1, x[0]^2 and the cross products x[i]*x[j] with i < j are added once
            // onto the halved squares, and every output word is shifted left one bit, which gives
            // squares + 2 * cross products, i.e. x^2.
            if (next <= 0) {
                long sq0 = x0 * x0;
                z[0] = (int) sq0;
                long x1 = x[1] & 4294967295L;
                long zz2 = z[2] & 4294967295L;
                long acc1 = (x1 * x0) + ((sq0 >>> 33) | ((lastBits << 31) & 4294967295L));
                int w1 = (int) acc1;
                // Bit 32 of x[0]^2 is the bit shifted away when halving that square, so it is
                // restored here as the lowest bit of z[1].
                z[1] = (((int) (sq0 >>> 32)) & 1) | (w1 << 1);
                long x2 = x[2] & 4294967295L;
                long zz3 = z[3] & 4294967295L;
                int zz4 = z[4];
                long acc2 = (x2 * x0) + (zz2 + (acc1 >>> 32));
                int w2 = (int) acc2;
                z[2] = (w2 << 1) | (w1 >>> 31);
                long d1 = StringUtils.multiplyAccumulate(x2, x1, acc2 >>> 32, zz3);
                long carry1 = (zz4 & 4294967295L) + (d1 >>> 32);
                long x3 = x[3] & 4294967295L;
                long carry2 = (z[5] & 4294967295L) + (carry1 >>> 32);
                long carry3 = (z[6] & 4294967295L) + (carry2 >>> 32);
                long acc3 = (x3 * x0) + (d1 & 4294967295L);
                int w3 = (int) acc3;
                z[3] = (w2 >>> 31) | (w3 << 1);
                long d2 = StringUtils.multiplyAccumulate(x3, x1, acc3 >>> 32, carry1 & 4294967295L);
                long d3 = StringUtils.multiplyAccumulate(x3, x2, d2 >>> 32, carry2 & 4294967295L);
                long carry4 = carry3 + (d3 >>> 32);
                long x4 = x[4] & 4294967295L;
                long carry5 = (z[7] & 4294967295L) + (carry4 >>> 32);
                long carry6 = (z[8] & 4294967295L) + (carry5 >>> 32);
                long acc4 = (x4 * x0) + (d2 & 4294967295L);
                int w4 = (int) acc4;
                z[4] = (w3 >>> 31) | (w4 << 1);
                long d4 = StringUtils.multiplyAccumulate(x4, x1, acc4 >>> 32, d3 & 4294967295L);
                long d5 = StringUtils.multiplyAccumulate(x4, x2, d4 >>> 32, carry4 & 4294967295L);
                long d6 = StringUtils.multiplyAccumulate(x4, x3, d5 >>> 32, carry5 & 4294967295L);
                long carry7 = carry6 + (d6 >>> 32);
                int w5 = (int) d4;
                z[5] = (w5 << 1) | (w4 >>> 31);
                int w6 = (int) d5;
                z[6] = (w5 >>> 31) | (w6 << 1);
                int w7 = (int) d6;
                z[7] = (w6 >>> 31) | (w7 << 1);
                int w8 = (int) carry7;
                z[8] = (w7 >>> 31) | (w8 << 1);
                // The last carry is added into z[9] before its final left shift, so z[9] takes the
                // topmost bits of the doubled sum.
                z[9] = ((z[9] + (int) (carry7 >>> 32)) << 1) | (w8 >>> 31);
                return;
            }
            j = next;
        }
    }

    // z (24 words) = x^2 (12 words), combined from squares of the 6-word halves.
    public static void squareModP(int[] x, int[] z) {
        // square6 fills z[0..11] from the low half; the loop below squares the high half x[6..11]
        // into z[12..23] with the same halve, add cross products, then double scheme as
        // squareField.
        LogWriter.square6(x, z);
        long x6 = x[6] & 4294967295L;
        int j = 5;
        int zPos = 12;
        int lastBits = 0;
        while (true) {
            int next = j - 1;
            long xj = x[j + 6] & 4294967295L;
            long sq = xj * xj;
            // Squares x[11] down to x[7] are written halved into z[22..23] down to z[14..15]; the
            // loop stops before x[6], whose square is handled after it.
            z[zPos + 11] = ((int) (sq >>> 33)) | (lastBits << 31);
            int nextPos = zPos - 2;
            z[zPos + 10] = (int) (sq >>> 1);
            lastBits = (int) sq;
            if (next <= 0) {
                long sq6 = x6 * x6;
                z[12] = (int) sq6;
                long x7 = x[7] & 4294967295L;
                long zz14 = z[14] & 4294967295L;
                long acc7 = (x7 * x6) + (((lastBits << 31) & 4294967295L) | (sq6 >>> 33));
                int w13 = (int) acc7;
                z[13] = (w13 << 1) | (((int) (sq6 >>> 32)) & 1);
                long x8 = x[8] & 4294967295L;
                long zz15 = z[15] & 4294967295L;
                long zz16 = z[16] & 4294967295L;
                long acc8 = (x8 * x6) + (zz14 + (acc7 >>> 32));
                int w14 = (int) acc8;
                z[14] = (w14 << 1) | (w13 >>> 31);
                long d1 = StringUtils.multiplyAccumulate(x8, x7, acc8 >>> 32, zz15);
                long carry1 = zz16 + (d1 >>> 32);
                long x9 = x[9] & 4294967295L;
                long carry2 = (z[17] & 4294967295L) + (carry1 >>> 32);
                int zz18 = z[18];
                long acc9 = (x9 * x6) + (d1 & 4294967295L);
                int w15 = (int) acc9;
                z[15] = (w14 >>> 31) | (w15 << 1);
                long d2 = StringUtils.multiplyAccumulate(x9, x7, acc9 >>> 32, carry1 & 4294967295L);
                long d3 = StringUtils.multiplyAccumulate(x9, x8, d2 >>> 32, carry2 & 4294967295L);
                long carry3 = (zz18 & 4294967295L) + (carry2 >>> 32) + (d3 >>> 32);
                long x10 = x[10] & 4294967295L;
                long carry4 = (z[19] & 4294967295L) + (carry3 >>> 32);
                long carry5 = (z[20] & 4294967295L) + (carry4 >>> 32);
                long acc10 = (x10 * x6) + (d2 & 4294967295L);
                int w16 = (int) acc10;
                z[16] = (w16 << 1) | (w15 >>> 31);
                long d4 = StringUtils.multiplyAccumulate(x10, x7, acc10 >>> 32, d3 & 4294967295L);
                long d5 = StringUtils.multiplyAccumulate(x10, x8, d4 >>> 32, carry3 & 4294967295L);
                long d6 = StringUtils.multiplyAccumulate(x10, x9, d5 >>> 32, carry4 & 4294967295L);
                long carry6 = carry5 + (d6 >>> 32);
                long x11 = x[11] & 4294967295L;
                long carry7 = (z[21] & 4294967295L) + (carry6 >>> 32);
                long carry8 = (z[22] & 4294967295L) + (carry7 >>> 32);
                long acc11 = (x11 * x6) + (d4 & 4294967295L);
                int w17 = (int) acc11;
                z[17] = (w16 >>> 31) | (w17 << 1);
                long d7 = StringUtils.multiplyAccumulate(x11, x7, acc11 >>> 32, d5 & 4294967295L);
                long d8 = StringUtils.multiplyAccumulate(x11, x8, d7 >>> 32, d6 & 4294967295L);
                long d9 = StringUtils.multiplyAccumulate(x11, x9, d8 >>> 32, carry6 & 4294967295L);
                long d10 = StringUtils.multiplyAccumulate(x11, x10, d9 >>> 32, carry7 & 4294967295L);
                long carry9 = carry8 + (d10 >>> 32);
                int w18 = (int) d7;
                z[18] = (w17 >>> 31) | (w18 << 1);
                int w19 = (int) d8;
                z[19] = (w18 >>> 31) | (w19 << 1);
                int w20 = (int) d9;
                z[20] = (w19 >>> 31) | (w20 << 1);
                int w21 = (int) d10;
                z[21] = (w20 >>> 31) | (w21 << 1);
                int w22 = (int) carry9;
                z[22] = (w21 >>> 31) | (w22 << 1);
                z[23] = ((z[23] + (int) (carry9 >>> 32)) << 1) | (w22 >>> 31);
                // The halves are folded as in mulModP; here the middle term is the square of a
                // single 6-word value, so there is no sign comparison and multiplyAltInto is
                // always used before reduceInto spreads the carry from word 18.
                int foldCarry = LogWriter.foldCarry(z, z);
                int addShifted = LogWriter.addShifted(18, 12, LogWriter.addShifted(0, 6, 0, z, z) + foldCarry, z, z) + foldCarry;
                int[] difference = new int[6];
                LogWriter.squareCarry(x, x, difference);
                int[] differenceSquared = new int[12];
                LogWriter.square6(difference, differenceSquared);
                AlgorithmUtils.reduceInto(24, AlgorithmUtils.multiplyAltInto(12, 6, differenceSquared, z) + addShifted, z, 18);
                return;
            }
            zPos = nextPos;
            j = next;
        }
    }

    public static int add160(int[] x, int[] y, int[] z) {
        // Adds x and y word by word into z and returns the carry out of word 4, either 0 or 1; z
        // may be the same array as x or y because each word is read before it is written.
        long s0 = (x[0] & 4294967295L) + (y[0] & 4294967295L);
        z[0] = (int) s0;
        long s1 = (x[1] & 4294967295L) + (y[1] & 4294967295L) + (s0 >>> 32);
        z[1] = (int) s1;
        long s2 = (x[2] & 4294967295L) + (y[2] & 4294967295L) + (s1 >>> 32);
        z[2] = (int) s2;
        long s3 = (y[3] & 4294967295L) + (x[3] & 4294967295L) + (s2 >>> 32);
        z[3] = (int) s3;
        long s4 = (x[4] & 4294967295L) + (y[4] & 4294967295L) + (s3 >>> 32);
        z[4] = (int) s4;
        return (int) (s4 >>> 32);
    }

    public static byte[] concatBytes(byte[]... chunks) throws GeneralSecurityException {
        // The check runs before each addition so total never passes Integer.MAX_VALUE; e.g. with
        // total 2^31 - 10 a 20-byte chunk throws GeneralSecurityException instead of wrapping
        // negative.
        int total = 0;
        for (byte[] chunk : chunks) {
            if (total > Integer.MAX_VALUE - chunk.length) {
                throw new GeneralSecurityException("exceeded size limit");
            }
            total += chunk.length;
        }
        // Chunks are copied in argument order; no chunks gives an empty array.
        byte[] result = new byte[total];
        int offset = 0;
        for (byte[] chunk : chunks) {
            System.arraycopy(chunk, 0, result, offset, chunk.length);
            offset += chunk.length;
        }
        return result;
    }

    public static byte[] toByteArrayOrNull(com.google.protobuf.ByteString byteString) {
        // Null and empty inputs both map to null so callers test a single case.
        if (byteString == null || byteString.isEmpty()) {
            return null;
        }
        return byteString.v();
    }

    public static String protoToString(com.google.protobuf.ByteString byteString) {
        if (byteString == null || byteString.isEmpty()) {
            return "";
        }
        // Values of at most 6 bytes are rendered as hex; longer ones go through x() with every
        // colon removed, and null or empty gives "".
        if (byteString.size() <= 6) {
            return StringUtil.toHex(byteString.v());
        }
        String text = byteString.x();
        return text.replace(":", "");
    }

    public static String convertP2pName(ConnectionType connectionType, AuthMessage repository) {
        // Returns null for non-P2P connections, a missing or empty P2P_EXTRAS attribute, or a
        // parse failure, and "" when the parsed discovery name is empty, so null and "" mean
        // different outcomes.
        if (connectionType == ConnectionType.P2P) {
            byte[] attribute = repository.getAttribute(AuthAttributeType.P2P_EXTRAS);
            if (attribute.length > 0) {
                try {
                    com.google.protobuf.ByteString discoveryName = DiscoveryInfo.parseFrom(attribute).getDiscoveryName();
                    return (discoveryName == null || discoveryName.isEmpty()) ? "" : discoveryName.x();
                } catch (Exception e) {
                    AppLog.error("PBProtocolConverter", "convertToP2pDeviceName", "fail to parse " + StringUtil.toHexUpTo(attribute, 32) + ", " + e);
                }
            }
        }
        return null;
    }

    public static void copy5(int offset, int[] source, int[] target) {
        // Copies the five words of source into target starting at offset, so target needs at least
        // offset + 5 elements.
        target[offset] = source[0];
        target[offset + 1] = source[1];
        target[offset + 2] = source[2];
        target[offset + 3] = source[3];
        target[offset + 4] = source[4];
    }

    public static boolean equals5(int[] x, int[] y) {
        // Compares from the most significant word down and stops at the first difference.
        for (int i = 4; i >= 0; i--) {
            if (x[i] != y[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGreaterOrEqual5(int[] x, int[] y) {
        for (int i = 4; i >= 0; i--) {
            // XOR with Integer.MIN_VALUE turns unsigned order into signed order, e.g. 0xFFFFFFFF
            // becomes 0x7FFFFFFF and 0 becomes MIN_VALUE, so the signed comparison ranks them
            // correctly; equal values return true.
            int xi = x[i] ^ Integer.MIN_VALUE;
            int yi = Integer.MIN_VALUE ^ y[i];
            if (xi < yi) {
                return false;
            }
            if (xi > yi) {
                return true;
            }
        }
        return true;
    }

    public static final byte[] xorBytes(byte[] x, int xOffset, byte[] y, int yOffset, int length) {
        // The bounds are tested as length - based differences so adding an offset to length cannot
        // overflow; the result is a new array of exactly length bytes.
        if (length < 0 || x.length - length < xOffset || y.length - length < yOffset) {
            throw new IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.");
        }
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (x[i + xOffset] ^ y[i + yOffset]);
        }
        return result;
    }

    // Looks for a local interface address on the same link (IPv6) or subnet (IPv4) as the peer.
    public static DeviceLinkState getLocalLanInfo(String peerIp, InterfaceType interfaceType, int connectionId, boolean checkReachable, Enumeration<NetworkInterface> enumeration) {
        // DEFAULT is returned for every failure path: no interfaces, an address that does not
        // resolve to bytes, or any exception thrown while scanning.
        DeviceLinkState lanInfo = DeviceLinkState.DEFAULT;
        try {
            if (enumeration == null) {
                AppLog.error("LocalLanInfoHelper", "getLocalDeviceLanInfo", "no network interfaces found");
                return lanInfo;
            }
            InetAddress peerAddress = InetAddress.getByName(peerIp);
            byte[] address = peerAddress.getAddress();
            if (address == null) {
                AppLog.error("LocalLanInfoHelper", "getLocalDeviceLanInfo", "Invalid peerIpAddress=" + PrivacyMask.maskIpAddress(peerIp));
                return lanInfo;
            }
            // The address family is chosen by whether the peer string has a colon; local addresses
            // of the other family are skipped.
            boolean isIpv6 = peerIp.contains(":");
            boolean peerLinkLocal = isIpv6 && peerAddress.isLinkLocalAddress();
            boolean matched = false;
            while (enumeration.hasMoreElements()) {
                NetworkInterface networkInterface = enumeration.nextElement();
                Iterator<InterfaceAddress> iterator = networkInterface.getInterfaceAddresses().iterator();
                while (iterator.hasNext()) {
                    InterfaceAddress interfaceAddress = iterator.next();
                    InetAddress localAddress = interfaceAddress.getAddress();
                    if (localAddress == null) {
                        continue;
                    }
                    if (!isIpv6 && localAddress instanceof Inet6Address || isIpv6 && localAddress instanceof Inet4Address) {
                        continue;
                    }
                    String hostAddress = localAddress.getHostAddress();
                    byte[] localBytes = localAddress.getAddress();
                    if (hostAddress == null || localBytes == null) {
                        continue;
                    }
                    String name = networkInterface.getName();
                    // For IPv6 only a link-local local address paired with a link-local peer can
                    // match; the first such address ends the scan of this interface whether or not
                    // its type passes the checks.
                    if (isIpv6) {
                        if (!localAddress.isLinkLocalAddress() || !peerLinkLocal) {
                            continue;
                        }
                        InterfaceType type = InterfaceType.fromInterfaceName(name);
                        if (isInterfaceCompatible(interfaceType, type) && isIpv6Reachable(peerIp, type, name, checkReachable)) {
                            // Text after % in the local host address is the scope suffix and is
                            // dropped from the stored local IP.
                            String localIp = hostAddress.split("%", -1)[0];
                            lanInfo = new DeviceLinkState(connectionId, peerIp, localIp, type, name);
                            AppLog.info("LocalLanInfoHelper", "getMyLanInfo", "ipv6 lan info : " + lanInfo);
                            matched = true;
                        }
                        break;
                    }
                    short networkPrefixLength = interfaceAddress.getNetworkPrefixLength();
                    if (localBytes.length != 4 || address.length != 4) {
                        continue;
                    }
                    if (networkPrefixLength > 32 || networkPrefixLength < 0) {
                        throw new IllegalArgumentException("invalid networkPrefixLength: " + ((int) networkPrefixLength));
                    }
                    int mask = -1 << (32 - networkPrefixLength);
                    int localValue = 0;
                    int peerValue = 0;
                    for (int i = 0; i < 4; i++) {
                        // Packs the four address bytes big-endian into one int, masking each byte
                        // to 0-255 so negative bytes do not spread sign bits.
                        int shift = 24 - i * 8;
                        localValue = ((localBytes[i] & 0xff) << shift) + localValue;
                        peerValue = ((address[i] & 0xff) << shift) + peerValue;
                    }
                    if ((localValue & mask) != (peerValue & mask)) {
                        continue;
                    }
                    InterfaceType type = InterfaceType.fromInterfaceName(name);
                    // A same-subnet address on an incompatible interface ends this interface's
                    // scan without setting lanInfo.
                    if (!isInterfaceCompatible(interfaceType, type)) {
                        break;
                    }
                    lanInfo = new DeviceLinkState(connectionId, peerIp, hostAddress, type, name);
                    AppLog.info("LocalLanInfoHelper", "getMyLanInfo", "ipv4 lan info : " + lanInfo);
                    // A subnet match is recorded in lanInfo either way, but only a prefix of at
                    // least 24 counts as a firm match; wider subnets leave the search running, so
                    // a later interface can replace the result, and the last one found is returned
                    // if no firm match appears.
                    if (networkPrefixLength >= 24) {
                        matched = true;
                    }
                    break;
                }
                // Stops at the first interface that produced a valid state with a firm match.
                if (lanInfo.isValid() && matched) {
                    return lanInfo;
                }
            }
            return lanInfo;
        } catch (Exception e) {
            AppLog.errorWithCause("LocalLanInfoHelper", "getLocalDeviceLanInfo", e);
            return lanInfo;
        }
    }

    public static boolean isIpv6Reachable(String ip, InterfaceType interfaceType, String linkLocalScopeId, boolean required) {
        // When no check is required any interface passes; otherwise only WLAN and HOTSPOT are
        // probed and every other type fails.
        if (!required) {
            return true;
        }
        if (interfaceType != InterfaceType.WLAN && interfaceType != InterfaceType.HOTSPOT) {
            return false;
        }
        // The interface name is appended after % as the IPv6 scope, and the probe waits at most
        // 100 ms; resolution or probe errors count as unreachable.
        String linkLocalAddress = ip + "%" + linkLocalScopeId;
        try {
            return InetAddress.getByName(linkLocalAddress).isReachable(100);
        } catch (Exception e) {
            AppLog.debug("LocalLanInfoHelper", "isIpv6AddressReachable", "error=" + e.getMessage());
            return false;
        }
    }

    public static boolean isOne(int[] x) {
        // True only for the five-word value 1: the low word equals 1 and the other four are zero.
        if (x[0] != 1) {
            return false;
        }
        for (int i = 1; i < 5; i++) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public static BigInteger toBigInteger(int[] x) {
        byte[] bytes = new byte[20];
        // Word i is written big-endian at byte offset (4 - i) * 4, so x[4] fills bytes 0-3 and
        // x[0] bytes 16-19; zero words are skipped because the array starts zeroed.
        for (int i = 0; i < 5; i++) {
            int word = x[i];
            if (word != 0) {
                AlgorithmUtils.writeIntBigEndian(bytes, word, (4 - i) << 2);
            }
        }
        // Signum 1 makes the result nonnegative even when the top bit of x[4] is set.
        return new BigInteger(1, bytes);
    }

    public static final boolean constantTimeEquals(byte[] x, byte[] y) {
        // Null or different-length inputs return false at once; for equal lengths every byte is
        // visited and differences are ORed together instead of returning at the first mismatch.
        if (x == null || y == null || x.length != y.length) {
            return false;
        }
        byte diff = 0;
        for (int i = 0; i < x.length; i++) {
            diff = (byte) (diff | (x[i] ^ y[i]));
        }
        return diff == 0;
    }

    public static final byte[] xorBytesSameLength(byte[] x, byte[] y) {
        if (x.length == y.length) {
            return xorBytes(x, 0, y, 0, x.length);
        }
        throw new IllegalArgumentException("The lengths of x and y should match.");
    }

    public static final void xorInto(ByteBuffer output, ByteBuffer x, ByteBuffer y, int length) {
        // All three buffers must have at least length bytes remaining; each relative get and put
        // advances its buffer's position by length.
        if (length < 0 || x.remaining() < length || y.remaining() < length || output.remaining() < length) {
            throw new IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.");
        }
        for (int i = 0; i < length; i++) {
            output.put((byte) (x.get() ^ y.get()));
        }
    }

    public static int[] toFixed5(BigInteger value) {
        // Values that are negative or wider than 160 bits are rejected; intValue takes the low 32
        // bits before each shift, so words[0] is least significant.
        if (value.signum() < 0 || value.bitLength() > 160) {
            throw new IllegalArgumentException();
        }
        int[] words = new int[5];
        for (int i = 0; i < 5; i++) {
            words[i] = value.intValue();
            value = value.shiftRight(32);
        }
        return words;
    }

    public static int readIntLittleEndian(byte[] bytes, int offset) {
        // Byte offset is least significant; each byte is masked to 0-255 before shifting so sign
        // bits do not leak into higher bits.
        return (bytes[offset] & 255) | (bytes[offset + 1] & 255) << 8 | (bytes[offset + 2] & 255) << 16 | (bytes[offset + 3] & 255) << 24;
    }

    public static void writeIntLittleEndian(byte[] bytes, int value, int offset) {
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >>> 8);
        bytes[offset + 2] = (byte) (value >>> 16);
        bytes[offset + 3] = (byte) (value >>> 24);
    }

    public static void writeBandCapability(ChannelInfo info, byte[] bytes) {
        // Writes both bytes outright, with the mode in bits 6-7 of bytes[1]; this must run before
        // writeCapabilityA, which only ORs into bytes[1].
        bytes[0] = (byte) info.band;
        bytes[1] = (byte) (info.mode << 6);
    }

    public static void writeCapabilityA(ChannelRequest request, byte[] bytes) {
        // Bits are ORed into bytes[1] so the mode bits already there stay; the value fills bits
        // 3-5 when it is below 8, and a wider value would also set bits 6-7.
        bytes[1] = (byte) ((request.value << 3) | bytes[1]);
        bytes[1] = (byte) ((request.bit2Set ? 4 : 0) | bytes[1]);
        bytes[1] = (byte) ((request.bit1Set ? 2 : 0) | bytes[1]);
    }

    public static void writeCapabilityC(ConnectionState state, byte[] bytes) {
        // The first assignment replaces bytes[2] outright, putting the value in bits 5-7 and
        // clearing any older flag bits before the three flags are ORed in.
        bytes[2] = (byte) (state.value << 5);
        bytes[2] = (byte) ((state.bit4Set ? 16 : 0) | bytes[2]);
        bytes[2] = (byte) ((state.bit3Set ? 8 : 0) | bytes[2]);
        bytes[2] = (byte) ((state.bit2Set ? 4 : 0) | bytes[2]);
    }

    public static void writeExtendedBand(ChannelInfo info, byte[] bytes) {
        if (info == null) {
            PluginLog.error("StandardPlusParser", "unparseExtendedBandCapability", "Wrong call - my bandcapa should not be null");
            return;
        }
        // The band goes to bits 6-7, the low bit of the mode to bit 5, and bit 4 is set in every
        // call that passes the null check; a null info leaves bytes[3] unchanged.
        byte bandBits = bytes[3] = (byte) (info.band << 6);
        bytes[3] = (byte) (((info.mode & 1) == 1 ? 32 : 0) | bandBits);
        bytes[3] = (byte) ((1 << 4) | bytes[3]);
    }

    public static int add160WithCarry(int[] x, int[] y, int[] z) {
        // Adds x and y into the existing z, so each word sums three 32-bit values; the carry out
        // of word 4 can reach 2, not just 1.
        long s0 = (x[0] & 4294967295L) + (y[0] & 4294967295L) + (z[0] & 4294967295L);
        z[0] = (int) s0;
        long s1 = (x[1] & 4294967295L) + (y[1] & 4294967295L) + (z[1] & 4294967295L) + (s0 >>> 32);
        z[1] = (int) s1;
        long s2 = (x[2] & 4294967295L) + (y[2] & 4294967295L) + (z[2] & 4294967295L) + (s1 >>> 32);
        z[2] = (int) s2;
        long s3 = (x[3] & 4294967295L) + (y[3] & 4294967295L) + (z[3] & 4294967295L) + (s2 >>> 32);
        z[3] = (int) s3;
        long s4 = (x[4] & 4294967295L) + (y[4] & 4294967295L) + (z[4] & 4294967295L) + (s3 >>> 32);
        z[4] = (int) s4;
        return (int) (s4 >>> 32);
    }

    public static int getLowBit(int[] x) {
        return x[0] & 1;
    }

    public static DomainParameters toCurveParams(ECParameterSpec spec, boolean compressed) {
        // A named spec is encoded by OID, using the name itself as the OID string when no mapping
        // exists. A null spec is encoded as the ASN.1 NULL, and any other spec as explicit parameters.
        if (spec instanceof NamedCurveSpec) {
            String name = ((NamedCurveSpec) spec).name;
            // The curve name is first mapped through the provider's name-to-OID lookup; when that
            // gives null the name string itself is parsed as the OID.
            ObjectIdentifier oid = org.bouncycastle.jcajce.provider.asymmetric.util.c_2.e(name);
            ObjectIdentifier identifier = oid == null ? new ObjectIdentifier(name) : oid;
            DomainParameters params = new DomainParameters();
            params.value = identifier;
            return params;
        }
        if (spec == null) {
            DomainParameters params = new DomainParameters();
            params.value = AsnNull.INSTANCE;
            return params;
        }
        CurveParams curve = org.bouncycastle.jcajce.provider.asymmetric.util.b_2.a(spec.getCurve());
        ECPoint generator = spec.getGenerator();
        // The generator is encoded compressed or uncompressed according to the flag, and the
        // cofactor is widened to a BigInteger; the seed comes from the java.security curve.
        EcParameters parameters = new EcParameters(curve, new EncodedPoint(curve.createPoint(generator.getAffineX(), generator.getAffineY()), compressed), spec.getOrder(), BigInteger.valueOf(spec.getCofactor()), spec.getCurve().getSeed());
        DomainParameters params = new DomainParameters();
        params.value = null;
        params.value = parameters.toPrimitive();
        return params;
    }

    public static EcParameters parseCurve(String str, ProviderSettings settings) {
        EcParameters parameters = null;
        if (str != null && str.length() >= 1) {
            // Any text up to and including the first space is dropped, e.g. "abc def" becomes
            // "def"; a space at index 0 leaves the string as it is.
            int indexOf = str.indexOf(32);
            if (indexOf > 0) {
                str = str.substring(indexOf + 1);
            }
            char charAt = str.charAt(0);
            ObjectIdentifier oid;
            // Strings starting with 0, 1 or 2 are tried as an OID first; if that parse fails, or
            // the string starts otherwise, the lookup falls back to curve names.
            if (charAt >= '0' && charAt <= '2') {
                try {
                    oid = new ObjectIdentifier(str);
                } catch (Exception e) {
                    oid = null;
                }
            } else {
                oid = null;
            }
            if (oid == null) {
                EcParameters byName = CurveRegistry.byName(str);
                // The name path tries the registry first and then AlgorithmUtils; no OID-based
                // lookup is made for names.
                return byName == null ? AlgorithmUtils.getCurveByName(str) : byName;
            }
            // The OID path tries, in order, the registry's OID map, AlgorithmUtils, and the
            // provider's additional curves, stopping at the first non-null result; null or empty
            // input returns null.
            ParametersHolder holder = (ParametersHolder) CurveRegistry.oidMap.get(oid);
            if (holder != null) {
                parameters = holder.getParameters();
            }
            if (parameters == null) {
                parameters = AlgorithmUtils.getCurveByOid(oid);
            }
            if (parameters == null && settings != null) {
                parameters = (EcParameters) Collections.unmodifiableMap(((ProviderSettingsImpl) settings).additionalCurves).get(oid);
            }
        }
        return parameters;
    }

    public static NamedCurveParameterSpec getBrainpoolCurve() {
        // The named-curve lookups are tried in order: registry by name, registry OID map,
        // AlgorithmUtils by name, then AlgorithmUtils by OID; the OID attempts are guarded because
        // the name may not parse as an OID.
        EcParameters parameters = CurveRegistry.byName("brainpoolp256r1");
        if (parameters == null) {
            try {
                ObjectIdentifier oid = new ObjectIdentifier("brainpoolp256r1");
                ParametersHolder holder = (ParametersHolder) CurveRegistry.oidMap.get(oid);
                if (holder == null) {
                    parameters = null;
                } else {
                    parameters = holder.getParameters();
                }
            } catch (IllegalArgumentException e) {
                // the name is not an OID; fall back to the name lookups below
            }
            if (parameters == null) {
                parameters = AlgorithmUtils.getCurveByName("brainpoolp256r1");
                if (parameters == null) {
                    try {
                        parameters = AlgorithmUtils.getCurveByOid(new ObjectIdentifier("brainpoolp256r1"));
                    } catch (IllegalArgumentException e) {
                        // the name is not an OID
                    }
                }
            }
        }
        if (parameters == null) {
            return null;
        }
        // Returns null if every lookup failed; otherwise the spec carries the fixed name with the
        // found curve, generator point, order, cofactor and the result of copyOf on the seed.
        return new NamedCurveParameterSpec("brainpoolp256r1", parameters.curve, parameters.generator.getPoint(), parameters.order, parameters.cofactor, ByteArrayUtils.copyOf(parameters.seed));
    }

    public static ConnectionOptions getNetworkStatsStore(Service service) {
        // getInstance creates the container on first use; the store is then created lazily under
        // the container's lock so concurrent callers share one instance.
        ServiceContainer container = (ServiceContainer) getInstance(service);
        ConnectionOptions options;
        synchronized (container.lock) {
            if (container.networkStatsStore == null) {
                container.networkStatsStore = new ConnectionOptions(7);
            }
            options = container.networkStatsStore;
        }
        return options;
    }

    public static void addDataUsage(Context context, int networkType, int amount) {
        SharedPreferences preferences = ByteArrayUtils.getPreferences(context);
        // Type 1 adds to the Wi-Fi counter and type 0 to the mobile-data counter; other types are
        // ignored. isWithinQuota clears both counters when their reset date is judged expired.
        if (networkType == 1) {
            preferences.edit().putInt("wifi_used", preferences.getInt("wifi_used", 0) + amount).apply();
        } else if (networkType == 0) {
            preferences.edit().putInt("data_used", ByteArrayUtils.getPreferences(context).getInt("data_used", 0) + amount).apply();
        }
    }

    public static void buildPolicyRequest(Context context, PolicyParams params, ProfileInstallerHelper helper, AppSessionManager session, ResultCallback callback) {
        // Only params.uv from the request parameters is logged.
        LogWriter.logInfo("Build policy client, trid: YOUR_TRID, uv: " + params.uv);

        SharedPreferences preferences = ByteArrayUtils.getPreferences(context);
        RequestType requestType = RequestType.DATA_DELETE;

        HashMap<String, Object> map = new HashMap<>();
        map.put("pkn", context.getPackageName());
        map.put("dm", (String) session.third);
        // mcc and mnc are added only when the session holds non-empty values, so absent operator
        // codes are left out of the map instead of sent empty.
        if (!TextUtils.isEmpty((String) session.fifth)) {
            map.put("mcc", (String) session.fifth);
        }
        if (!TextUtils.isEmpty((String) session.sixth)) {
            map.put("mnc", (String) session.sixth);
        }
        map.put("uv", params.uv);
        map.put("sv", "6.05.079");
        map.put("tid", "YOUR_TRID-YOUR_TID");
        // The same timestamp string goes into the map and into the hash input, so the hc value can
        // be checked against ts; recomputing the time for either would break that match.
        String ts = String.valueOf(System.currentTimeMillis());
        map.put("ts", ts);
        // hc is the SHA-256 hex of the tid value, the timestamp and a key from SecretKeys, joined
        // with no separator.
        String hashInput = "YOUR_TRID-YOUR_TID" + ts + SecretKeys.HASH_KEY;
        map.put("hc", sha256Hex(hashInput));

        // getSystemProperty returns "" on any failure, so unreadable properties are dropped here
        // by the empty checks.
        String csc = getSystemProperty("ro.csc.sales_code");
        if (!TextUtils.isEmpty(csc)) {
            map.put("csc", csc);
        }
        String cc = getSystemProperty("ro.csc.countryiso_code");
        if (!TextUtils.isEmpty(cc)) {
            map.put("cc", cc);
        }

        // The request object takes the finished map, the preferences and the callback;
        // helper.submitTask runs it.
        BroadcastManagerImpl pollPoliciesRequest = new BroadcastManagerImpl(map, preferences, callback);
        helper.submitTask(pollPoliciesRequest);
    }

    public static String getSystemProperty(String str) {
        try {
            // android.os.SystemProperties is reached by reflection and get(String) is invoked
            // statically with a null receiver; any lookup or invocation error is logged and turned
            // into "".
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method declaredMethod = cls.getMethod("get", String.class);
            return (String) declaredMethod.invoke(null, str);
        } catch (Exception e) {
            LogWriter.logWarn("failed to get system properties : " + str + ", error : " + e.getMessage());
            return "";
        }
    }

    /**
     * Synchronized so concurrent first calls create only one container; the Context is used only
     * on that first call and ignored afterwards.
     */
    public static synchronized ComponentHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceContainer(context);
        }
        return instance;
    }

    public static ConnectionListenHelper getScheduler(SchedulerSupplier supplier) {
        try {
            // A null supplier result is turned into a NullPointerException, which, like any other
            // throwable from the supplier or the cast, goes through ExceptionHelper.propagate and
            // is rethrown.
            Object obj = supplier.get();
            Objects.requireNonNull(obj, "Scheduler Supplier result can't be null");
            return (ConnectionListenHelper) obj;
        } catch (Throwable e) {
            throw ExceptionHelper.propagate(e);
        }
    }
}
