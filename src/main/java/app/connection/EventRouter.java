/*
 * Routes discovery events into a shared DiscoveryResponseUseCase: one class serves many streams,
 * and `kind` picks which handler accept, apply or test runs. The handlers cover feature flags, BLE
 * scan results, identify state, connections, NSD events, local device changes, visibility, Wi-Fi,
 * screen, idle mode, privacy number, BLE off and device name. Handlers write straight into the
 * owner's mutable fields and often re-run applyDiscoveryMode with the current settings flag and
 * target type. Handlers that take a new LocalDevice copy it into three places: the owner, the
 * event logger's host and the packet context's device info. The visibility handler creates a
 * further router of kind 15 to keep that cache current.
 */
package app.connection;

import app.command.DeviceCapabilities;
import app.identity.IdentityPacketContext;
import java.util.Arrays;

import app.continuity.discovery.BleCallbackDispatcher;
import app.continuity.discovery.ResponseCallback;
import app.continuity.discovery.UsdDiscoveryResponder;
import app.functional.ErrorHandler;
import app.functional.Function2;
import app.functional.ObjectConsumer;
import app.identity.IdentityResponder;
import app.identity.PacketFactory;
import app.identity.RequestPacketListener;
import app.mde.device.LocalDevice;
import app.mde.device.MessageKind;
import app.mde.device.VisibilityLevel;
import app.sharing.AwareTaskDispatcher;
import app.social.ContinuityCallback;
import app.util.AppLog;
import app.aware.AwareEnvironment;
import bluetooth.RestartSource;
import disposables.CompositeDisposable;
import app.continuity.discovery.PhoneVisibilityRepository;
import app.listener.ConnectionListener;
import app.nsd.NsdState;
import app.nsd.NsdServerContract;
import observers.Cancellable;
import observers.ConsumerObserver;
import app.reactive.Observable;
import app.task.Task;
import app.auth.AuthServerRegistry;
import app.device2.LocalDeviceRepository;
import app.device2.RepositoryFunctions;
import scan.BleScanResult;
import continuity.scanner.ContinuityScanner;
import radio.RadioHolder;
import app.receiver.AuthReceiver;
import app.state.BooleanStateHolder;
import streams.ChainedSource;
import sources.EventSource;
import source.MappedSource;
import app.text.StringUtils;
import app.wifi.aware.AwareSessionBase;
import app.wifi.aware.AwareSubscribeTask;
import app.wifi.aware.AwareSubscriber;
import app.wifi.aware.WifiStateManagerImpl;
import app.wifi.aware.WifiStateMonitor;

public final class EventRouter implements ObjectConsumer, ErrorHandler, Function2 {
    /**
     * In accept, kinds 0, 2-4, 6-8, 10, 12-16, 18 and 19 have their own handlers and every other
     * kind falls to the device-name default. In apply only 5 and 9 are special. In test only 1 is
     * special.
     */
    public final int kind;
    public final DiscoveryResponseUseCase owner;

    public EventRouter(DiscoveryResponseUseCase discoveryResponseUseCase, int i) {
        this.kind = i;
        this.owner = discoveryResponseUseCase;
    }

    @Override
    public void accept(Object obj) {
        int[] singleTypes = DiscoveryResponseUseCase.SINGLE_TYPE;
        int[] allTypes = DiscoveryResponseUseCase.ALL_TYPES;
        DiscoveryResponseUseCase discoveryResponseUseCase = this.owner;
        switch (this.kind) {
            case 0:
                // The Boolean payload is not read; both values are re-derived from feature flags,
                // where feature 2048 maps to nsdFlags 1 and its absence to 0.
                Boolean enabled = (Boolean) obj;
                AwareTaskDispatcher awareTaskDispatcher = discoveryResponseUseCase.featureFlags;
                discoveryResponseUseCase.nsdEnabled = awareTaskDispatcher.hasFeature(8);
                discoveryResponseUseCase.nsdFlags = awareTaskDispatcher.hasFeature(2048) ? 1 : 0;
                return;
            case 2:
                BleScanResult bleScanResult = (BleScanResult) obj;
                // A requester counts only when NSD is enabled and bit 0x10 of the scan flags is
                // set; flags 0x30 with NSD enabled give true, flags 0x20 give false.
                boolean foundRequester = discoveryResponseUseCase.nsdEnabled && (bleScanResult.flags & 0x10) != 0;
                // When startServers returns false the scan result is dropped with no further work.
                if (discoveryResponseUseCase.startServers(foundRequester)) {
                    // The port of server 1 is passed along, so that server must already exist
                    // after startServers succeeds.
                    discoveryResponseUseCase.repository.handleStateChange(RestartSource.REQUESTER, discoveryResponseUseCase.responseHash, ((AuthReceiver) discoveryResponseUseCase.serverRegistry).getServer(1).getPort());
                    discoveryResponseUseCase.applyDiscoveryMode(discoveryResponseUseCase.isEnabledBySettings, discoveryResponseUseCase.targetType);
                    if (foundRequester) {
                        discoveryResponseUseCase.startNsdService("found a requester");
                    }
                    if (discoveryResponseUseCase.isEnabledBySettings) {
                        UsdDiscoveryResponder usdDiscoveryResponder = discoveryResponseUseCase.discoveryHelper;
                        // The pre-enable response path needs the responder's preEnableAvailable
                        // flag, scan bit 0x20 and, below, a device kind with ordinal 2 through 5.
                        if (usdDiscoveryResponder.preEnableAvailable && (bleScanResult.flags & 0x20) != 0) {
                            int ordinal = bleScanResult.deviceKind().ordinal();
                            if (ordinal == 2 || ordinal == 3 || ordinal == 4 || ordinal == 5) {
                                usdDiscoveryResponder.responding = true;
                                PhoneVisibilityRepository statusListener = (PhoneVisibilityRepository) usdDiscoveryResponder.connection;
                                // Work continues only if the pre-enable entry for RESPONSE was
                                // accepted.
                                if (statusListener.addPreEnable(MessageKind.RESPONSE)) {
                                    AwareEnvironment awareEnvironment = usdDiscoveryResponder.featureStore;
                                    // The sending flag is set before anything else, so later scan
                                    // results skip this block until that flag is cleared again;
                                    // USD must also be enabled.
                                    if (!usdDiscoveryResponder.sending && usdDiscoveryResponder.clock.isUsdEnabled()) {
                                        usdDiscoveryResponder.sending = true;
                                        // The event pipeline is built only once per
                                        // pendingSnapshot; when a snapshot already exists, only
                                        // the discovery task below is posted.
                                        if (usdDiscoveryResponder.pendingSnapshot == null) {
                                            CompositeDisposable snapshot = usdDiscoveryResponder.pendingSnapshot = new CompositeDisposable(0);
                                            // Aware events pass through alternating mapped and
                                            // chained stages, three of which call back into the
                                            // responder (steps 0, 1, 2); the final subscription is
                                            // kept in the snapshot so disposing it tears down the
                                            // chain.
                                            Observable events = ((AwareSessionBase) awareEnvironment).observeEvents();
                                            MappedSource payloads = new MappedSource(events, new BleCallbackDispatcher(6), 3);
                                            ChainedSource items = new ChainedSource(payloads, new RepositoryFunctions(23), 1);
                                            MappedSource responses = new MappedSource(items, new ResponseCallback(usdDiscoveryResponder, 0), 1);
                                            ChainedSource sent = new ChainedSource(responses, new ResponseCallback(usdDiscoveryResponder, 1), 0);
                                            MappedSource results = new MappedSource(sent, new BleCallbackDispatcher(7), 3);
                                            Observable completions = new ChainedSource(results, new ResponseCallback(usdDiscoveryResponder, 2), 0);
                                            ContinuityCallback continuityCallback = new ContinuityCallback(28);
                                            ContinuityCallback trailingCallback = new ContinuityCallback(26);
                                            Cancellable sendObserver = new Cancellable(continuityCallback, trailingCallback);
                                            completions.subscribe(sendObserver);
                                            snapshot.add(sendObserver);
                                            CompositeDisposable compositeDisposable = usdDiscoveryResponder.pendingSnapshot;
                                            BooleanStateHolder booleanStateHolder = statusListener.preEnableSubject;
                                            EventSource combined = StringUtils.combine(booleanStateHolder, booleanStateHolder);
                                            // Pre-enable state changes are delivered on the
                                            // scheduler from protoSource to responder step 3, and
                                            // this subscription is also stored in the snapshot.
                                            Observable visibility = new MappedSource(combined, new BleCallbackDispatcher(8), 3).observeOn(usdDiscoveryResponder.protoSource.get());
                                            Cancellable visibilityObserver = new Cancellable(new ResponseCallback(usdDiscoveryResponder, 3), new ContinuityCallback(26));
                                            visibility.subscribe(visibilityObserver);
                                            compositeDisposable.add(visibilityObserver);
                                        }
                                        AwareSubscriber awareSubscriber = (AwareSubscriber) awareEnvironment;
                                        // Runs only on the call that switched sending to true,
                                        // whether or not the pipeline was just built.
                                        awareSubscriber.awareConfig.postDiscovery(new AwareSubscribeTask(awareSubscriber, 1));
                                        return;
                                    }
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 3:
                Boolean identifying = (Boolean) obj;
                // The discovery mode is re-applied on both values; only a stop of identifying goes
                // on to tear down responses, NSD and single-type listening.
                discoveryResponseUseCase.applyDiscoveryMode(discoveryResponseUseCase.isEnabledBySettings, discoveryResponseUseCase.targetType);
                if (identifying) {
                    return;
                }
                AppLog.info("DiscoveryResponseUseCaseImpl", "listenIdentifyStateChanged", "stopped");
                discoveryResponseUseCase.discoveryHelper.flushResponses();
                discoveryResponseUseCase.stopNsdService("no more senders");
                ((AuthReceiver) discoveryResponseUseCase.serverRegistry).stopListening(singleTypes);
                return;
            case 4:
                ConnectionListener listener = (ConnectionListener) obj;
                IdentityResponder identityResponder = discoveryResponseUseCase.repository;
                int connectionType = listener.kind;
                RequestPacketListener requestState = identityResponder.requestListener;
                // All three request-monitor timestamps are zeroed before the mode is re-applied,
                // so monitoring restarts from scratch after a connection event.
                requestState.monitorStart = 0L;
                requestState.monitorLast = 0L;
                requestState.monitorElapsed = 0L;
                discoveryResponseUseCase.applyDiscoveryMode(discoveryResponseUseCase.isEnabledBySettings, discoveryResponseUseCase.targetType);
                return;
            case 6:
                NsdState nsdEvent = (NsdState) obj;
                NsdServerContract nsdService = discoveryResponseUseCase.nsdService;
                // After the lost cooldown has elapsed, the NSD registration is refreshed and
                // single-type listening stops; before it elapses, the NSD server is unregistered.
                if (discoveryResponseUseCase.repository.isLostCooldownElapsed()) {
                    nsdService.refreshRegistration();
                    ((AuthReceiver) discoveryResponseUseCase.serverRegistry).stopListening(singleTypes);
                    return;
                } else {
                    nsdService.unregisterNsdServer();
                    return;
                }
            case 7:
                LocalDevice localDevice = (LocalDevice) obj;
                // The old device is kept for the comparisons below; it is dereferenced there, so a
                // device must already be stored before this handler runs.
                LocalDevice previousDevice = discoveryResponseUseCase.localDevice;
                discoveryResponseUseCase.localDevice = localDevice;
                ((RadioHolder) ((PacketFactory) discoveryResponseUseCase.eventLogger).host).localDevice = localDevice;
                ((DeviceCapabilities) ((IdentityPacketContext) discoveryResponseUseCase.repository.packetContext).deviceInfo).profile = localDevice;
                // Advertising restarts when the device id or identity key changed; Arrays.equals
                // compares contents, so a new array with the same bytes causes no restart.
                if (!Arrays.equals(localDevice.getDeviceId(), previousDevice.getDeviceId()) || !Arrays.equals(localDevice.getIdentityKey(), previousDevice.getIdentityKey())) {
                    AppLog.info("DiscoveryResponseUseCaseImpl", "listenLocalDeviceChanged", "restart ADV ".concat(localDevice.toString()));
                    discoveryResponseUseCase.repository.notifyRequest(RestartSource.LOCAL_DEVICE_ID);
                }
                // Scanning restarts when the identity key or private number changed; if only the
                // private number changed, advertising is left alone and only this branch runs,
                // while an identity key change triggers both.
                if (!Arrays.equals(localDevice.getIdentityKey(), previousDevice.getIdentityKey()) || !Arrays.equals(localDevice.getPrivateNumber(), previousDevice.getPrivateNumber())) {
                    AppLog.info("DiscoveryResponseUseCaseImpl", "listenLocalDeviceChanged", "restart SCAN ".concat(localDevice.toString()));
                    discoveryResponseUseCase.applyDiscoveryMode(discoveryResponseUseCase.isEnabledBySettings, discoveryResponseUseCase.targetType);
                    return;
                }
                return;
            case 8:
                VisibilityLevel visibilityLevel = (VisibilityLevel) obj;
                UsdDiscoveryResponder helper = discoveryResponseUseCase.discoveryHelper;
                ContinuityScanner continuityScanner = discoveryResponseUseCase.timer;
                IdentityResponder repository = discoveryResponseUseCase.repository;
                // targetType and hasCurrentTarget are updated before applyDiscoveryMode runs, so
                // the mode change and the kind 1 scan filter both see the new level.
                discoveryResponseUseCase.targetType = visibilityLevel;
                discoveryResponseUseCase.hasCurrentTarget = visibilityLevel != VisibilityLevel.NO_ONE;
                discoveryResponseUseCase.applyDiscoveryMode(discoveryResponseUseCase.isEnabledBySettings, visibilityLevel);
                if (discoveryResponseUseCase.targetType != VisibilityLevel.NO_ONE) {
                    CompositeDisposable disposables = discoveryResponseUseCase.disposables;
                    Task devices = ((LocalDeviceRepository) discoveryResponseUseCase.wifiComponent).observeDevices();
                    // Device updates from this subscription go to a kind 15 router that only
                    // refreshes the cached LocalDevice; the subscription lives in the owner's
                    // disposables.
                    ConsumerObserver observer = new ConsumerObserver(1, new EventRouter(discoveryResponseUseCase, 15), new ContinuityCallback(26));
                    devices.subscribe(observer);
                    disposables.add(observer);
                }
                int visibilityOrdinal = visibilityLevel.ordinal();
                // Ordinals 2 and 3 start the repository and notify a visibility restart. Ordinal 1
                // first stops NSD and flushes responses, then does the same. Ordinal 0 tears
                // everything down. Any higher ordinal does nothing more.
                if (visibilityOrdinal != 0) {
                    if (visibilityOrdinal != 1) {
                        if (visibilityOrdinal == 2 || visibilityOrdinal == 3) {
                            repository.start(visibilityLevel);
                            repository.notifyRequest(RestartSource.VISIBILITY);
                            // Listening starts only while the local device is marked visible.
                            if (discoveryResponseUseCase.localDevice.visible) {
                                continuityScanner.startListen();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    discoveryResponseUseCase.stopNsdService("MY_DEVICE");
                    helper.flushResponses();
                    repository.start(visibilityLevel);
                    repository.notifyRequest(RestartSource.VISIBILITY);
                    if (discoveryResponseUseCase.localDevice.visible) {
                        continuityScanner.startListen();
                        return;
                    }
                    return;
                }
                // A non-zero responseHash marks listening in progress, and ordinal 0 then leaves
                // all current state untouched.
                if (discoveryResponseUseCase.responseHash != 0) {
                    AppLog.info("DiscoveryResponseUseCaseImpl", "listenPhoneVisibility", "listening is in progress. keep current state");
                    return;
                }
                // Teardown order: repository state, session, pending responses, scanner, NSD, then
                // listening for every type.
                repository.resetAll();
                repository.resetSession();
                helper.flushResponses();
                continuityScanner.stopListen();
                discoveryResponseUseCase.stopNsdService("INVISIBLE");
                ((AuthReceiver) discoveryResponseUseCase.serverRegistry).stopListening(allTypes);
                return;
            case 10:
                boolean wifiOn = ((Boolean) obj).booleanValue();
                ((RadioHolder) ((PacketFactory) discoveryResponseUseCase.eventLogger).host).wifiOn = wifiOn;
                discoveryResponseUseCase.repository.notifyRequest(RestartSource.WIFI_STATE);
                return;
            case 12:
                // Off always stops NSD. On starts NSD only while the lost cooldown has not
                // elapsed, which is the reverse of the kind 6 test.
                if (!((Boolean) obj).booleanValue()) {
                    discoveryResponseUseCase.stopNsdService("Wi-Fi or Hotspot turned off");
                    return;
                } else {
                    if (discoveryResponseUseCase.repository.isLostCooldownElapsed()) {
                        return;
                    }
                    discoveryResponseUseCase.startNsdService("Wi-Fi or Hotspot turned on");
                    return;
                }
            case 13:
                AuthServerRegistry registryHolder = discoveryResponseUseCase.serverRegistry;
                boolean screenOn = ((Boolean) obj).booleanValue();
                // The screen state is stored as the settings flag, so later calls to
                // applyDiscoveryMode in other handlers use it as well.
                discoveryResponseUseCase.isEnabledBySettings = Boolean.valueOf(screenOn);
                IdentityResponder screenRepository = discoveryResponseUseCase.repository;
                // The repository and its request listener are updated only on a real change, so a
                // repeated screen state does not reach setScreenOn.
                if (screenRepository.screenOn != screenOn) {
                    screenRepository.screenOn = screenOn;
                    screenRepository.requestListener.setScreenOn(screenOn);
                }
                AppLog.info("DiscoveryResponseUseCaseImpl", "listenScreenStateChanged", "isScreenOn: " + screenOn + ", visibility: " + discoveryResponseUseCase.targetType);
                discoveryResponseUseCase.applyDiscoveryMode(screenOn, discoveryResponseUseCase.targetType);
                // Screen on only resets the session.
                if (screenOn) {
                    screenRepository.resetSession();
                    return;
                }
                // With the response channel enabled, screen off stops all listening and NSD once
                // the idle timeout has elapsed, then resets the session and reports the change
                // with server 1's port; pending responses are flushed on every screen off.
                if (screenRepository.responseChannel.enabled) {
                    if (screenRepository.isIdleTimeoutElapsed()) {
                        ((AuthReceiver) registryHolder).stopListening(allTypes);
                        discoveryResponseUseCase.stopNsdService("screen off");
                    }
                    screenRepository.resetSession();
                    screenRepository.handleStateChange(RestartSource.SCREEN_STATE, discoveryResponseUseCase.responseHash, ((AuthReceiver) registryHolder).getServer(1).getPort());
                }
                discoveryResponseUseCase.discoveryHelper.flushResponses();
                return;
            case 14:
                Boolean idle = (Boolean) obj;
                // The idle flag itself is not read; any idle-mode change only requests a restart.
                discoveryResponseUseCase.repository.notifyRequest(RestartSource.DEVICE_IDLE_MODE);
                return;
            case 15:
                LocalDevice cachedDevice = (LocalDevice) obj;
                AppLog.info("DiscoveryResponseUseCaseImpl", "updateCache", cachedDevice.toString());
                // Unlike kind 7, the cached device replaces all three copies without any restart
                // checks.
                discoveryResponseUseCase.localDevice = cachedDevice;
                ((RadioHolder) ((PacketFactory) discoveryResponseUseCase.eventLogger).host).localDevice = cachedDevice;
                ((DeviceCapabilities) ((IdentityPacketContext) discoveryResponseUseCase.repository.packetContext).deviceInfo).profile = cachedDevice;
                return;
            case 16:
                Throwable error = (Throwable) obj;
                AppLog.errorWithCause("DiscoveryResponseUseCaseImpl", "startListen", error);
                // Recovers from a failed start the same way CallbackTask.accept finishes a
                // successful one: observe state again and set listenState to 2.
                discoveryResponseUseCase.observeState();
                discoveryResponseUseCase.listenState = 2;
                return;
            case 18:
                String privacyNumber = (String) obj;
                discoveryResponseUseCase.repository.notifyRequest(RestartSource.PRIVACY_NUMBER);
                return;
            case 19:
                Boolean bleEnabled = (Boolean) obj;
                ((AuthReceiver) discoveryResponseUseCase.serverRegistry).stopListening(allTypes);
                discoveryResponseUseCase.repository.resetSession();
                discoveryResponseUseCase.stopNsdService("ble is disabled");
                discoveryResponseUseCase.discoveryHelper.flushResponses();
                return;
            default:
                String deviceName = (String) obj;
                // NSD is restarted, stop then start with the same reason, only when it is already
                // registered; otherwise the restart request alone is sent.
                discoveryResponseUseCase.repository.notifyRequest(RestartSource.DEVICE_NAME);
                if (discoveryResponseUseCase.nsdService.isNsdRegistered()) {
                    String reason = "restarting ".concat("device name is updated");
                    discoveryResponseUseCase.stopNsdService(reason);
                    discoveryResponseUseCase.startNsdService(reason);
                    return;
                }
                return;
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 5:
                Boolean bool = (Boolean) obj;
                // The Boolean input is ignored; each value is replaced by the device observable.
                return ((LocalDeviceRepository) this.owner.wifiComponent).observeDevices();
            case 9:
                WifiStateMonitor settings = ((WifiStateManagerImpl) this.owner.transport).settings;
                // True when either the settings report Wi-Fi support or Wi-Fi is currently
                // enabled; the input is ignored.
                return Boolean.valueOf(settings.wifiSupported || ((WifiStateManagerImpl) this.owner.transport).wifiEnabled);
            default:
                Boolean enabled = (Boolean) obj;
                WifiStateManagerImpl transport = (WifiStateManagerImpl) this.owner.transport;
                // True when the hotspot is on or Wi-Fi support is reported; the input is ignored.
                return Boolean.valueOf(transport.wifiHelper.isHotspotEnabled(transport.context) || transport.settings.wifiSupported);
        }
    }

    @Override
    public boolean test(Object obj) {
        switch (this.kind) {
            case 1:
                BleScanResult result = (BleScanResult) obj;
                // Scan results pass only while a visibility target other than NO_ONE is set (kind
                // 8 sets this flag).
                return this.owner.hasCurrentTarget;
            default:
                // Passes strings that differ from the owner's current requestKey; the input must
                // be non-null because equals is called on it.
                return !((String) obj).equals(this.owner.requestKey);
        }
    }
}
