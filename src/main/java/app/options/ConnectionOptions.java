package app.options;

import android.content.Context;

import app.device.BleDevice;
import app.sender.LogSender;
import app.state.BooleanStateHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Small holders that share one shape (a kind and two values). kind 0: the device store of a phone
 * without standard-plus Wi-Fi (the context); 1: the per-connection record (statusInfo, key), cleared
 * on reset; 2: one executor slot of ThreadPools (executor and its scheduler); 3: the store of BLE
 * devices by id (entries), whose updates subject gets every stored device; 4: the continuity
 * providers' repository (account state and social repository); 5: the analytics log send, run on
 * the sender thread; 7: the run state of the discovery service (two flags).
 */
public class ConnectionOptions implements app.registry.TimerProvider, app.store.DeviceStore,
        repository.ContinuityRepository, app.executor.DelayedTask {
    public final int kind;
    /** kind 4: the account state (SamsungAccountRepository); kind 7: the service-running flag. */
    public final Object accountHolder;
    /** kind 4: the SocialServiceRepository; kind 7: the discovery-running flag (also entries). */
    public final Object accountRepository;
    /** kind 3: device id to BleDevice; kind 7: the discovery-running flag. */
    public final Object entries;
    /** kind 3: a subject of every device stored (state is the same subject). */
    public final Object updates;
    public final Object state;
    /** kind 2: the executor of the slot; kind 0: the context. */
    public final Object executor;
    /** kind 2: a scheduler whose workers run on executor. */
    public final Object scheduler;
    /** kind 5: the sender and the values it sends. */
    public final Object sender;
    public final Object payload;
    /** kind 1: the status of the connection (StatusInfo) and its key, as hex. */
    public Object statusInfo;
    public Object key;

    public ConnectionOptions(int kind) {
        this(kind, null, null);
    }

    public ConnectionOptions(Context context) {
        this(0, context, null);
    }

    public ConnectionOptions(Executor executor) {
        this(2, executor, null);
    }

    public ConnectionOptions(LogSender sender, Map values) {
        this(5, sender, values);
    }

    public ConnectionOptions(int kind, Object first, Object second) {
        this.kind = kind;
        Object holder = null;
        Object repository = null;
        Object map = null;
        Object subject = null;
        switch (kind) {
            case 3:
                map = new ConcurrentHashMap();
                subject = new BooleanStateHolder();
                break;
            case 4:
                holder = first;
                repository = second;
                break;
            case 7:
                holder = new AtomicBoolean();
                repository = new AtomicBoolean();
                map = repository;
                break;
            default:
                break;
        }
        this.accountHolder = holder;
        this.accountRepository = repository;
        this.entries = map;
        this.updates = subject;
        this.state = subject;
        this.executor = kind == 0 || kind == 2 ? first : null;
        this.scheduler = kind == 2 ? new U1.e_2((Executor) first) : null;
        this.sender = kind == 5 ? first : null;
        this.payload = kind == 5 ? second : null;
    }

    /** kind 3: the stored device with that id, or null. */
    public BleDevice findDevice(String id) {
        return id == null ? null : (BleDevice) ((ConcurrentHashMap) entries).get(id);
    }

    /** kind 3: stores the device under its id and tells the updates subject. */
    public void put(BleDevice device) {
        ((ConcurrentHashMap) entries).put(device.id, device);
        ((BooleanStateHolder) updates).emit(device);
    }

    /** kind 5: hands the values to the sender. */
    @Override
    public void run() {
        ((LogSender) sender).send((Map) payload);
    }

    @Override
    public int getDelay() {
        return 0;
    }
}
