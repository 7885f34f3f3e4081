package app.algorithm;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import app.device.proto.DataChunk;
import app.device.proto.DataChunkBuilder;
import app.ble.ChunkBucket;
import app.functional.ActionCallback;
import app.rx.core.Stream;
import app.util.AppLog;

import asn1.AttributeSet;
import asn1.ObjectIdentifier;

import curves.CurveRegistry;

import ecparams.EcParameters;

import keyinfo.AlgorithmIdentifier;

import keyparams.PrivateKeyParams;

import pkcs8.PrivateKeyEnvelope;

import reactive.ConnectionListenHelper;
import reactive.Worker;

import observers.ConsumerObserver;
import observers.Observer;

import schedulers.Threads;

import serialization.DepthMode;

import sources.DelayedTask;

import stdplus.StdPlusFeatureInfo;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shared helpers: timers (an instance is an observable that emits 0L once after its delay and
 * completes), retry delays, chunking of messages, package and resource lookups, log-map
 * flattening, word arithmetic and the post-quantum key numbering.
 */
public final class AlgorithmUtils extends Stream {
    private static final String TAG = "AlgorithmUtils";
    /** Bytes a DataChunk and its envelope add around the payload bytes of one chunk. */
    private static final int CHUNK_OVERHEAD = 32;
    private static final long M = 0xFFFFFFFFL;
    /** Names of the numbered key algorithms (qTESLA security categories). */
    private static final String[] ALGORITHM_NAMES = {
            "qTESLA-I", "qTESLA-III-size", "qTESLA-III-speed", "qTESLA-p-I", "qTESLA-p-III"};
    private static final ObjectIdentifier ALGORITHM_ARC = new ObjectIdentifier("1.3.6.1.4.1.22554.2.6");

    public final long delay;
    public final TimeUnit unit;
    public final ConnectionListenHelper scheduler;
    /** The latest subscription, which onLoaded/onLoadFailed end instead of the timer. */
    private final AtomicReference<Waiting> pending = new AtomicReference<>();

    /** One subscription: its observer, and whether its one signal was sent. */
    private static final class Waiting extends java.util.concurrent.atomic.AtomicBoolean {
        final Observer observer;

        Waiting(Observer observer) {
            this.observer = observer;
        }
    }

    private AlgorithmUtils(long delay, TimeUnit unit, ConnectionListenHelper scheduler) {
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeInternal(Observer observer) {
        Worker worker = scheduler.createWorker();
        observer.onSubscribe(worker);
        Waiting waiting = new Waiting(observer);
        pending.set(waiting);
        worker.schedule(() -> {
            if (!worker.isDisposed() && waiting.compareAndSet(false, true)) {
                observer.onNext(0L);
                observer.onComplete();
            }
        }, delay, unit);
    }

    /** The timer's completion form: runs onComplete when the timer completes, errors go to onError. */
    public final ConsumerObserver subscribe(ActionCallback onComplete, Object onError) {
        return (ConsumerObserver) subscribeWith(new ConsumerObserver(0, onError, onComplete));
    }

    /** Ends the latest subscription with the loaded value instead of the timer's. */
    public void onLoaded(Object value) {
        Waiting waiting = pending.getAndSet(null);
        if (waiting != null && waiting.compareAndSet(false, true)) {
            waiting.observer.onNext(value);
            waiting.observer.onComplete();
        }
    }

    /** Ends the latest subscription with the error instead of the timer's value. */
    public void onLoadFailed(Throwable error) {
        Waiting waiting = pending.getAndSet(null);
        if (waiting != null && waiting.compareAndSet(false, true)) {
            waiting.observer.onError(error);
        } else {
            AppLog.errorWithCause(TAG, "onLoadFailed", error);
        }
    }

    // ---- timers

    public static AlgorithmUtils timer(long delay, TimeUnit unit, ConnectionListenHelper scheduler) {
        return new AlgorithmUtils(delay, unit, scheduler);
    }

    public static AlgorithmUtils timer(long delay, TimeUnit unit) {
        return timer(delay, unit, Threads.computation);
    }

    public static AlgorithmUtils create(long delay, TimeUnit unit, ConnectionListenHelper scheduler) {
        return timer(delay, unit, scheduler);
    }

    public static AlgorithmUtils create(long delay, TimeUnit unit) {
        return timer(delay, unit, Threads.computation);
    }

    /** A task that succeeds with 0L after the delay. */
    public static DelayedTask timerDelay(long delay, TimeUnit unit, ConnectionListenHelper scheduler) {
        return DelayedTask.timer(delay, unit, scheduler);
    }

    public static DelayedTask scheduleRetry(long delay, TimeUnit unit, ConnectionListenHelper scheduler) {
        return timerDelay(delay, unit, scheduler);
    }

    public static DelayedTask createErrorResult(long delay, TimeUnit unit, ConnectionListenHelper scheduler) {
        return timerDelay(delay, unit, scheduler);
    }

    public static d2.c_2 createResult(long delay, TimeUnit unit, ConnectionListenHelper scheduler) {
        return new d2.c_2(delay, unit, scheduler);
    }

    /** Exponential backoff for the given attempt (1 = first): 1s, 2s, 4s... at most 64s. */
    public static DelayedTask backoffDelay(int attempt) {
        long seconds = 1L << Math.min(Math.max(attempt - 1, 0), 6);
        return timerDelay(seconds, TimeUnit.SECONDS, Threads.computation);
    }

    public static DelayedTask retryDelay(int attempt) {
        return backoffDelay(attempt);
    }

    public static DelayedTask createErrorResult(int attempt) {
        return backoffDelay(attempt);
    }

    /** True once more than the given number of days lies between since and now. */
    public static boolean isExpired(int days, long since) {
        return System.currentTimeMillis() - since > TimeUnit.DAYS.toMillis(days);
    }

    public static boolean isOneDayPassed(int days, long since) {
        return isExpired(days, since);
    }

    // ---- chunking

    /** The payload bytes of one chunk for a transport of maxPayload bytes; 0 or less when none fit. */
    public static int computeChunkSize(int maxPayload, int preferred) {
        int size = maxPayload - CHUNK_OVERHEAD;
        return preferred > 0 ? Math.min(preferred, size) : size;
    }

    /** Cuts bytes into chunks of at most size bytes under one random chunk id; empty if size <= 0. */
    public static List<DataChunk> splitIntoChunks(byte[] bytes, int size) {
        List<DataChunk> chunks = new ArrayList<>();
        if (size <= 0 || bytes == null) {
            return chunks;
        }
        int count = Math.max(1, (bytes.length + size - 1) / size);
        int chunkId = ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
        for (int i = 0; i < count; i++) {
            int from = i * size;
            int length = Math.min(size, bytes.length - from);
            DataChunkBuilder builder = DataChunk.newBuilder();
            builder.c();
            DataChunk chunk = (DataChunk) builder.K;
            DataChunk.setChunkId(chunk, chunkId);
            DataChunk.setChunkIndex(chunk, i);
            DataChunk.setChunkSize(chunk, count);
            DataChunk.setChunkBytes(chunk, com.google.protobuf.l_2.k(bytes, from, length));
            chunks.add((DataChunk) builder.a());
        }
        return chunks;
    }

    public static List<DataChunk> split(byte[] bytes, int size) {
        return splitIntoChunks(bytes, size);
    }

    public static List<DataChunk> splitChunks(byte[] bytes, int size) {
        return splitIntoChunks(bytes, size);
    }

    /** The chunk encoded in data, or null when it does not parse. */
    public static DataChunk parseDataChunk(byte[] data) {
        try {
            return DataChunk.parseFrom(data);
        } catch (Exception e) {
            AppLog.error(TAG, "parseDataChunk", "invalid chunk: " + e.getMessage());
            return null;
        }
    }

    public static DataChunk parseChunk(byte[] data) {
        return parseDataChunk(data);
    }

    /** The payloads of a full bucket joined in index order, or null when a chunk is missing. */
    public static com.google.protobuf.k_2 joinChunks(ChunkBucket bucket) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (DataChunk chunk : bucket.slots) {
            if (chunk == null) {
                AppLog.error(TAG, "joinChunks", "missing chunk of " + bucket.capacity);
                return null;
            }
            byte[] part = chunk.getChunkBytes().v();
            out.write(part, 0, part.length);
        }
        byte[] joined = out.toByteArray();
        return com.google.protobuf.l_2.k(joined, 0, joined.length);
    }

    public static com.google.protobuf.k_2 joinChunkList(ChunkBucket bucket) {
        return joinChunks(bucket);
    }

    // ---- packages, resources, device state

    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? -1L : info.getLongVersionCode();
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return context.getColorStateList(id);
    }

    public static ColorStateList resolveColorList(Context context, int id) {
        return getColorStateList(context, id);
    }

    public static Drawable resolveDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    /** Limited mode: the user restricts background data, so no network details are collected. */
    public static boolean isLimitedMode(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        return manager == null
                || manager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    /** Adds the mobile network's country and operator codes (mcc, mnc) when known. */
    public static void putNetworkInfo(Context context, ContentValues values, Object logContext) {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        String operator = telephony == null ? null : telephony.getNetworkOperator();
        if (operator != null && operator.length() > 3) {
            values.put("mcc", operator.substring(0, 3));
            values.put("mnc", operator.substring(3));
        }
    }

    /** Offset of the default time zone from UTC, in minutes. */
    public static int getTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /** Records that the setting-log round ended. */
    public static void finish(Context context, Object logContext) {
        AppLog.info(TAG, "finish", "setting log done for " + context.getPackageName());
    }

    public static String truncate(String text, int max) {
        return text == null || text.length() <= max ? text : text.substring(0, max);
    }

    public static void warn(String message) {
        AppLog.warn(TAG, "log", message);
    }

    /** The feature word's version: major in bits 8-15, minor in bits 0-7; null when it is 0. */
    public static StdPlusFeatureInfo parseStdPlusFeature(long feature) {
        return feature == 0 ? null : toStdPlusFeatureInfo(feature);
    }

    public static StdPlusFeatureInfo toStdPlusFeatureInfo(long feature) {
        return new StdPlusFeatureInfo((int) ((feature >>> 8) & 0xFF), (int) (feature & 0xFF));
    }

    // ---- log maps

    public static Map<String, String> asStringMap(Map<?, ?> map) {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        return result;
    }

    /**
     * Joins the entries as key, value separator, value; entries apart by the pair separator. Each
     * depth has its own two control characters, so a two-depth string can sit inside a one-depth value.
     */
    public static String flatten(Map<?, ?> map, DepthMode depth) {
        char pairSeparator = (char) (2 * depth.depth - 1);
        char valueSeparator = (char) (2 * depth.depth);
        StringBuilder out = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (out.length() > 0) {
                out.append(pairSeparator);
            }
            out.append(entry.getKey()).append(valueSeparator).append(entry.getValue());
        }
        return out.toString();
    }

    public static String serialize(Map<?, ?> map, DepthMode depth) {
        return flatten(map, depth);
    }

    public static String mapToString(Map<?, ?> map, DepthMode depth) {
        return flatten(map, depth);
    }

    // ---- curves

    /** A named curve from the platform's own table (accepts aliases such as prime256v1). */
    public static EcParameters getCurveByName(String name) {
        try {
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec(name));
            return CurveRegistry.fromSpec(parameters.getParameterSpec(ECParameterSpec.class));
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    public static EcParameters getCurveByOid(ObjectIdentifier oid) {
        return oid == null ? null : getCurveByName(oid.getId());
    }

    // ---- word arithmetic (little-endian int words)

    /** z[zOff..zOff+len) += x[0..len); returns the carry. */
    public static int multiplyInto(int len, int zOff, int[] x, int[] z) {
        long c = 0;
        for (int i = 0; i < len; i++) {
            c += (x[i] & M) + (z[zOff + i] & M);
            z[zOff + i] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    /** z[zOff..zOff+len) -= x[0..len); returns the borrow (0 or -1). */
    public static int multiplyAltInto(int len, int zOff, int[] x, int[] z) {
        long c = 0;
        for (int i = 0; i < len; i++) {
            c += (z[zOff + i] & M) - (x[i] & M);
            z[zOff + i] = (int) c;
            c >>= 32;
        }
        return (int) c;
    }

    /** Adds the word at z[zPos] and carries up to z[len - 1]; returns the carry out. */
    public static int reduceInto(int len, int word, int[] z, int zPos) {
        long c = (word & M) + (z[zPos] & M);
        z[zPos] = (int) c;
        if ((c >>> 32) == 0) {
            return 0;
        }
        for (int i = zPos + 1; i < len; i++) {
            if (++z[i] != 0) {
                return 0;
            }
        }
        return 1;
    }

    public static void writeIntBigEndian(byte[] bytes, int word, int offset) {
        bytes[offset] = (byte) (word >>> 24);
        bytes[offset + 1] = (byte) (word >>> 16);
        bytes[offset + 2] = (byte) (word >>> 8);
        bytes[offset + 3] = (byte) word;
    }

    // ---- numbered key algorithms

    public static String algorithmName(int algorithmId) {
        if (algorithmId < 0 || algorithmId >= ALGORITHM_NAMES.length) {
            throw new IllegalArgumentException("unknown security category: " + algorithmId);
        }
        return ALGORITHM_NAMES[algorithmId];
    }

    public static ObjectIdentifier algorithmOid(int algorithmId) {
        algorithmName(algorithmId);
        return ALGORITHM_ARC.branch(String.valueOf(algorithmId + 1));
    }

    /** PKCS#8 PrivateKeyInfo of the key: its algorithm OID and its raw bytes as an OCTET STRING. */
    public static PrivateKeyEnvelope buildPrivateKeyInfo(PrivateKeyParams key, AttributeSet attributes) {
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(algorithmOid(key.algorithmId));
        return new PrivateKeyEnvelope(algorithm, new app.ber.BerByteSource(key.keyData), attributes, null);
    }
}
