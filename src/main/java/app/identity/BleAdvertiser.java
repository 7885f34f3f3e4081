/*
 * Keeps one LE advertising set on air for whatever payload is pending, driven by message 1 on a
 * WorkHandler bound to the main looper. Message 1 compares pendingPayload with activePayload and
 * calls tryUpdate or tryStop. These start or stop the set, or otherwise call scheduleRetry, which
 * posts message 1 again after 100 ms. Message 2 carries the LE on/off flag. AdvertisingCallback,
 * delivered through the same handler, writes start and stop results back into state and
 * retryCount, and both payload fields are read and written under payloadLock.
 */
package app.identity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Looper;

import bluetooth.CommandKey;
import bluetooth.CommandListener;
import bluetooth.PacketType;
import bluetooth.ServiceState;
import app.component.ComponentHolder;
import config.ServiceUuids;
import app.repository.AsyncSource;
import app.state.ConnectionStateHolder;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;
import disposables.Disposable;
import app.device4.BluetoothApi;
import app.util.AppLog;

// Advertises the pending LE payload and retries until the advertiser settles.
public final class BleAdvertiser implements CommandListener {

    public final NsdServerRepository platform;
    public final AsyncSource config;
    public final ConnectionStateHolder settings;

    public final String tag;

    public BluetoothAdapter adapter;
    public BluetoothLeAdvertiser advertiser;

    /**
     * Payload wanted on air. It is null when nothing should be advertised, and it is dropped by
     * close and by a forced stop after too many retries.
     */
    public CommandKey pendingPayload;
    /**
     * Payload last handed to startAdvertisingSet. Message 1 skips a restart when the pending
     * payload equals it, and stopAdvertiser, close and a failed start clear it.
     */
    public CommandKey activePayload;
    public final Object payloadLock = new Object();
    public ServiceState state = ServiceState.STOPPED;
    /**
     * Type 0 routes messages to this advertiser: 1 re-evaluates the payload and 2 carries the LE
     * on/off flag.
     */
    public final WorkHandler handler = new WorkHandler(this, Looper.getMainLooper(), 0);
    public final AdvertisingCallback setCallback = new AdvertisingCallback(this);
    /**
     * Consecutive retries. A successful start or a stop callback resets it, and so does the forced
     * stop in scheduleRetry.
     */
    public int retryCount;
    /**
     * Selects the interval in getAdvParam: 0 gives 240 and any other value gives 80, and 2 also
     * requests the strict interval.
     */
    public int mode;
    /**
     * Last LE state taken from message 2; while it is false, message 1 only logs and waits.
     */
    public boolean bleOn;
    public boolean closed;
    public Disposable timer;
    /** The subscription to BLE state changes while advertising is wanted. */
    public Disposable stateSubscription;

    public BleAdvertiser(String name, ComponentHolder holder) {
        tag = "BleAdv#" + name + "@" + Integer.toHexString(hashCode());
        ServiceContainer container = (ServiceContainer) holder;
        platform = container.getStoreB();
        config = container.getConfig();
        settings = container.getClock();
        adapter = platform.getBluetoothAdapter();
    }

    /**
     * Flag bit 4 clear selects legacy mode, and bit 4 set also sets the primary PHY; bit 1 makes
     * the set connectable and bit 2 scannable. If the strict-interval call or the interval setting
     * throws, the same builder is built with INTERVAL_LOW so a start can still go ahead.
     */
    public final AdvertisingSetParameters getAdvParam(CommandKey key) {
        AdvertisingSetParameters.Builder builder = new AdvertisingSetParameters.Builder().setLegacyMode((key.platform.flags & 4) == 0);
        PacketType type = key.platform;
        int i = type.flags;
        AdvertisingSetParameters.Builder builder2 = builder.setConnectable((type.flags & 1) != 0).setScannable((type.flags & 2) != 0).setTxPowerLevel(1);
        if ((i & 4) != 0) {
            builder2.setPrimaryPhy(1);
        }
        int interval;
        try {
            if (mode == 2) {
                BluetoothApi.setStrictIntervalEnabled(builder2);
            }
            if (mode == 0) {
                interval = 240;
            } else {
                interval = 80;
            }
            return builder2.setInterval(interval).build();
        } catch (Exception e) {
            AppLog.error(tag, "getAdvParam", e + ", fallback to use INTERVAL_LOW");
            return builder2.setInterval(AdvertisingSetParameters.INTERVAL_LOW).build();
        }
    }

    /**
     * Wraps the key's first or second byte array as one data field, or returns null when that
     * array is null, so the scan response can be absent. Flag 8 places the data under the
     * advertising service UUID, and otherwise it goes in as manufacturer data with id 117.
     */
    public final AdvertiseData getAdvData(CommandKey key,
                                          boolean asFirstAdData) {
        byte[] data = asFirstAdData ? key.first : key.second;
        if (data != null) {
            AdvertiseData.Builder builder = new AdvertiseData.Builder();
            if ((key.platform.flags & 8) != 0) {
                builder.addServiceData(ServiceUuids.ADVERTISING, data);
            } else {
                builder.addManufacturerData(117, data);
            }

            return builder.build();
        }
        return null;
    }

    /**
     * Drops every queued message and the timer, stops a running set, then clears both payloads so
     * a later message 1 finds nothing to advertise.
     */
    @Override
    public final void close() {
        closed = true;
        handler.removeCallbacksAndMessages(null);
        Disposable disposables = timer;
        if (disposables != null) {
            disposables.dispose();
        }
        tryStop();
        synchronized (payloadLock) {
            pendingPayload = null;
            activePayload = null;
        }
    }

    /**
     * Only state ordinal 0 attempts a start. Ordinal 2 stops the running set and re-posts message
     * 1, so the pending payload is started after the stop. Ordinals 1 and 3 wait by retrying, and
     * any other ordinal returns without action.
     */
    public final void tryUpdate() {
        int cState = this.state.ordinal();
        if (cState == 0) {
            // A failure to create the advertiser or to start the set leaves this block and falls
            // through to the scheduleRetry call below it.
            createAndStart:
            {
                if (this.advertiser == null) {
                    final BluetoothLeAdvertiser tmpAdvertiser = advertiser;
                    if (tmpAdvertiser != null) {
                        final String tag = this.tag;
                        AppLog.debug(tag, "createAdvertiser", "already created");
                    } else {
                        // The adapter may have been unavailable at construction, so it is fetched
                        // again here before the LE advertiser is requested.
                        if (adapter == null) {
                            adapter = this.platform.getBluetoothAdapter();
                        }

                        BluetoothAdapter localAdapter = adapter;
                        this.advertiser = localAdapter != null ? localAdapter.getBluetoothLeAdvertiser() : null;

                        if (advertiser == null) {
                            final String tag = this.tag;
                            AppLog.error(tag, "createAdvertiser", "Fail to find advertiser");
                            // creation failed: skip the start attempt and retry later
                            break createAndStart;
                        }
                        final String tag2 = this.tag;
                        AppLog.info(tag2, "createAdvertiser", "advertiser is created");
                    }
                }

                BluetoothLeAdvertiser tmpAdvertiser = advertiser;

                if (tmpAdvertiser == null) {
                    final String tag3 = this.tag;
                    AppLog.error(tag3, "startAdvertiser", "Fail to find advertiser");
                } else {
                    CommandKey payload;
                    synchronized (payloadLock) {
                        payload = this.pendingPayload;
                    }

                    if (payload != null) {
                        try {
                            synchronized (this.payloadLock) {
                                // activePayload is set before the start so the duplicate check in
                                // message 1 treats this payload as already in progress; the catch
                                // block rolls it back.
                                this.activePayload = payload;
                            }

                            this.state = ServiceState.STARTING;
                            AdvertisingSetParameters localAdvertisingSetParameters = this.getAdvParam(payload);
                            String tag3 = this.tag;
                            StringBuilder sb = new StringBuilder();
                            sb.append(localAdvertisingSetParameters.getInterval()).append(", ").append(payload);
                            AppLog.info(tag3, "startAdvertiser", sb.toString());
                            // The callback is delivered through this advertiser's handler, so
                            // AdvertisingCallback updates state on the main looper.
                            advertiser.startAdvertisingSet(localAdvertisingSetParameters, this.getAdvData(payload, true), this.getAdvData(payload, false), null, null, this.setCallback, this.handler);
                            return;
                        } catch (Exception e) {
                            String tag3 = this.tag;
                            AppLog.error(tag3, "startAdvertiser", "ADV fail : " + e.getMessage());
                            synchronized (this.payloadLock) {
                                this.activePayload = null;
                            }

                            // Returns to the stopped state so that the retry posted below attempts
                            // the start again.
                            this.state = ServiceState.STOPPED;
                        }
                    } else {
                        final String tag5 = this.tag;
                        AppLog.error(tag5, "startAdvertiser", "no payload");
                    }
                }
            }

            final String tag6 = this.tag;
            AppLog.info(tag6, "tryUpdate", "fail startAdvertiser. schedule again");
            this.scheduleRetry();
            return;
        } else if (cState != 1) {
            if (cState == 2) {
                // This path does not raise retryCount; the 100 ms re-post gives the stop time to
                // complete before message 1 looks at the payload again.
                this.stopAdvertiser();
                final WorkHandler localWorkHandler3 = this.handler;
                localWorkHandler3.removeMessages(1);
                localWorkHandler3.sendEmptyMessageDelayed(1, 100L);
                return;
            } else if (cState != 3) {
                return;
            }
        }
        final String tag7 = this.tag;
        AppLog.info(tag7, "tryUpdate", "waiting for next state (current:" + this.state + ")");
        this.scheduleRetry();
    }

    /**
     * A set that is still starting cannot be stopped yet, so ordinal 1 retries until the start
     * result arrives. Ordinal 2 stops now, and any other ordinal needs nothing.
     */
    public final void tryStop() {
        int st = state.ordinal();

        if (st != 1) {
            if (st == 2) {
                this.stopAdvertiser();
            }
            return;
        }
        AppLog.info(tag, "tryStop", "waiting for started to stop");
        this.scheduleRetry();
    }

    /**
     * When the count passes 10, for example on the eleventh retry with no callback in between, it
     * resets the count, forces a stop, marks STOPPED and drops the pending payload. The message 1
     * still posted then finds no payload and goes to tryStop instead of tryUpdate.
     */
    public final void scheduleRetry() {
        int currentCount = ++retryCount;
        if (currentCount > 0xA) {
            AppLog.info(tag, "scheduleRetry", "max retry reached. stop by force ");
            retryCount = 0;
            stopAdvertiser();
            state = ServiceState.STOPPED;
            synchronized (payloadLock) {
                pendingPayload = null;
            }
        }

        WorkHandler localWorkHandler = handler;
        localWorkHandler.removeMessages(1);
        localWorkHandler.sendEmptyMessageDelayed(1, 100L);
    }

    /**
     * This only moves state to STOPPING; STOPPED comes later from onAdvertisingSetStopped, or
     * directly from the LE-off path in WorkHandler. With no advertiser, nothing changes.
     */
    public final void stopAdvertiser() {
        if (this.advertiser == null) {
            AppLog.debug(tag, "stopAdvertiser",
                    "advertiser is not running (no need to stop)");
        } else {
            AppLog.info(tag, "stopAdvertiser", "unset");
            try {
                advertiser.stopAdvertisingSet(setCallback);
            } catch (Exception e) {
                AppLog.errorWithCause(tag, "stopAdvertiser", e);
            }
            synchronized (payloadLock) {
                activePayload = null;
            }
            state = ServiceState.STOPPING;
        }
    }
}
