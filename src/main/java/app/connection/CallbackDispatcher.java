/*
 * Routes callbacks from the connection, scanning, authentication and social-service code through
 * one class. Each instance pairs a numeric kind with a target object, and each interface method
 * switches on that kind to cast the target and the argument and run one small handler. Several
 * handlers rebuild fragmented messages (extended-advertising commands, GATT writes) in per-id maps
 * held by the target; each removes the entry once the message is complete and forwards the result
 * to the target's listener. Others debounce BLE state changes through the target's Handler,
 * requeue authentication handlers for a retry, probe decoder capability into one byte, or register
 * callbacks with a social-service binder. A kind paired with the wrong target type fails with
 * ClassCastException.
 */
package app.connection;

import android.bluetooth.BluetoothDevice;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;

import androidx.appcompat.widget.w0_2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.SecretKey;

import app.core.AttachAction;
import app.core.TaggedWrapper;
import app.util.AppLog;
import app.util.ActionConsumer;
import app.identity.BleAdvertiser;
import app.identity.BleScanRepository;
import app.identity.IdentityResponder;
import app.identity.RequestPacketListener;
import app.identity.ResponderHost;
import app.identity.Advertiser;
import app.device4.PrivacyMask;
import app.device4.SemPlatform;
import app.device4.SystemApi;
import app.device3.BleStateRepository;
import app.device3.VideoLevelProbe;
import app.social.ProviderUtil;
import app.social.SocialServiceRepository2;
import bluetooth.Packet;
import bluetooth.ScanFilterSet;
import bluetooth.ActionCommandCommunicator;
import app.config.AppConfig;
import scan.BleScanResult;
import app.mde.device.PeerInfo;
import app.mde.device.AwareEndpoint;
import app.mde.device.Command;
import app.mde.device.AuthState;
import app.mde.device.ObjectPair;
import app.ble.AwareChannelServer;
import app.ble.BleExtAdvChannelClient;
import app.ble.BleExtAdvChannelServer;
import app.ble.Assembler;
import app.ble.ResponseFactory;
import app.ble.BleGattServerChannel;
import app.ble.ChunkBucket;
import app.auth2.LtvResponseMessage;
import app.auth2.LtvRequestMessage;
import app.auth2.LtvProtocolHandler;
import app.auth2.RequestDataWrapper;
import app.auth2.DeviceInfoHolder;
import app.device.proto.DataChunk;
import app.device.proto.ServerMessage;
import app.device.proto.CommandResponse;
import app.bytes.ByteArrayUtils;
import app.algorithm.AlgorithmUtils;
import broadcast.BroadcastManagerImpl;
import app.nsd.DiscoveryEventConsumer;
import app.nsd.NsdServerRepository;
import app.nsd.NsdState;
import app.state.BooleanStateHolder;
import disposables.CompositeDisposable;
import app.functional.ActionCallback;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.functional.ObjectBiPredicate;
import app.functional.ErrorHandler;
import app.task.AwaitableAction;
import app.task.Task;
import sources.DelayedTask;
import app.result.ErrorResult;
import emitters.ConnectionEmitter;
import app.chain.ChainedTask;
import app.data.DataStore;
import app.service.ServiceClient;
import social.session.SocialServiceSession;
import social.binder.SocialServiceProxy;
import social.binder.ResultCallbackStub;
import social.binder.SocialServiceClient;
import buddy.BuddyServiceClient;
import social.error.ServiceException;
import social.util.ErrorReporter;
import app.text.StringUtils;
import app.state.ConnectionState;
import app.action.ActionHandler;
import app.numeric.AuthSession;
import auth.AuthRequestManager;
import auth.AuthSessionState;
import channel.ChannelClient;
import app.device.BleDevice;
import app.listener.ConnectionListener;
import app.receiver.AuthReceiver;
import app.protocol.RequestData;
import app.protocol.ResponseData;
import app.wifi.aware.AwareSessionBase;
import app.wifi.aware.AwareSubscriber;

/**
 * The kind chosen at construction decides the branch taken in every method. A kind not listed in a
 * switch falls to its default branch, which casts the target to that branch's type.
 */
public final class CallbackDispatcher implements ActionCallback, Function2, ObjectConsumer, AwaitableAction, StatusListener, ErrorHandler, ObjectBiPredicate {
    public final int kind;
    public final Object target;

    public CallbackDispatcher(int dispatchKind, Object instance) {
        this.kind = dispatchKind;
        this.target = instance;
    }

    /**
     * Packs the three values into a Bundle under resp_hash, status and code. It then sends the
     * bundle through the AttachAction target as message 1021, with an empty string and -1.
     */
    @Override
    public void onStatus(int reqHash, int status, int result) {
        AttachAction taskHolder = (AttachAction) this.target;
        // Fails fast with NullPointerException when the target is null, before any bundle is
        // built.
        taskHolder.getClass();
        Bundle bundle = new Bundle();
        bundle.putInt("resp_hash", reqHash);
        bundle.putInt("status", status);
        bundle.putInt("code", result);
        AppLog.info("ConnectionMessenger", "notifyStatus", "r_hash=" + reqHash + ", status=" + status + ", code=" + result);
        taskHolder.sendMessage(1021, "", -1, bundle);
    }

    /**
     * Handles kinds 2, 3, 5, 6, 8, 15, 16, 18, 20, 21 and 23. Any other kind treats the argument
     * as a Throwable to log for an LtvProtocolHandler target.
     */
    @Override
    public void accept(Object object) {
        switch (this.kind) {
            case 2: {
                BleAdvertiser bleAdvertiser = (BleAdvertiser) this.target;
                Boolean bleOn = (Boolean) object;
                Handler handler = bleAdvertiser.handler;
                // Dropping the queued message 2 first means only the latest BLE on/off value stays
                // queued, so a quick toggle is handled once.
                handler.removeMessages(2);
                Message obtainMessage = handler.obtainMessage(2);
                obtainMessage.obj = bleOn;
                handler.sendMessage(obtainMessage);
                return;
            }
            case 3: {
                BleScanRepository scanRepository = (BleScanRepository) this.target;
                Boolean bleOn = (Boolean) object;
                Handler handler = scanRepository.handler;
                ScanFilterSet scanType = scanRepository.computeScanType();
                AppLog.debug("BleScanRepository", "listenStates", "bleOn:" + bleOn + ", scanType:" + scanType + ", scanState:" + scanRepository.scanState);
                // When BLE is on, a scan starts only if some scan type is wanted and no scan is
                // running already.
                if (bleOn.booleanValue()) {
                    if (scanType == ScanFilterSet.NONE || scanRepository.scanState) {
                        return;
                    }
                    // Removing message 3 before posting it again debounces repeated on events into
                    // a single scan start, 100 ms after the last one.
                    handler.removeMessages(3);
                    handler.sendEmptyMessageDelayed(3, 100);
                    return;
                }
                // When BLE is off, every pending message and callback is cleared and the scan is
                // stopped, so a delayed start cannot fire after the radio is off.
                handler.removeCallbacksAndMessages((Object) null);
                scanRepository.stopBleScan();
                // Message 2 is posted after 3000 ms only when a scan type is wanted,
                // SemPlatform.available is true and the settings report no BLE feature. Any other
                // combination ends here.
                if (scanType == ScanFilterSet.NONE || !SemPlatform.available || ((BleStateRepository) scanRepository.settings).hasBleFeature()) {
                    return;
                }
                handler.sendEmptyMessageDelayed(2, 3000);
                return;
            }
            case 5: {
                RequestPacketListener requestState = (RequestPacketListener) this.target;
                Packet packet = ((app.bluetooth.RequestPacket) object).source;
                ActionCommandCommunicator actionCommandCommunicator = requestState.logger;
                actionCommandCommunicator.getClass();
                // The packet is stored with an empty string and AppConfig.DEFAULT_PRIORITY.
                actionCommandCommunicator.store(packet, "", AppConfig.DEFAULT_PRIORITY);
                return;
            }
            case 6: {
                ResponderHost responderHost = (ResponderHost) this.target;
                // The answered requester (a RequestEntry). A null result throws here, and the EMPTY
                // sentinel is ignored.
                Object sr = object;
                sr.getClass();
                if (sr != BleScanResult.EMPTY) {
                    ((IdentityResponder) ((TaggedWrapper) responderHost).target).responseSubject.onNext(ConnectionListener.found(sr));
                    return;
                }
                return;
            }
            case 8: {
                PeerInfo deviceInfo = (PeerInfo) this.target;
                AppLog.debug("P2pRequester", "requestConnect", "FINDING " + deviceInfo);
                // The peer's state is set to 1 at the same point where FINDING is logged.
                deviceInfo.state = 1;
                return;
            }
            case 15: {
                AwareChannelServer awareServer = (AwareChannelServer) this.target;
                AwareEndpoint endpoint = (AwareEndpoint) object;
                try {
                    // The chunk travels in the authentication bytes of the peer's service info. A
                    // parse or delivery failure is logged and the data is dropped.
                    DataChunk chunk = DataChunk.parseFrom(endpoint.serviceInfo.getAuthentication().toBytes());
                    awareServer.onChunkReceived(endpoint.peer.peerName, chunk);
                    return;
                } catch (Exception e) {
                    AppLog.errorWithCause("AwareChannelServer", "listenReceiveData", e);
                    return;
                }
            }
            case 16: {
                BleExtAdvChannelClient bleExtAdvChannelClient = (BleExtAdvChannelClient) this.target;
                Command command = (Command) object;
                String tag = bleExtAdvChannelClient.tag;
                ConcurrentHashMap assemblers = bleExtAdvChannelClient.connections;
                try {
                    byte[] payload = command.payload;
                    int commandId = command.commandId;
                    // The low four bits of the first payload byte give the size the assembler is
                    // created with; for example, a first byte of 0x23 gives 3. An empty payload
                    // throws here, before any map entry exists, and is logged below.
                    int assemblerSize = payload[0] & 15;
                    // computeIfAbsent creates one assembler for each command id when its first
                    // fragment arrives; later fragments with that id go into the same assembler.
                    Assembler assembler = (Assembler) assemblers.computeIfAbsent(commandId, new ResponseFactory(assemblerSize, 2));
                    assembler.put(payload);
                    // The message is complete once size equals count. The entry is removed before
                    // assembling, so a later message that reuses this command id starts a fresh
                    // assembler.
                    if (assembler.size == assembler.count) {
                        assemblers.remove(Integer.valueOf(commandId));
                        byte[] data = ByteArrayUtils.assemble(assembler);
                        String deviceName = command.deviceName;
                        short flags = command.flags;
                        LtvResponseMessage ltvResponseMessage = new LtvResponseMessage(commandId, flags, data);
                        AppLog.info(tag, "listenForResponse", "Received: " + PrivacyMask.maskDeviceId(deviceName) + ", cmdId=" + commandId + ", length=" + data.length);
                        // The joined response, with its command id and flags, is emitted to
                        // pendingData. An incomplete message returns without emitting anything.
                        bleExtAdvChannelClient.pendingData.emit(ltvResponseMessage);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    AppLog.errorWithCause(tag, "listenForResponse", e);
                    return;
                }
            }
            case 18: {
                BleExtAdvChannelServer bleExtAdvChannelServer = (BleExtAdvChannelServer) this.target;
                Command command = (Command) object;
                ConcurrentHashMap assemblers = bleExtAdvChannelServer.pendingResponses;
                try {
                    int commandId = command.commandId;
                    byte[] payload = command.payload;
                    // Uses the same fragment handling as kind 16, except that the factory gets 3
                    // instead of 2 and the request keeps the sender's device name.
                    int assemblerSize = payload[0] & 15;
                    Assembler assembler = (Assembler) assemblers.computeIfAbsent(commandId, new ResponseFactory(assemblerSize, 3));
                    assembler.put(payload);
                    if (assembler.size == assembler.count) {
                        assemblers.remove(Integer.valueOf(commandId));
                        byte[] data = ByteArrayUtils.assemble(assembler);
                        String deviceName = command.deviceName;
                        short flags = command.flags;
                        LtvRequestMessage ltvRequestMessage = new LtvRequestMessage(commandId, flags, deviceName, data);
                        // With no request listener set, the assembled request is discarded, and
                        // its map entry has already been removed.
                        if (bleExtAdvChannelServer.request != null) {
                            AppLog.info("BleExtAdvChannelServer", "listenForRequest", "All Received: " + PrivacyMask.maskDeviceId(deviceName) + ", cmdId=" + commandId + ", length=" + data.length);
                            // The reply sender carries the requesting device name and points back
                            // at this server, so the listener can answer that device.
                            app.channel.ActionCallback sender = new app.channel.ActionCallback(deviceName, 4);
                            sender.target = bleExtAdvChannelServer;
                            ((w0_2) bleExtAdvChannelServer.request).f(sender, ltvRequestMessage);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    AppLog.errorWithCause("BleExtAdvChannelServer", "listenForRequest", e);
                    return;
                }
            }
            case 20: {
                w0_2 helper = (w0_2) this.target;
                ObjectPair pair = (ObjectPair) object;
                ActionConsumer actionConsumer = (ActionConsumer) ((AuthReceiver) helper.K).serverListener;
                if (actionConsumer != null) {
                    // Only the first element of the pair reaches the listener, as an AuthState.
                    // Nothing happens when no listener is set.
                    actionConsumer.accept((AuthState) pair.first);
                    return;
                }
                return;
            }
            case 21: {
                AuthRequestManager authRequestManager = (AuthRequestManager) this.target;
                BleDevice bleDevice = (BleDevice) object;
                ConcurrentHashMap requests = authRequestManager.active;
                // Screen-off retry: the active handler is looked up by the device address. A
                // missing or disposed handler needs no retry.
                ActionHandler currentHandler = (ActionHandler) requests.get(bleDevice.address);
                if (currentHandler == null || currentHandler.disposed) {
                    return;
                }
                AuthSession session = currentHandler.session;
                if (session != null) {
                    ChannelClient channelClient = ((AuthSessionState) session).listener;
                    // the connection is still in use, so it is not closed for a retry
                    if (channelClient != null && channelClient.getState() == 4) {
                        return;
                    }
                }
                // Removal is keyed by the handler's deviceId and must succeed. A handler that is
                // no longer in the map is therefore not closed or queued again.
                if ((ActionHandler) requests.remove(currentHandler.deviceId) != null) {
                    AppLog.debug("AuthRequestManager", "screenOffRetry", "close for screen off retry " + currentHandler);
                    // Closes the handler, marks it as retry-pending and stamps it with
                    // elapsedRealtime. It then adds the handler to the queue and schedules a run
                    // after getRetryDelay().
                    currentHandler.close();
                    currentHandler.retryPending = true;
                    authRequestManager.clock.getClass();
                    currentHandler.timestamp = SystemClock.elapsedRealtime();
                    authRequestManager.queue.add(currentHandler);
                    authRequestManager.scheduleRun(authRequestManager.getRetryDelay());
                    return;
                }
                return;
            }
            // Kind 23 passes the AuthState straight to a DiscoveryEventConsumer.
            case 23:
                ((DiscoveryEventConsumer) this.target).accept((AuthState) object);
                return;
            default: {
                // Every remaining kind logs the Throwable under the handler's label as a
                // getInitialRequest failure.
                LtvProtocolHandler ltvProtocolHandler = (LtvProtocolHandler) this.target;
                Throwable error = (Throwable) object;
                AppLog.errorWithCause(ltvProtocolHandler.label, "getInitialRequest ", error);
                return;
            }
        }
    }

    /**
     * Maps a value for kinds 1, 25 and 26. Any other kind ignores the Long and returns whether the
     * BroadcastManagerImpl is enabled.
     */
    @Override
    public Object apply(Object value) {
        int i = this.kind;
        Object instance = this.target;
        switch (i) {
            case 1: {
                ChainedTask chainedTask = (ChainedTask) instance;
                // The Boolean is ignored; the held chained task is returned as it is.
                Boolean bool = (Boolean) value;
                return chainedTask;
            }
            case 25: {
                ServerMessage serverMessage = (ServerMessage) instance;
                SecretKey secretKey = (SecretKey) value;
                // The key is not used; the device info is read from the held ServerMessage with
                // the flag false.
                return DeviceInfoHolder.fromRequest(serverMessage, false);
            }
            case 26: {
                AtomicInteger atomicInteger = (AtomicInteger) instance;
                Throwable error = (Throwable) value;
                // Each error increments the shared counter, so successive errors get 1, 2, 3 and
                // so on, across all calls sharing that AtomicInteger. The error result for that
                // number is paired with a task that fails with the same Throwable.
                ErrorResult createErrorResult = AlgorithmUtils.createErrorResult(atomicInteger.incrementAndGet());
                return new DelayedTask(1, Task.fromThrowable(error), createErrorResult);
            }
            default: {
                BroadcastManagerImpl broadcastManager = (BroadcastManagerImpl) instance;
                Long l = (Long) value;
                return broadcastManager.isEnabled();
            }
        }
    }

    /**
     * Emits one result per subscription: kind 9 emits a decoder capability byte, kind 10 the
     * outcome of a sync registration, and any other kind the outcome of a service-number request.
     */
    @Override
    public void subscribe(ConnectionEmitter connectionEmitter) {
        int i = this.kind;
        Object instance = this.target;
        switch (i) {
            case 9: {
                PendingRequest mediaRepository = (PendingRequest) instance;
                // The timeout and requestHash fields of this PendingRequest act as caches that
                // hold -1 until read: the test property is tried first, then the provider value. A
                // source that returns -1 is read again on the next subscription.
                if (mediaRepository.timeout == -1) {
                    mediaRepository.timeout = SystemApi.getSystemPropertyInt("mcf.qs.test.codec", -1);
                }
                int testCodec = mediaRepository.timeout;
                // A test override takes precedence over the provider value and skips codec
                // probing.
                if (testCodec != -1) {
                    AppLog.info("MediaRepository", "getCodecCapability", "codec=" + testCodec + " from test");
                    connectionEmitter.onSuccess(testCodec);
                    return;
                }
                if (mediaRepository.requestHash == -1) {
                    mediaRepository.requestHash = ProviderUtil.getInt((DataStore) mediaRepository.sender, ProviderUtil.mediaCapabilityUri);
                }
                int appCodec = mediaRepository.requestHash;
                if (appCodec != -1) {
                    AppLog.info("MediaRepository", "getCodecCapability", "codec=" + appCodec + " from app");
                    connectionEmitter.onSuccess(appCodec);
                    return;
                }
                AppLog.info("CodecChecker", "checkCodecCapability", "in");
                // Walks the regular codec list (0) for decoders that are not software-only. It
                // takes the level of the first HEVC type and the first AVC type found; a type that
                // is never found keeps level -1.
                MediaCodecList mediaCodecList = new MediaCodecList(0);
                StringBuilder sb = new StringBuilder(128);
                int avcLevel = -1;
                int hevcLevel = -1;
                for (MediaCodecInfo codecInfo : mediaCodecList.getCodecInfos()) {
                    if (!codecInfo.isEncoder() && !codecInfo.isSoftwareOnly()) {
                        for (String str : codecInfo.getSupportedTypes()) {
                            if (hevcLevel == -1 && str.equalsIgnoreCase("video/hevc")) {
                                sb.append("HEVC");
                                hevcLevel = VideoLevelProbe.probeVideoLevel(codecInfo.getCapabilitiesForType(str).getVideoCapabilities(), sb);
                                sb.append(",");
                            } else if (avcLevel == -1 && str.equalsIgnoreCase("video/avc")) {
                                sb.append("AVC");
                                avcLevel = VideoLevelProbe.probeVideoLevel(codecInfo.getCapabilitiesForType(str).getVideoCapabilities(), sb);
                                sb.append(",");
                            }
                        }
                    }
                }
                int hdr;
                // Up to API 30, HDR support comes from the HDR10+ playback feature flag, and on
                // later versions from the HDR-to-SDR flag. Either check yields 1 or 0.
                if (Build.VERSION.SDK_INT <= 30) {
                    hdr = SystemApi.isFeatureEnabled("SEC_FLOATING_FEATURE_MMFW_SUPPORT_HDR10PLUS_PLAYBACK") ? 1 : 0;
                } else {
                    hdr = SystemApi.isFeatureEnabled("SEC_FLOATING_FEATURE_MMFW_SUPPORT_HDR2SDR") ? 1 : 0;
                }
                // lower of the AVC/HEVC levels above bit 0, HDR support in bit 0
                byte convertToByte = (byte) (Math.min(avcLevel, hevcLevel) << 1 | hdr);
                // Example: with avc=5, hevc=4 and hdr=1, the minimum 4 shifted left is 8, and
                // adding the HDR bit gives 9. If either type was missing, the minimum is -1,
                // giving -2 or -1, which is emitted as 254 or 255 after the 0xff mask.
                AppLog.info("CodecChecker", "convertToByte", "ret=" + (int) convertToByte + " from " + sb.append("[avc=").append(avcLevel).append(",hevc=").append(hevcLevel).append(",hdr=").append(hdr).append("]"));
                connectionEmitter.onSuccess(convertToByte & 0xff);
                return;
            }
            case 10: {
                BuddyServiceClient socialServiceRepository = (BuddyServiceClient) instance;
                SocialServiceRepository2 syncCallback = new SocialServiceRepository2((i2.a_2) connectionEmitter);
                socialServiceRepository.logCall("requestSync ");
                // -7 remains when the service version is not supported. A failed registration sets
                // -1 for RemoteException or NullPointerException, and -8 for ServiceException.
                int result = -7;
                if (socialServiceRepository.isVersionSupported(1110000000)) {
                    try {
                        ((SocialServiceProxy) ((SocialServiceSession) socialServiceRepository.session).getBinder()).registerSyncCallback(new ResultCallbackStub(socialServiceRepository, syncCallback));
                        result = 1;
                    } catch (RemoteException | NullPointerException e) {
                        ErrorReporter.report(e);
                        result = -1;
                    } catch (ServiceException e) {
                        ErrorReporter.report(e);
                        result = -8;
                    }
                }
                // A failure emits false at once. On success nothing is emitted here; the emitter
                // stays with the callback handed to the binder.
                if (result < 0) {
                    AppLog.error("SocialServiceRepository", "isCertificateSharingSynced", "requestSync fail=" + result);
                    connectionEmitter.onSuccess(Boolean.FALSE);
                    return;
                }
                return;
            }
            default: {
                SocialServiceClient socialServiceClient = (SocialServiceClient) instance;
                SocialServiceRepository2 serviceNumberCallback = new SocialServiceRepository2((i2.a_2) connectionEmitter);
                socialServiceClient.logCall("requestServiceNumberInfo");
                int result;
                // An unsupported version gives -7 and any binder failure gives -1. Every result
                // other than 1 ends the emitter with an IllegalStateException naming the code, for
                // example requestServiceNumber ret=-7.
                if (!socialServiceClient.isVersionSupported(1210000000)) {
                    result = -7;
                } else {
                    try {
                        ((SocialServiceProxy) ((SocialServiceSession) socialServiceClient.session).getBinder()).unregisterCallback(new ResultCallbackStub(socialServiceClient, serviceNumberCallback));
                        result = 1;
                    } catch (RemoteException | NullPointerException | ServiceException e) {
                        ErrorReporter.report(e);
                        result = -1;
                    }
                }
                if (result != 1) {
                    connectionEmitter.onError(new IllegalStateException(StringUtils.concat("requestServiceNumber ret=", result)));
                }
                return;
            }
        }
    }

    /**
     * Rebuilds a ServerMessage from GATT writes. Each write is one DataChunk, grouped by chunk id
     * in the writers map. The complete message goes to the channel callback together with a sender
     * that wraps the device.
     */
    public void onReceiveData(BluetoothDevice device, byte[] data) {
        BleGattServerChannel bleGattServerChannel = (BleGattServerChannel) this.target;
        ConcurrentHashMap chunkBuckets = bleGattServerChannel.writers;
        DataChunk parseDataChunk = AlgorithmUtils.parseDataChunk(data);
        // Bytes that do not parse as a chunk are logged and dropped without touching the map.
        if (parseDataChunk == null) {
            AppLog.error("BleGattChannelServer", "onReceiveData", PrivacyMask.maskAdId(device.getAddress()) + " byte chunk is null");
            return;
        }
        int chunkId = parseDataChunk.getChunkId();
        int chunkSize = parseDataChunk.getChunkSize();
        AppLog.info("BleGattChannelServer", "onReceiveData", PrivacyMask.maskAdId(device.getAddress()) + ", chunk length: " + data.length);
        // The bucket for a chunk id is sized by the chunk size carried in whichever chunk with
        // that id arrives first. Later chunks with that id reuse the same bucket.
        ChunkBucket chunkBucket = (ChunkBucket) chunkBuckets.computeIfAbsent(chunkId, new ResponseFactory(chunkSize, 5));
        chunkBucket.put(parseDataChunk);
        // When capacity equals count, the bucket is removed before joining, so a failed join or
        // parse drops the message instead of leaving a full bucket in the map.
        if (chunkBucket.capacity == chunkBucket.count) {
            chunkBuckets.remove(Integer.valueOf(chunkId));
            com.google.protobuf.l_2 joinChunks = AlgorithmUtils.joinChunks(chunkBucket);
            if (joinChunks != null) {
                AppLog.info("BleGattChannelServer", "onAllChunksReceived", PrivacyMask.maskAdId(device.getAddress()) + ", payload length: " + joinChunks.size());
                ServerMessage serverMessage;
                try {
                    // A payload that is not a valid ServerMessage is logged and dropped. A message
                    // that arrives while no callback is set is also dropped.
                    serverMessage = ServerMessage.parseFrom(joinChunks);
                } catch (Exception e) {
                    AppLog.errorWithCause("BleGattChannelServer", "parseFrom", e);
                    serverMessage = null;
                }
                if (serverMessage != null && bleGattServerChannel.callback != null) {
                    app.channel.ActionCallback peerAddress = new app.channel.ActionCallback(device);
                    peerAddress.target = bleGattServerChannel;
                    RequestDataWrapper requestDataWrapper = new RequestDataWrapper(serverMessage);
                    ((w0_2) bleGattServerChannel.callback).f(peerAddress, requestDataWrapper);
                    return;
                }
                return;
            }
            AppLog.error("BleGattChannelServer", "onAllChunksReceived", "fail to joinChunkList");
        }
    }

    /**
     * Kind 0 reports 0 to a ListenCallback, kind 4 advances an Advertiser, and kind 7 moves NSD
     * registration to its check state. Any other kind disposes a CompositeDisposable.
     */
    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                ((ListenCallback) this.target).accept(0);
                return;
            case 4:
                ((Advertiser) this.target).tick();
                return;
            case 7: {
                NsdServerRepository repository = (NsdServerRepository) this.target;
                repository.getClass();
                // The registration state is set to REGISTER_CHECK first. The repository's
                // registrationState is then pushed to its state holder.
                repository.updateNsdRegistrationState(NsdState.NSD_STATE_REGISTER_CHECK);
                ((BooleanStateHolder) repository.bluetoothManagerCache).update((NsdState) repository.registrationState);
                return;
            }
            default:
                ((CompositeDisposable) this.target).dispose();
                return;
        }
    }

    /**
     * Kind 14 matches a command response to the held request by request id. Any other kind matches
     * a response to the held LTV request by sequence number.
     */
    @Override
    public boolean test(Object object) {
        switch (this.kind) {
            case 14:
                return ((CommandResponse) object).getRequestId() == ((RequestData) this.target).getRequestId();
            default:
                return ((ResponseData) object).getSequenceNumber() == ((LtvRequestMessage) this.target).sequenceNumber;
        }
    }

    /**
     * Delegates the decision to AwareSessionBase.isNeedRetry, passing the held subscriber, the
     * Integer and the Throwable.
     */
    @Override
    public boolean test2(Object num, Object throwable) {
        return AwareSessionBase.isNeedRetry((AwareSubscriber) this.target, (Integer) num, (Throwable) throwable);
    }
}
