/*
 * Talks to one nano app on the first context hub through a lazily created client, with this object
 * as the client's callback. The loaded flag is the shared state: prepareNanoApp sets it from a
 * blocking query, the load, unload and hub-reset callbacks set it from hub events, and every
 * change goes through setLoaded, which emits the new value on available. sendPacket refuses to
 * send until loaded is true, and incoming messages from the nano app are emitted on packets.
 */
package app.social;

import android.content.Context;
import android.hardware.location.ContextHubClient;
import android.hardware.location.ContextHubClientCallback;
import android.hardware.location.ContextHubInfo;
import android.hardware.location.ContextHubManager;
import android.hardware.location.NanoAppMessage;
import android.hardware.location.NanoAppState;

import app.nsd.NsdServerRepository;
import app.repository.NanoAppManager;
import app.state.BooleanStateHolder;
import app.task.Task;
import app.util.AppLog;
import device.PacketNano;
import sources.ErrorDetail;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The BLE scanner nano app on the context hub (CHRE): one client on the first hub; messages from
 * the nano app become PacketNano (type = low byte, sequence = high byte of the message type).
 */
public final class ChreNanoAppManager extends ContextHubClientCallback implements NanoAppManager {
    /** The scanner nano app. */
    public static final long NANO_APP_ID = 0x5363616e00000001L;
    public final Context context;
    public final NsdServerRepository platform;
    public final BooleanStateHolder packets = new BooleanStateHolder();
    /**
     * Emits the new loaded value each time it changes, never a repeat of the current one.
     */
    public final BooleanStateHolder available = new BooleanStateHolder();
    private ContextHubClient client;
    /**
     * Read without a lock by isAvailable and sendPacket; written only inside the synchronized
     * setLoaded.
     */
    private volatile boolean loaded;

    public ChreNanoAppManager(Context context, NsdServerRepository platform) {
        this.context = context;
        this.platform = platform;
    }

    /**
     * Synchronized so that concurrent callers create at most one client; when no hub is found
     * nothing is cached, so a later call tries again.
     */
    private synchronized ContextHubClient client() {
        if (this.client == null) {
            ContextHubManager manager = (ContextHubManager) this.context.getSystemService(Context.CONTEXTHUB_SERVICE);
            List<ContextHubInfo> hubs = manager == null ? null : manager.getContextHubs();
            if (hubs == null || hubs.isEmpty()) {
                return null;
            }
            // Passing this as the callback is what routes messages, load, unload and reset events
            // to the methods below.
            this.client = manager.createClient(hubs.get(0), this);
        }
        return this.client;
    }

    @Override
    public boolean isAvailable() {
        return this.loaded;
    }

    @Override
    public boolean sendPacket(byte[] data) {
        ContextHubClient hubClient = client();
        // Sending also requires loaded, so a client alone is not enough.
        if (hubClient == null || !this.loaded) {
            return false;
        }
        // Message type 1 is sent; a result of 0 is success, and any other result is logged and
        // returned as false.
        int result = hubClient.sendMessageToNanoApp(NanoAppMessage.createMessageToNanoApp(NANO_APP_ID, 1, data));
        if (result != 0) {
            AppLog.error("ChreNanoAppManager", "sendPacket", "result=" + result);
        }
        return result == 0;
    }

    /** Checks, on the calling thread, that the nano app is loaded on the hub. */
    @Override
    public Task prepareNanoApp() {
        return new ErrorDetail(3, (Callable) () -> {
            ContextHubManager manager = (ContextHubManager) this.context.getSystemService(Context.CONTEXTHUB_SERVICE);
            List<ContextHubInfo> hubs = manager == null ? null : manager.getContextHubs();
            // Calling client() here also creates and registers the callback client if it is not
            // there yet, so later load and unload events reach setLoaded.
            if (hubs == null || hubs.isEmpty() || client() == null) {
                throw new IllegalStateException("no context hub");
            }
            // Blocks for up to five seconds; when no answer comes in time, waitForResponse throws
            // and the task ends with that exception.
            List<NanoAppState> apps = manager.queryNanoApps(hubs.get(0)).waitForResponse(5, TimeUnit.SECONDS).getContents();
            boolean found = false;
            for (NanoAppState app : apps) {
                // ORed over every entry, so one enabled entry with this id is enough.
                found |= app.getNanoAppId() == NANO_APP_ID && app.isEnabled();
            }
            // Runs before the throw below, so a missing or disabled app also clears loaded and
            // emits false if it was true.
            setLoaded(found);
            if (!found) {
                throw new IllegalStateException("nano app is not loaded");
            }
            return Boolean.TRUE;
        });
    }

    private synchronized void setLoaded(boolean loaded) {
        if (this.loaded != loaded) {
            this.loaded = loaded;
            this.available.emit(loaded);
        }
    }

    @Override
    public app.reactive.Observable observePackets() {
        return this.packets;
    }

    @Override
    public V1.e_2 availability() {
        return this.available;
    }

    @Override
    public void onMessageFromNanoApp(ContextHubClient hubClient, NanoAppMessage message) {
        if (message.getNanoAppId() == NANO_APP_ID) {
            int type = message.getMessageType();
            // The low byte is the type and the next byte the sequence; for example a message type
            // of 0x0203 gives type 3 and sequence 2.
            this.packets.emit(new PacketNano(type & 0xff, (type >> 8) & 0xff, message.getMessageBody()));
        }
    }

    @Override
    public void onNanoAppLoaded(ContextHubClient hubClient, long nanoAppId) {
        if (nanoAppId == NANO_APP_ID) {
            setLoaded(true);
        }
    }

    @Override
    public void onNanoAppUnloaded(ContextHubClient hubClient, long nanoAppId) {
        if (nanoAppId == NANO_APP_ID) {
            setLoaded(false);
        }
    }

    @Override
    public void onHubReset(ContextHubClient hubClient) {
        // A reset clears loaded for any nano app id; only a later load event or prepareNanoApp
        // sets it again.
        setLoaded(false);
    }
}
