/*
 * Answers incoming request packets by advertising response and identity packets on two
 * PacketChannels, and holds the state that decides what is sent. start wires the pipelines:
 * request packets pass through RequestEventHandler.apply, a hub query and RequestResultMapper,
 * then reach hostAdapter; context hub events reach RequestEventHandler.accept; throttled
 * hub-response and request signals reach ResponderTask. handleStateChange chooses between a legacy
 * pair (a response packet plus a separate identity packet) and one extended response that carries
 * the identity data itself. Request timing and requesters live in the shared
 * RequestPacketListener, and RequestEventHandler writes this object's public fields directly.
 * reset and close tear everything down; start can run again afterwards.
 */
package app.identity;

import app.transport.PacketChannel;
import android.os.SystemClock;

import bluetooth.AdvertisePacket;
import bluetooth.PacketBuilder;
import app.bluetooth.PacketContext;
import bluetooth.PacketType;
import bluetooth.RestartSource;
import app.factory.ComponentFactory;
import config.ResponseType;
import app.config.Timing;
import app.contexthub.AddressInfo;
import app.continuity.discovery.DiscoveryFunction;
import app.continuity.discovery.PhoneVisibilityRepository;
import app.connection.CallbackDispatcher;
import app.core.TaggedWrapper;
import app.device3.ThreadPools;
import app.deviceinfo.DeviceInfoProvider;
import app.command.DeviceCapabilities;
import app.social.ContinuityCallback;
import app.component.ComponentHolder;
import app.hub.HubClient;
import app.lifecycle.ManagedResource;
import app.mde.device.IdentityEntry;
import app.mde.device.IdentitySet;
import app.mde.device.LocalDevice;
import app.mde.device.VisibilityLevel;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;
import app.registry.Registry;
import app.role.Checksum;
import app.role.FlagsBuilder;
import observers.Cancellable;
import observers.ConsumerObserver;
import app.rx.core.Stream;
import app.rx.disposal.Disposals;
import app.rx.group.DisposableGroup;
import app.rx.source.DelayedSource;
import sources.EventSource;
import app.rx.source.FlatMapSource;
import source.MappedSource;
import app.rx.source.ObserveOnSource;
import app.rx.timer.TimerFlow;
import app.rx.util.SubjectStreams;
import app.scheduling.PlatformScheduler;
import app.state.SignalSubject;
import app.util.Logger;

import java.util.concurrent.TimeUnit;

/**
 * The public mutable fields are read and written directly by RequestEventHandler, so their rules
 * are spread across both classes.
 */
public final class IdentityResponder implements ManagedResource {
    /**
     * Pending timer from scheduleIdentityRetry; null when none is running, and every cancel path
     * disposes it and sets it back to null.
     */
    public Cancellable retryTimer;
    /**
     * Chooses the identity slot as slot = primary ^ 1, so primary mode uses responses.entries[0]
     * and otherwise entries[1]. When false, RequestEventHandler also ticks the channels and runs
     * overdue identity retries on each request.
     */
    public boolean primaryMode;
    /**
     * Number of response pages; 0 gives an unpaged legacy response carrying metadata, and any
     * non-zero count forces the legacy format in handleStateChange.
     */
    public int pageCount;
    public int pageIndex;
    /**
     * Elapsed-realtime start of a pending identity retry, or 0 when none is pending;
     * RequestEventHandler.apply compares it with IDENTITY_RETRY, so a retry can also run on the
     * request path.
     */
    public long retryStartTime;
    /**
     * When false, handleStateChange always uses the legacy packet pair.
     */
    public boolean extendedResponsesEnabled;
    /**
     * Format chosen by the last handleStateChange; used to skip repeat sends on REQUESTER events
     * and to drop the identity channel when switching to the extended format.
     */
    public boolean legacyActive;
    /**
     * Set and cleared by context hub events of type 2 and 3; while false each response send is
     * marked stopAfterSend.
     */
    public boolean hubActive;
    public final SignalSubject pendingSignal = new SignalSubject();
    /**
     * Receives Boolean.FALSE from RequestEventHandler when the last requester is lost or the
     * screen-off monitor trips.
     */
    public final SignalSubject busySubject = new SignalSubject();
    /**
     * Fed by notifyRequest and throttled in start before it reaches ResponderTask.
     */
    public final SignalSubject requestSubject = new SignalSubject();
    /** busySubject under the name the discovery use case reads. */
    public final SignalSubject busyState = busySubject;
    /** Requesters found while responding (ConnectionListener events). */
    public final SignalSubject responseSubject = new SignalSubject();
    /** responseSubject under the name the discovery use case reads. */
    public final SignalSubject activeState = responseSubject;
    public boolean screenOn;
    /** Non-zero: every requester is accepted whatever the visibility level. */
    public int acceptOverride;
    public boolean suspended;
    public long lastSendTime;
    /**
     * Time of the last resetSession, 0 until then; isLostCooldownElapsed measures from it.
     */
    public long lastLostTime;
    /**
     * Subscriptions made by start; replaced on each start and disposed by reset.
     */
    public DisposableGroup disposables = new DisposableGroup(0);
    /**
     * Responses last advertised, compared with equals to skip re-sending identical identity or
     * extended packets; set to EMPTY by clearState, so a later non-empty set compares unequal.
     */
    public IdentitySet lastResponses = IdentitySet.EMPTY;
    /**
     * Passed as the callback to RequestEventHandler, which reads this responder back from its
     * target field.
     */
    public final TaggedWrapper hostAdapter = new TaggedWrapper(12, this);
    public final Registry hubClient;
    public final NsdServerRepository clock;
    public final PhoneVisibilityRepository scheduler;
    public final ThreadPools schedulerProvider;
    public final PacketContext packetContext;
    public final PacketChannel responseChannel;
    public final PacketChannel identityChannel;
    public final RequestPacketListener requestListener;

    /**
     * The factory must be a ComponentHolder and the services' packet context an
     * IdentityPacketContext; otherwise the casts throw ClassCastException.
     */
    public IdentityResponder(ComponentFactory factory, ServiceContainer services, RequestPacketListener requestListener) {
        ComponentHolder holder = (ComponentHolder) factory;
        hubClient = holder.hubClient();
        clock = holder.clock();
        scheduler = holder.visibilityRepository();
        schedulerProvider = holder.threadPools();
        packetContext = services.packetContext();
        IdentityPacketContext context = (IdentityPacketContext) packetContext;
        // Both channels share the context's channel key and differ only by their tag.
        responseChannel = new PacketChannel("RESP", context.channelKey);
        identityChannel = new PacketChannel("ID", context.channelKey);
        this.requestListener = requestListener;
    }

    /**
     * Full teardown, also used by close: besides clearState it clears the hub client and the
     * screen-off monitor and disposes the listener's and this object's subscriptions, so nothing
     * runs until start is called again.
     */
    public final void reset() {
        RequestPacketListener listener = requestListener;
        listener.lastRequestTime = 0L;
        listener.lastCapabilityTime = 0L;
        listener.requesters.clear();
        ((HubClient) listener.hubClient).clear();
        listener.monitorStart = 0L;
        listener.monitorLast = 0L;
        listener.monitorElapsed = 0L;
        listener.disposables.dispose();
        clearState();
        disposables.dispose();
    }

    /**
     * Stores the page info, reads the current responses from the hub client, and sends whichever
     * packets this event needs in the chosen format.
     */
    public final void handleStateChange(RestartSource event, int pageCount, int pageIndex) {
        this.pageCount = pageCount;
        this.pageIndex = pageIndex;
        IdentitySet responses = (IdentitySet) ((HubClient) hubClient).responses;
        boolean legacy;
        if (extendedResponsesEnabled) {
            // Slot 1 for screen-state events or in primary mode, otherwise slot 0; the entry
            // tested is the other one. Example: non-primary with a REQUESTER event gives slot 0,
            // so entries[1] is tested; if it is absent and pageCount is 0, the extended format is
            // chosen.
            int slot = event != RestartSource.SCREEN_STATE && !primaryMode ? 0 : 1;
            if (!responses.entries[slot ^ 1].present && pageCount == 0) {
                legacy = false;
            } else {
                legacy = true;
            }
        } else {
            legacy = true;
        }
        PacketChannel channel = responseChannel;
        if (legacy) {
            // A REQUESTER event while the channel is already active in legacy format would only
            // repeat the last response, so it is skipped.
            if (!channel.active || event != RestartSource.REQUESTER || !legacyActive) {
                sendResponsePacket(event, true, responses);
            }
            // A RESPONSE_HASH event refreshes only the response packet. Any other event also sends
            // the identity packet, and a failed build (device not ready or empty identity) starts
            // a retry.
            if (event != RestartSource.RESPONSE_HASH) {
                if (!sendLegacyIdentityPacket(responses, "[started]")) {
                    scheduleIdentityRetry();
                }
            }
        } else {
            // For REQUESTER events the extended packet is re-sent only on a format switch or when
            // the responses differ from those last advertised.
            if (!channel.active || event != RestartSource.REQUESTER || legacyActive || !lastResponses.equals(responses)) {
                sendResponsePacket(event, false, responses);
            }
            // On leaving the legacy format, the pending identity retry and the identity channel
            // are dropped, because the extended packet already carries the identity data.
            if (legacyActive) {
                retryStartTime = 0L;
                Cancellable timer = retryTimer;
                if (timer != null) {
                    Disposals.dispose(timer);
                    retryTimer = null;
                }
                identityChannel.reset();
            }
        }
        // Stored last so that the checks above compare against the previous format.
        legacyActive = legacy;
    }

    /** Idle: no request accepted within IDLE_TIMEOUT. */
    public final boolean isIdleTimeoutElapsed() {
        // Idle when no request has been accepted since the last clear (time 0), or when
        // IDLE_TIMEOUT has passed since RequestResultMapper last set the time.
        long last = requestListener.lastRequestTime;
        return last == 0L || Timing.IDLE_TIMEOUT.hasElapsed(SystemClock.elapsedRealtime(), last);
    }

    /**
     * True until the first resetSession, then only once LOST_COOLDOWN has passed since it.
     */
    public final boolean isLostCooldownElapsed() {
        return lastLostTime == 0L || Timing.LOST_COOLDOWN.hasElapsed(SystemClock.elapsedRealtime(), lastLostTime);
    }

    /** Ends the current response session: state cleared and both channels stopped. */
    public final void resetSession() {
        clearState();
        responseChannel.stop();
        identityChannel.stop();
        // Starts the cooldown read by isLostCooldownElapsed.
        lastLostTime = SystemClock.elapsedRealtime();
        lastSendTime = 0L;
    }

    /** Drops the identified devices too, so nothing is answered until devices are seen again. */
    public final void resetAll() {
        ((HubClient) hubClient).clear();
    }

    /**
     * Session-level clear shared by resetSession, reset and RequestEventHandler; unlike reset it
     * keeps the subscriptions, the hub client and the screen-off monitor.
     */
    public final void clearState() {
        pageCount = 0;
        pageIndex = 0;
        lastResponses = IdentitySet.EMPTY;
        RequestPacketListener listener = requestListener;
        // Zeroing the request time makes isRequestStale and isIdleTimeoutElapsed true until the
        // next accepted request.
        listener.lastRequestTime = 0L;
        listener.lastCapabilityTime = 0L;
        listener.requesters.clear();
        responseChannel.reset();
        retryStartTime = 0L;
        // Cancels the retry on both paths: retryStartTime 0 stops the request-path check, and the
        // timer is disposed.
        Cancellable timer = retryTimer;
        if (timer != null) {
            Disposals.dispose(timer);
            retryTimer = null;
        }
        identityChannel.reset();
    }

    /**
     * Stale when no requester with capability bit 0x10 has been recorded (time 0), or when the
     * last one is older than CAPABILITY_TIMEOUT; an age exactly equal to the timeout still counts
     * as fresh.
     */
    public final boolean isCapabilityStale() {
        RequestPacketListener listener = requestListener;
        if (listener.lastCapabilityTime != 0L) {
            if (SystemClock.elapsedRealtime() - listener.lastCapabilityTime <= RequestPacketListener.CAPABILITY_TIMEOUT) {
                return false;
            }
        }
        return true;
    }

    public final boolean isRequestStale() {
        RequestPacketListener listener = requestListener;
        if (listener.lastRequestTime != 0L) {
            // The window depends on the listener's screen state: 20 s when on, 50 s when off.
            // Example: last request at 100000 ms and now at 140000 ms gives an age of 40000, fresh
            // with the screen off but stale with it on.
            if (SystemClock.elapsedRealtime() - listener.lastRequestTime
                    <= (listener.screenOn ? RequestPacketListener.SCREEN_ON_REQUEST_TIMEOUT : RequestPacketListener.SCREEN_OFF_REQUEST_TIMEOUT)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void close() {
        // reset disposes the subscriptions and clears state before both channels are closed.
        reset();
        responseChannel.close();
        identityChannel.close();
    }

    public final void notifyRequest(RestartSource event) {
        // Requests are forwarded only while the response channel is active; otherwise the event is
        // dropped.
        if (responseChannel.active) {
            requestSubject.emit(event);
        }
    }

    public final boolean sendLegacyIdentityPacket(IdentitySet responses, String reason) {
        PacketChannel channel = identityChannel;
        // Returns true on a skip, so callers do not schedule a retry for a packet that is already
        // being sent.
        if (channel.active && lastResponses.equals(responses)) {
            Logger.info("IdentityResponder", "sendLegacyIdentityPacket", "skip - already run");
            return true;
        }
        // Recorded before the packet is built, so a failed build still leaves these responses in
        // place for the retry, which resends lastResponses.
        lastResponses = responses;
        int primary = primaryMode ? 1 : 0;
        IdentityPacketContext context = (IdentityPacketContext) packetContext;
        DeviceCapabilities info = (DeviceCapabilities) context.deviceInfo;
        LocalDevice device = info.profile;
        boolean ready = device.isReady();
        byte[] extraData = null;
        AdvertisePacket packet = null;
        if (ready) {
            IdentityEntry[] entries = responses.entries;
            // Primary mode advertises entries[0], otherwise entries[1]; an empty byte array there
            // means no packet is built.
            int slot = primary ^ 1;
            byte[] identity = entries[slot].data;
            if (identity.length != 0) {
                PacketType type = PacketType.IDENTITY;
                PacketBuilder builder = new PacketBuilder(type);
                FlagsBuilder flags = new FlagsBuilder();
                flags.active = slot != 0;
                flags.role = context.roleState.currentRole();
                builder.flags = flags.build();
                builder.deviceId = device.deviceId();
                builder.metadata = device.metadata();
                DeviceInfoProvider provider = context.deviceInfo;
                byte status;
                if (primary != 0) {
                    status = ((DeviceCapabilities) provider).capabilityMask;
                } else {
                    // Clear bit 1 of the status byte outside primary mode
                    status = (byte) (((DeviceCapabilities) provider).capabilityMask & (byte) -3);
                }
                builder.statusByte = status;
                builder.identityData = identity;
                // Extra data is attached only when the static
                // IdentityPacketContext.includeExtraData switch is set; otherwise the field stays
                // null.
                builder.extraData = IdentityPacketContext.includeExtraData ? info.extraData() : extraData;
                packet = builder.build();
            }
        }
        // Returning false tells callers to schedule a retry.
        if (packet == null) {
            Logger.warn("IdentityResponder", "sendLegacyIdentityPacket", "skip - no packet");
            return false;
        }
        Logger.info("IdentityResponder", "sendLegacyIdentityPacket", reason + " responses:" + lastResponses);
        // Clearing the start time stops RequestEventHandler's request-path retry; a running retry
        // timer is not disposed here.
        retryStartTime = 0L;
        // Identity-channel sends use completion tag 1; response sends use tag 0.
        channel.send(packet, 0, new SendCompletion(this, 1));
        return true;
    }

    /**
     * Builds either a legacy RESPONSE packet or an EXT_RESPONSE packet that also carries identity
     * data, and sends it on the response channel; nothing is sent while the local device is not
     * ready.
     */
    public final void sendResponsePacket(RestartSource event, boolean legacy, IdentitySet responses) {
        byte[] emptyAddress = DeviceCapabilities.EMPTY_ADDRESS;
        PacketContext context = packetContext;
        AdvertisePacket packet;
        if (legacy) {
            int count = pageCount;
            int index = pageIndex;
            boolean primary = primaryMode;
            IdentityPacketContext identityContext = (IdentityPacketContext) context;
            DeviceCapabilities info = (DeviceCapabilities) identityContext.deviceInfo;
            LocalDevice device = info.profile;
            if (!device.isReady()) {
                packet = null;
            } else {
                byte[] deviceId = device.deviceId();
                short statusBits = info.statusBits(false);
                PacketType type = PacketType.RESPONSE;
                PacketBuilder builder = new PacketBuilder(type);
                // An unpaged response carries the device metadata; a paged one carries the page
                // count instead.
                if (count == 0) {
                    builder.metadata = device.metadata();
                } else {
                    // Mark the packet as paged
                    statusBits |= 0x100;
                    builder.pageCount = count;
                }
                builder.statusBits = statusBits;
                FlagsBuilder flags = new FlagsBuilder();
                // Non-primary responses are flagged active, the same as the identity packet's flag
                // for slot 1.
                flags.active = !primary;
                flags.role = identityContext.roleState.currentRole();
                builder.flags = flags.build();
                builder.deviceType = info.deviceType(false);
                builder.deviceId = deviceId;
                AddressInfo addressInfo = info.addressInfo;
                // Falls back to DeviceCapabilities.EMPTY_ADDRESS when no address is known.
                builder.address = addressInfo.hasAddress() ? addressInfo.address() : emptyAddress;
                // The checksum is computed from the device id and the current page index, so each
                // page gets its own value.
                builder.checksum = (short) Checksum.compute(deviceId, index);
                builder.responseCode = info.responseCode(ResponseType.LEGACY_RESPONSE);
                builder.capabilities = info.capabilities();
                builder.pageData = info.pageData(index);
                packet = builder.build();
            }
        } else {
            int index = pageIndex;
            int primary = primaryMode ? 1 : 0;
            IdentityPacketContext identityContext = (IdentityPacketContext) context;
            DeviceCapabilities info = (DeviceCapabilities) identityContext.deviceInfo;
            LocalDevice device = info.profile;
            if (!device.isReady()) {
                packet = null;
            } else {
                byte[] deviceId = device.deviceId();
                short statusBits = info.statusBits(false);
                PacketType type = PacketType.EXT_RESPONSE;
                PacketBuilder builder = new PacketBuilder(type);
                FlagsBuilder flags = new FlagsBuilder();
                int slot = primary ^ 1;
                flags.active = slot != 0;
                flags.role = identityContext.roleState.currentRole();
                builder.flags = flags.build();
                // Keeps the low 15 bits of elapsed realtime, so the value wraps every 32768 ms.
                // Example: 100000 ms gives 100000 & 0x7fff = 1696.
                builder.timestamp = (short) (int) (SystemClock.elapsedRealtime() & 0x7fffL);
                builder.deviceId = deviceId;
                builder.deviceType = info.deviceType(false);
                builder.statusBits = statusBits;
                builder.pageData = info.pageData(index);
                builder.capabilities = info.capabilities();
                DeviceInfoProvider provider = identityContext.deviceInfo;
                byte status;
                if (primary != 0) {
                    status = ((DeviceCapabilities) provider).capabilityMask;
                } else {
                    status = (byte) (((DeviceCapabilities) provider).capabilityMask & (byte) -3);
                }
                builder.statusByte = status;
                AddressInfo addressInfo = info.addressInfo;
                builder.address = addressInfo.hasAddress() ? addressInfo.address() : emptyAddress;
                builder.responseCode = info.responseCode(ResponseType.EXTENDED_RESPONSE);
                builder.checksum = (short) Checksum.compute(deviceId, index);
                // Same slot rule as the identity packet: entries[0] in primary mode, entries[1]
                // otherwise.
                builder.identityData = responses.entries[slot].data;
                builder.metadata = device.metadata();
                builder.extraData = IdentityPacketContext.includeExtraData ? info.extraData() : null;
                packet = builder.build();
            }
        }
        if (packet != null) {
            Logger.info("IdentityResponder", "sendResponsePacket",
                    new StringBuilder().append(event).append(legacy ? "" : ", responses:" + responses).toString());
            // Only extended sends update lastResponses, because a legacy response carries no
            // identity data; the legacy identity packet records its own responses.
            if (!legacy) {
                lastResponses = responses;
            }
            // Outside primary mode, when lastResponses.hasEntry(false) is false the packet uses
            // SLOW_INTERVAL; every other case uses FAST_INTERVAL. For a legacy send, lastResponses
            // is whatever the identity packet last recorded.
            packet.interval = !primaryMode && !lastResponses.hasEntry(false) ? Timing.SLOW_INTERVAL : Timing.FAST_INTERVAL;
            boolean hubActive = this.hubActive;
            PacketChannel channel = responseChannel;
            // stopAfterSend is set here only when the context hub is inactive; this method never
            // clears it.
            if (!hubActive) {
                channel.stopAfterSend = true;
            }
            channel.send(packet, 0, new SendCompletion(this, 0));
        }
    }

    public final void scheduleIdentityRetry() {
        // Any earlier retry is cancelled first, so this method leaves at most one timer pending.
        retryStartTime = 0L;
        Cancellable timer = retryTimer;
        if (timer != null) {
            Disposals.dispose(timer);
            retryTimer = null;
        }
        // The start time lets RequestEventHandler.apply run the retry on the request path once
        // IDENTITY_RETRY has passed, whichever comes first, the request or the timer.
        retryStartTime = SystemClock.elapsedRealtime();
        Timing retry = Timing.IDENTITY_RETRY;
        // The timer fires on a background scheduler into ResponderTask tag 3; its errors go to
        // ContinuityCallback.
        retryTimer = TimerFlow.timer(retry.amount, retry.unit, schedulerProvider.background())
                .attach(new ResponderTask(this, 3), new ContinuityCallback(26));
    }

    /**
     * Subscribes all pipelines anew with the given visibility. Earlier subscriptions of this
     * object and of the listener are disposed first, so repeated calls do not stack subscribers.
     */
    public final void start(VisibilityLevel visibility) {
        disposables.dispose();
        disposables = new DisposableGroup(0);
        RequestPacketListener listener = requestListener;
        listener.visibility = visibility;
        listener.disposables.dispose();
        DisposableGroup listenerDisposables = listener.disposables = new DisposableGroup(0);
        // Request pipeline: source events pass two mapping stages and move to a background thread.
        // RequestEventHandler.apply then expands each one into a hub query mapped by
        // RequestResultMapper, and after one more flat-map stage the result ends at the dispatcher
        // that holds hostAdapter.
        EventSource requests = ((RequestSourceAdapter) listener.requestSource).events();
        DiscoveryFunction requestFilter = new DiscoveryFunction(16);
        MappedSource filteredRequests = new MappedSource(requests, requestFilter, 3);
        CallbackDispatcher requestDispatcher = new CallbackDispatcher(5, listener);
        Stream mappedRequests = new MappedSource(filteredRequests, requestDispatcher, 1);
        ThreadPools threadPools = listener.threadPools;
        ObserveOnSource observedRequests = mappedRequests.deliverOn(threadPools.background());
        TaggedWrapper callback;
        RequestEventHandler requestHandler = new RequestEventHandler(listener, callback = this.hostAdapter);
        FlatMapSource handledRequests = new FlatMapSource(observedRequests, requestHandler, 1);
        DiscoveryFunction resultFilter = new DiscoveryFunction(17);
        Stream results = new FlatMapSource(handledRequests, resultFilter, 0);
        CallbackDispatcher resultDispatcher = new CallbackDispatcher(6, callback);
        ContinuityCallback resultErrors = new ContinuityCallback(26);
        ConsumerObserver resultObserver = new ConsumerObserver(resultDispatcher, resultErrors);
        results.attach(resultObserver);
        listenerDisposables.add(resultObserver);
        // Context hub events are subscribed only when CHRE is supported; without them hubActive
        // keeps its current value and lost requesters are not removed through the hub.
        if (listener.clock.isChreSupported()) {
            DisposableGroup group = listener.disposables;
            Stream hubEvents = listener.contextHubManager.events().deliverOn(threadPools.background());
            RequestEventHandler hubHandler = new RequestEventHandler(listener, callback);
            ContinuityCallback hubErrors = new ContinuityCallback(26);
            ConsumerObserver hubObserver = new ConsumerObserver(hubHandler, hubErrors);
            hubEvents.attach(hubObserver);
            group.add(hubObserver);
        }
        DisposableGroup responseGroup = disposables;
        // The hub's response subject is combined with itself, throttled by RESPONSE_THROTTLE on a
        // background scheduler and handed to ResponderTask tag 2.
        SignalSubject responseSubject = ((HubClient) hubClient).responseSubject;
        Stream responseChanges = SubjectStreams.combine(responseSubject, responseSubject);
        Timing throttle = Timing.RESPONSE_THROTTLE;
        long amount = throttle.amount;
        TimeUnit unit = throttle.unit;
        ThreadPools pools = schedulerProvider;
        Stream throttledResponses = responseChanges.throttle(amount, unit, pools.background());
        ResponderTask responseTask = new ResponderTask(this, 2);
        ContinuityCallback responseErrors = new ContinuityCallback(26);
        ConsumerObserver responseObserver = new ConsumerObserver(responseTask, responseErrors);
        throttledResponses.attach(responseObserver);
        responseGroup.add(responseObserver);
        DisposableGroup requestGroup = disposables;
        long requestAmount = throttle.amount;
        PlatformScheduler backgroundScheduler = pools.background();
        // notifyRequest emissions are throttled with the same RESPONSE_THROTTLE amount and unit,
        // mapped by ResponderTask tag 0 and consumed by tag 1.
        DelayedSource throttledRequests = requestSubject.throttle(requestAmount, unit, backgroundScheduler);
        ResponderTask requestMapper = new ResponderTask(this, 0);
        Stream mappedEvents = new MappedSource(throttledRequests, requestMapper, 3);
        ResponderTask requestTask = new ResponderTask(this, 1);
        DiscoveryFunction requestErrors = new DiscoveryFunction(15);
        ConsumerObserver requestObserver = new ConsumerObserver(requestTask, requestErrors);
        mappedEvents.attach(requestObserver);
        requestGroup.add(requestObserver);
    }
}
