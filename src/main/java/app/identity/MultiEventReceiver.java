/*
 * Routes Android broadcast intents to one of many owning components, chosen by an integer event
 * type fixed at construction rather than by the intent action. The handler for that type casts the
 * stored target to the component class it expects, then updates that component's fields or emits
 * to its listener holders. Values 0 through 12 each select their own handler, and any other value
 * falls to the Wi-Fi event handler in the default branch. Nothing is shared between handlers
 * except what lives on the target. The type/target pairing must match, because every branch casts
 * without checking.
 */
package app.identity;

import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.aware.WifiAwareManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceConnectionService;
import com.samsung.android.mdx.kit.discovery.impl.viewImpl.ObserverJobService;

import app.util.AppLog;
import app.util.SimpleNameException;
import app.util2.CryptoUtils;
import app.connection.CallbackDispatcher;
import app.connection.SamsungAccountRepository;
import app.connection2.DiscoveryViewModelTask;
import app.device2.CloudMdeRepository;
import app.device2.LocalDeviceRepository;
import app.device3.BleStateRepository;
import app.device3.DeviceNameRepository;
import app.device3.ScreenOnRepository;
import app.mde.device.P2pInfo;
import app.mde.device.SyncEvent;
import app.nsd.NsdServerRepository;
import app.social.CloudMdeSdkInterface;
import app.wifi.aware.WifiStateMonitor;
import bluetooth.ScanResultData;
import wifi.d2d.D2dProtocol;
import wifi.util.D2dLog;

import java.util.ArrayList;
import java.util.function.Consumer;

import app.bytes.ByteArrayUtils;
import session.SessionStateHandler;
import social.session.SocialServiceSession;
import app.airplane.AirplaneModeRepository;
import social.util.ErrorReporter;
import app.data.DataStore;
import app.state.BooleanStateHolder;
import observers.ConsumerObserver;
import app.resource.ResourceReleaser;

/**
 * Broadcast receiver shared by several components. The event type given at
 * construction selects how the intent is handled and which type [target] has.
 */
public final class MultiEventReceiver extends BroadcastReceiver {

    /**
     * Selects the handler branch in onReceive. It must agree with the runtime class of target,
     * since a mismatch only shows up as a ClassCastException when the first broadcast arrives.
     */
    public final int eventType;
    /**
     * The component that the selected handler reads and mutates. It is typed Object so that one
     * receiver class can serve every component listed in the switch.
     */
    public final Object target;

    /**
     * Stores both values without validating them, so a wrong pairing is not detected here.
     */
    public MultiEventReceiver(int eventType, Object target) {
        this.eventType = eventType;
        this.target = target;
    }

    /**
     * Handles one broadcast. The branch depends only on eventType, so branches that care about the
     * action test it themselves, and several replace a null intent or action with an empty string
     * before comparing.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (eventType) {
            case 0: {
                // A missing extra reads as 0 and is treated as success. Any nonzero code is logged
                // as a scan failure and no results are delivered.
                int errorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, 0);
                if (errorCode != 0) {
                    AppLog.error("BleScanner", "onReceive", "ScanFailed=" + errorCode);
                } else {
                    // Each result in the list is converted and passed to the scanner's callback
                    // one at a time, in list order. An empty list delivers nothing.
                    ArrayList<ScanResult> scanResults = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
                    if (scanResults != null) {
                        for (ScanResult scanResult : scanResults) {
                            ((BleScanner) target).resultCallback.accept(ScanResultData.fromScanResult(scanResult));
                        }
                    } else {
                        // A null list is only logged and is not treated as a scan failure.
                        AppLog.error("BleScanner", "onReceive", "scanResultArrayList = null");
                    }
                }
                return;
            }
            case 1: {
                // A null intent is ignored, and any action other than the background one is only
                // logged.
                if (intent != null) {
                    String action = intent.getAction();
                    AppLog.info("DeviceConnectionService", "onReceive", action);
                    // Scheduled observer jobs are cancelled before the service stops itself. If no
                    // JobScheduler is available, the service still stops.
                    if (Intent.ACTION_USER_BACKGROUND.equals(action)) {
                        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                        if (jobScheduler != null) {
                            ObserverJobService.cancelJobs(jobScheduler);
                        }
                        ((DeviceConnectionService) target).stopSelf();
                    }
                }
                return;
            }
            case 2: {
                // The user-switched action is not part of the public SDK
                if ("android.intent.action.USER_SWITCHED".equals(intent != null ? intent.getAction() : null)) {
                    AppLog.info("DeviceDiscoveryService", "onReceive", "SEM_ACTION_USER_SWITCHED");
                    wifi.p2p.P2pHelperImpl controller = (wifi.p2p.P2pHelperImpl) target;
                    // The work is posted to the controller's work queue as a task with code 0, so
                    // it runs off the queue rather than inside onReceive.
                    controller.workQueue.post(new DiscoveryViewModelTask(controller, 0));
                }
                return;
            }
            case 3: {
                // Any non-null intent, whatever its action, is treated as a family update.
                if (intent != null) {
                    CloudMdeSdkInterface cloudMdeSdkInterface = (CloudMdeSdkInterface) target;
                    SyncEvent syncEvent = SyncEvent.FAMILY_UPDATED;
                    AppLog.info("CloudMdeSdkInterface", "onConfigurationChanged", "FAMILY_UPDATED");
                    // The interface is reset before the callback fires, so a callback that reads
                    // it sees the reset state. If no callback is set, the event is dropped after
                    // the reset.
                    cloudMdeSdkInterface.reset();
                    Consumer callback = cloudMdeSdkInterface.callback;
                    if (callback != null) {
                        callback.accept(syncEvent);
                    }
                }
                return;
            }
            case 4: {
                SamsungAccountRepository samsungAccountRepository = (SamsungAccountRepository) target;
                // A null intent yields an empty action, which matches neither account action and
                // returns without changing state.
                String action = intent != null ? intent.getAction() : "";
                boolean isSignIn;
                // Only sign-out maps to false and only sign-in maps to true. Every other action
                // leaves the stored state untouched.
                if (action.equals("com.samsung.account.SAMSUNGACCOUNT_SIGNOUT_COMPLETED")) {
                    isSignIn = false;
                } else if (action.equals("com.samsung.account.SAMSUNGACCOUNT_SIGNIN_COMPLETED")) {
                    isSignIn = true;
                } else {
                    return;
                }
                AppLog.info("SamsungAccountRepository", "handleIntent", action + ", isSignIn=" + isSignIn);
                // The state is written while holding the repository lock. The emit on the next
                // statement runs after the lock is released, so listeners do not run under it.
                synchronized (samsungAccountRepository.lock) {
                    samsungAccountRepository.state = Boolean.valueOf(isSignIn);
                }
                ((BooleanStateHolder) samsungAccountRepository.helper).emit(isSignIn);
                return;
            }
            case 5: {
                SocialServiceSession session = (SocialServiceSession) target;
                SessionStateHandler sessionHandler = session.sessionHandler;
                Context appContext = session.appContext;
                ErrorReporter.log("SeMobileServiceSession", "onReceive - receive " + intent.getAction());
                Uri data = intent.getData();
                if (data != null) {
                    // For package broadcasts the data URI has the form package:name, so the
                    // scheme-specific part is the package name, e.g. package:com.example gives
                    // com.example.
                    String pkg = data.getSchemeSpecificPart();
                    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                        // The sign-in package only counts when standalone support was already on
                        // before this broadcast, while the mobile service package always counts.
                        if ("com.samsung.android.mobileservice".equals(pkg)
                                || (session.supportStandAlone && "com.osp.app.signin".equals(pkg))) {
                            ErrorReporter.log("SeMobileServiceSession",
                                    "handlePackageAdded" + " - package is " +
                                            pkg);
                            CallbackDispatcher dispatcher = session.dispatcher;
                            // When a dispatcher is present, its target session is disconnected and
                            // then connected again. Without a dispatcher, the reconnect is skipped
                            // but the state refresh below still runs.
                            if (dispatcher != null) {
                                SocialServiceSession sessionTarget = (SocialServiceSession) dispatcher.target;
                                AppLog.info("SocialServiceRepository", "createSession",
                                        "AgentUpdatedListener : try to reconnect.");
                                sessionTarget.disconnect();
                                sessionTarget.connect();
                            }
                            // Version and installed flag are re-read only for the mobile service
                            // package. When the sign-in package is added, they keep their earlier
                            // values.
                            if ("com.samsung.android.mobileservice".equals(pkg)) {
                                session.serviceVersion = ByteArrayUtils.getServiceVersion(appContext);
                                session.serviceInstalled = ByteArrayUtils.isServiceInstalled(appContext);
                            }
                            // Standalone support is re-evaluated for either package, and the
                            // handler then receives all three current values.
                            session.supportStandAlone = CryptoUtils.isSupportStandAlone(context);
                            sessionHandler.onSessionStateChanged(session.supportStandAlone,
                                    session.serviceVersion, session.serviceInstalled);
                        }
                    } else if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())
                            && "com.samsung.android.mobileservice".equals(pkg)) {
                        ErrorReporter.log("SeMobileServiceSession",
                                "handlePackageChanged" + " - package is " + pkg);
                        // The handler is notified only when the installed flag actually flips. For
                        // example, stored true and now false stores false and notifies, while true
                        // and true does nothing.
                        boolean isMobileServiceInstalled = ByteArrayUtils.isServiceInstalled(appContext);
                        if (isMobileServiceInstalled != session.serviceInstalled) {
                            session.serviceInstalled = isMobileServiceInstalled;
                            sessionHandler.onSessionStateChanged(session.supportStandAlone, session.serviceVersion, isMobileServiceInstalled);
                        }
                    }
                }
                return;
            }
            case 6: {
                CloudMdeRepository cloudMdeRepository = (CloudMdeRepository) target;
                // The action is used only for logging. The reset runs for any broadcast, including
                // a null intent.
                String action = intent != null ? intent.getAction() : "";
                AppLog.info("CloudMdeRepository", "onReceiveReset", "action=" + action);
                // Order matters: the keystore is reset, then the cache is cleared with RESET, then
                // listeners receive the same RESET event.
                cloudMdeRepository.keystoreSdk.reset();
                SyncEvent syncEvent = SyncEvent.RESET;
                cloudMdeRepository.clearCache(syncEvent);
                cloudMdeRepository.listeners.emit(syncEvent);
                return;
            }
            case 7: {
                // Dispatches on the action. Actions not listed below are ignored.
                D2dProtocol d2dProtocol = (D2dProtocol) target;
                String d2dAction = intent.getAction();
                if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(d2dAction)) {
                    // The sticky broadcast replayed at registration is skipped, so only live
                    // connection changes alter the flags.
                    if (isInitialStickyBroadcast()) {
                        return;
                    }

                    NetworkInfo netInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    if (netInfo == null) {
                        D2dLog.warn("D2dProtocol", "onReceive",
                                "WIFI_P2P_CONNECTION_CHANGED_ACTION has null NetworkInfo");
                    } else {
                        D2dLog.info("D2dProtocol", "onReceive",
                                "WIFI_P2P_CONNECTION_CHANGED_ACTION - " + netInfo.getDetailedState());
                        // CONNECTED sets the flag and asks asynchronously for group info through
                        // the stored listener. Any other state clears the connected flag and the
                        // pending-update flag, and zeroes the TDLS session count.
                        if (netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                            d2dProtocol.isP2pConnected = true;
                            d2dProtocol.p2pManager.requestGroupInfo(
                                    d2dProtocol.p2pChannel,
                                    d2dProtocol.groupInfoListener);
                        } else {
                            d2dProtocol.isP2pConnected = false;
                            d2dProtocol.hasPendingUpdate = false;
                            d2dProtocol.tdlsSessionCount = 0;
                        }
                    }
                } else if (android.location.LocationManager.MODE_CHANGED_ACTION.equals(d2dAction)) {
                    D2dLog.info("D2dProtocol", "onReceive",
                            "MODE_CHANGED_ACTION , from : " + d2dProtocol.locationEnabled);
                    // The location manager is fetched lazily on the first mode change and then
                    // reused.
                    if (d2dProtocol.locationManager == null) {
                        d2dProtocol.locationManager = (LocationManager) d2dProtocol.context.getSystemService(Context.LOCATION_SERVICE);
                    }
                    d2dProtocol.locationEnabled = d2dProtocol.locationManager.isLocationEnabled();

                } else if (Intent.ACTION_SCREEN_ON.equals(d2dAction)) {
                    // While the active country-code callback is enabled, screen-on does no
                    // polling.
                    if (d2dProtocol.activeCountryCodeCallbackEnabled) {
                        return;
                    }
                    // Reload the country code only when it is unknown or the device is not a Wi-Fi device
                    if (!d2dProtocol.countryCode.isEmpty() && d2dProtocol.isWifiDevice) {
                        return;
                    }
                    String old_code = d2dProtocol.countryCode;
                    // The code is read through the Wi-Fi service. A null or empty result keeps the
                    // old code.
                    String newCode = (String) d2dProtocol.callSemService(WifiManager.class, Context.WIFI_SERVICE, "getCountryCode");
                    if (newCode != null && !newCode.isEmpty()) {
                        d2dProtocol.countryCode = newCode;
                    }
                    // Channels are updated only when the code differs. An empty code replaced by a
                    // two-letter code triggers updateChannels, while the same code read twice does
                    // nothing.
                    if (!old_code.equals(d2dProtocol.countryCode)) {
                        D2dLog.info("D2dProtocol", "refreshCountryCode",
                                "country changed, from : " + old_code + ", to : " + d2dProtocol.countryCode);
                        d2dProtocol.updateChannels();
                    }
                } else if (android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION.equals(d2dAction)) {
                    if (isInitialStickyBroadcast()) {
                        return;
                    }

                    // A missing extra reads as WIFI_STATE_UNKNOWN, which takes the disabled path
                    // below.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN);

                    // Only ENABLED sets the flag and refreshes channels. Enabling, disabling,
                    // disabled and unknown all clear the flag without a refresh.
                    if (WifiManager.WIFI_STATE_ENABLED == wifiState) {
                        D2dLog.info("D2dProtocol", "onReceive",
                                "WIFI_STATE_CHANGED_ACTION : Wifi Enabled : " + wifiState);
                        d2dProtocol.wifiEnabled = true;
                        d2dProtocol.updateChannels();
                    } else {
                        d2dProtocol.wifiEnabled = false;
                    }
                } else if (android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(d2dAction)) {
                    // Only DISCONNECTED resets the station frequency to 0. Other states keep the
                    // stored frequency.
                    NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    D2dLog.debug("D2dProtocol", "onReceive", "Network state change " +
                            netInfo.getDetailedState());
                    if (netInfo.getDetailedState().equals(NetworkInfo.DetailedState.DISCONNECTED)) {
                        d2dProtocol.staFrequency = 0;
                    }
                }
                return;
            }
            case 8: {
                // A null intent gives an empty action, and any action other than airplane mode is
                // ignored.
                String airplaneAction = intent != null ? intent.getAction() : "";
                if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(airplaneAction)) {
                    AirplaneModeRepository airplaneModeRepository = (AirplaneModeRepository) target;
                    // The setting is read from the resolver of the context reached through
                    // contextProvider. Any nonzero value means on, and a missing setting defaults
                    // to 0, meaning off.
                    boolean airplaneMode = Settings.Global.getInt(
                            ((Context) ((NsdServerRepository) (DataStore) airplaneModeRepository.contextProvider).context).getContentResolver(),
                            Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
                    // Listeners are notified only on a real change. Repeated broadcasts with the
                    // same mode are silent.
                    if (airplaneModeRepository.airplaneOn != airplaneMode) {
                        airplaneModeRepository.airplaneOn = airplaneMode;
                        AppLog.info("AirplaneModeRepository", "update",
                                "isAirplaneOn=" + airplaneMode);
                        ((BooleanStateHolder) airplaneModeRepository.stateHolder).emit(airplaneMode);
                    }
                }
                return;
            }
            case 9: {
                BleStateRepository bleStateRepository = (BleStateRepository) target;
                // A missing extra is treated as STATE_OFF, so the repository is marked off.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        bleStateRepository.updateState("STATE_OFF", false);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        bleStateRepository.updateState("STATE_ON", true);
                        break;
                    // 15 is the BLE-only adapter state, which the public SDK does not expose
                    case 15:
                        // The BLE-only state is reported as on only when hasBleFeature returns
                        // false; otherwise it is ignored. Transitional states reach the default
                        // case and change nothing.
                        if (!bleStateRepository.hasBleFeature()) {
                            bleStateRepository.updateState("STATE_BLE_ON", true);
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            case 10: {
                DeviceNameRepository deviceNameRepository = (DeviceNameRepository) target;
                // Any broadcast to this branch re-reads the name. Settings.Global.getString
                // returns null when the setting is absent, and that null is passed on unchanged.
                String currentName = Settings.Global.getString(deviceNameRepository.context.getContentResolver(),
                        Settings.Global.DEVICE_NAME);
                DeviceNameRepository.updateDeviceName(deviceNameRepository, currentName);
                return;
            }
            case 11: {
                LocalDeviceRepository localDeviceRepository = (LocalDeviceRepository) target;
                // Any pending retry is released and its reference cleared before a new background
                // retry starts, tagged with an exception named after the event.
                ConsumerObserver retryDisposable = (ConsumerObserver) localDeviceRepository.retryDisposable;
                if (retryDisposable != null) {
                    ResourceReleaser.release(retryDisposable);
                    localDeviceRepository.retryDisposable = null;
                }
                localDeviceRepository.retryInBackground(
                        new SimpleNameException("P2P_THIS_DEVICE_CHANGED"));
                return;
            }
            case 12: {
                ScreenOnRepository screenOnRepository = (ScreenOnRepository) target;
                // A null intent gives an empty action, which matches no case. The null check
                // covers intents with no action, since switching on a null String throws
                // NullPointerException.
                String idleAction = intent != null ? intent.getAction() : "";
                if (idleAction != null) {
                    AppLog.debug("ScreenOnRepository", "onReceive", idleAction);
                    switch (idleAction) {
                        // Screen and desktop-mode events only set a flag and call updateActive,
                        // which recomputes from the current flags.
                        case Intent.ACTION_SCREEN_OFF:
                            screenOnRepository.screenOn = false;
                            screenOnRepository.updateActive();
                            break;
                        case "android.app.action.ENTER_KNOX_DESKTOP_MODE":
                            screenOnRepository.dexMode = true;
                            screenOnRepository.updateActive();
                            break;
                        case Intent.ACTION_SCREEN_ON:
                            screenOnRepository.screenOn = true;
                            screenOnRepository.updateActive();
                            break;
                        case "android.app.action.EXIT_KNOX_DESKTOP_MODE":
                            screenOnRepository.dexMode = false;
                            screenOnRepository.updateActive();
                            break;
                        case PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED:
                            // The idle flag is re-read from PowerManager, and a missing manager
                            // counts as not idle. The value is emitted every time, even when it
                            // has not changed.
                            PowerManager powerManager = (PowerManager) ((Context) ((NsdServerRepository) screenOnRepository.host).context).getSystemService(Context.POWER_SERVICE);
                            screenOnRepository.deviceIdle = powerManager != null && powerManager.isDeviceIdleMode();
                            AppLog.info("ScreenOnRepository", "onReceive",
                                    "DeviceIdleMode=" + screenOnRepository.deviceIdle);
                            screenOnRepository.idleNotifier.emit(screenOnRepository.deviceIdle);
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            default: {
                // Skips the sticky replay at registration and null intents before any cast or
                // field access.
                if (isInitialStickyBroadcast() || intent == null) {
                    return;
                }

                WifiStateMonitor wifiStateMonitorTarget = (WifiStateMonitor) target;
                // These two holders are shared by several actions below: monitor receives P2P
                // enabled or selected booleans, and p2pStateMonitor receives integer codes.
                BooleanStateHolder monitor = wifiStateMonitorTarget.p2pPeerListeners;
                BooleanStateHolder p2pStateMonitor = wifiStateMonitorTarget.apStateListeners;

                String action = intent.getAction();
                AppLog.debug("WifiEventReceiver", "handleIntent", action);

                if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN);
                    // The name is built only for the log. Listeners receive the raw integer state.
                    AppLog.debug("WifiEventReceiver", "onUpdateWifiState",
                            wifiState == WifiManager.WIFI_STATE_ENABLING ?
                                    "WIFI_STATE_ENABLING" :
                                    wifiState == WifiManager.WIFI_STATE_ENABLED ?
                                            "WIFI_STATE_ENABLED" :
                                            wifiState == WifiManager.WIFI_STATE_DISABLING ?
                                                    "WIFI_STATE_DISABLING" :
                                                    wifiState == WifiManager.WIFI_STATE_DISABLED ?
                                                            "WIFI_STATE_DISABLED" : "WIFI_STATE_UNKNOWN");
                    wifiStateMonitorTarget.wifiStateListeners.emit(wifiState);

                } else if (WifiAwareManager.ACTION_WIFI_AWARE_STATE_CHANGED.equals(action)) {
                    BooleanStateHolder awareAvailability = wifiStateMonitorTarget.p2pStateListeners;
                    // Availability is read fresh on each broadcast, and a null manager emits
                    // false.
                    WifiAwareManager awareManager = ((NsdServerRepository) wifiStateMonitorTarget.stateSink).getWifiAwareManager();
                    awareAvailability.emit(awareManager != null ? awareManager.isAvailable() : false);

                } else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                    // A missing extra gives -1, which matches neither state, so nothing is
                    // emitted. Other states are also ignored.
                    int p2pState = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                    if (p2pState == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                        monitor.emit(Boolean.TRUE);
                    } else if (p2pState == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {
                        monitor.emit(Boolean.FALSE);
                    }

                } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                    // 12 and 13 are the enabling and enabled hotspot states
                    int apState = intent.getIntExtra("wifi_state", 14);
                    // For example, 13 gives true and the default 14 gives false. The flag and
                    // listeners change only when the value differs from the stored one.
                    boolean enabled = apState == 12 || apState == 13;
                    if (enabled != wifiStateMonitorTarget.wifiSupported) {
                        wifiStateMonitorTarget.wifiSupported = enabled;
                        AppLog.info("WifiEventReceiver", "onUpdateHotspotState",
                                "HotspotEnabled : " + enabled);
                        wifiStateMonitorTarget.p2pDiscoveryListeners.emit(enabled);
                    }

                } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                    // A null NetworkInfo is ignored entirely.
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null) {
                        P2pInfo info;
                        switch (networkInfo.getDetailedState()) {
                            // CONNECTED builds info from the group extra, and DISCONNECTED builds
                            // it with a null group. CONNECTING emits code 3 and then falls into
                            // default, so no info is emitted for it.
                            case CONNECTED: {
                                WifiP2pGroup group = intent.getParcelableExtra(
                                        WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                                info = new P2pInfo(group);
                                break;
                            }
                            case DISCONNECTED:
                                info = new P2pInfo(null);
                                break;
                            case CONNECTING:
                                p2pStateMonitor.emit(3);
                                // fall through
                            default:
                                info = null;
                                break;
                        }
                        // The connected flag is taken from the info object, and listeners then
                        // receive that same object.
                        if (info != null) {
                            wifiStateMonitorTarget.p2pConnected = info.isConnected();
                            AppLog.info("WifiEventReceiver", "onUpdateP2pConnectionState",
                                    info.toString());
                            wifiStateMonitorTarget.p2pInfoListeners.emit(info);
                        }
                    }

                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null) {
                        // Only the field is updated. No listener is notified for station network
                        // changes.
                        wifiStateMonitorTarget.wifiConnected = networkInfo.isConnected();
                    }

                } else if (WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION.equals(action)) {
                    BooleanStateHolder discoveryState = wifiStateMonitorTarget.p2pConnectionListeners;
                    // A missing extra counts as stopped and emits false. Any other value emits
                    // nothing.
                    int discovery = intent.getIntExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE,
                            WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED);
                    if (discovery == WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED) {
                        discoveryState.emit(Boolean.TRUE);
                    } else if (discovery == WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED) {
                        discoveryState.emit(Boolean.FALSE);
                    }

                } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                    // The whole intent is forwarded, so listeners read the peer extras themselves.
                    wifiStateMonitorTarget.awareStateListeners.emit(intent);

                } else if ("com.samsung.android.net.wifi.WIFI_DIALOG_CANCEL_ACTION".equals(action)) {
                    int calledDialog = intent.getIntExtra("called_dialog", -1);
                    // Only dialog id 1 emits code 1. Any other id, including the missing-extra
                    // default of -1, is only logged.
                    if (1 == calledDialog) {
                        p2pStateMonitor.emit(1);
                    } else {
                        AppLog.debug("WifiEventReceiver", "onCancelWifiDialog",
                                "not a enabling wifi dialog : " + calledDialog);
                    }

                } else if ("com.samsung.android.settings.wifi.notifySelected".equals(action)) {
                    String type = intent.getStringExtra("type");
                    if ("WifiDirect".equals(type)) {
                        boolean selected = intent.getBooleanExtra("selected", false);
                        AppLog.info("WifiEventReceiver", "onSelectWifiDirectDialog",
                                "selected: " + selected);

                        // Deselection emits code 2 before the false value reaches monitor.
                        // Selection emits only true.
                        if (!selected) {
                            p2pStateMonitor.emit(2);
                        }
                        monitor.emit(selected);
                    } else {
                        AppLog.debug("WifiEventReceiver", "onSelectWifiDirectDialog",
                                "not a direct type : " + type);
                    }

                } else if ("com.android.settings.wifi.p2p.SETTINGS_STARTED".equals(action)) {
                    // Records whether that settings screen is running. A missing extra reads as
                    // false.
                    wifiStateMonitorTarget.p2pEnabled = intent.getBooleanExtra("started", false);
                    AppLog.info("WifiEventReceiver", "handleIntent", "RunningWifiDirectSetting : " + wifiStateMonitorTarget.p2pEnabled);

                } else if ("com.android.bluetooth.p2p.SETTINGS_STARTED".equals(action)) {
                    // Same handling as the previous action, but stored in awareEnabled.
                    wifiStateMonitorTarget.awareEnabled = intent.getBooleanExtra("started", false);
                    AppLog.info("WifiEventReceiver", "handleIntent", "RunningAdvancedOpp : " + wifiStateMonitorTarget.awareEnabled);

                } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                    // Shutdown emits code 4 to p2pStateMonitor. Actions not matched above are
                    // logged and otherwise ignored.
                    p2pStateMonitor.emit(4);
                }
                return;
            }
        }
    }
}
