/*
 * Wraps the platform WifiP2pManager and channel, and keeps the latest P2pInfo together with a
 * count of connection sessions. The constructor subscribes to its own discover task and to the
 * environment's P2P state, so P2pRequestHandler callbacks start as soon as an instance exists. The
 * discovery, peer and group-removal tasks are built around P2pRequestHandler in different modes,
 * and each fails at once when the manager is null. updateP2pInfo replaces p2pInfo and adjusts
 * sessionCount when the client list changes. Static helpers build group configs and kind 0 action
 * listeners for classes such as CreateGroupTask.
 */
package wifi.p2p;

import android.content.Context;
import android.net.MacAddress;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;

import app.connection.ActionDispatcher;
import app.continuity.discovery.BleCallbackDispatcher;
import app.device4.ApproverRequestListener;
import app.device4.PrivacyMask;
import app.device4.SemPlatform;
import app.device4.WifiP2pApi;
import app.device4.WifiApiHolder;
import app.mde.device.P2pInfo;
import app.netutil.ServiceContainer;
import app.social.ContinuityCallback;
import app.util.AppLog;
import app.util.ConnectionFilter;
import app.util.StringUtil;
import app.util.ValueMapper;
import app.wifi.aware.WifiStateManagerImpl;
import app.rx.group.DisposableGroup;
import sources.DelayedTask;
import sources.ErrorDetail;
import sources.EventSource;
import source.MappedSource;
import sources.StateSource;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import app.component.ComponentHolder;
import observers.Cancellable;
import observers.ConsumerObserver;
import app.store.DeviceStore;
import app.aware.AwareEnvironment;
import app.state.BooleanStateHolder;
import tasks.ResultTarget;
import app.task.Task;
import app.text.StringUtils;

public final class P2pInterface {
    public final AwareEnvironment hotspot;
    /**
     * The channel and manager come from WifiApiHolder and may be null; discoverPeers, removeGroup,
     * discover and cancelConnect check the manager before using it.
     */
    public final WifiP2pManager.Channel channel;
    public final DeviceStore settings;
    public final Context context;
    public final WifiP2pApi wifiApi;
    public final WifiP2pManager manager;
    /**
     * updateP2pInfo resets this to 0 when the group has no clients and increments it when the
     * client list changes; increaseSessionCount also raises it.
     */
    public int sessionCount;
    /**
     * connectWith builds its StateSource on this holder.
     */
    public final BooleanStateHolder registry;
    /**
     * updateP2pInfo replaces this as a whole, and its change check compares the new value against
     * this previous one.
     */
    public P2pInfo p2pInfo;

    public P2pInterface(ComponentHolder context) {
        BooleanStateHolder p2pListenerRegistry = new BooleanStateHolder();
        this.registry = p2pListenerRegistry;
        this.p2pInfo = new P2pInfo(null);
        DisposableGroup p2pDisposables = new DisposableGroup(0);
        ServiceContainer serviceContext = (ServiceContainer) context;
        this.context = serviceContext.getAppContext();
        this.hotspot = serviceContext.getAwareEnvironment();
        this.settings = serviceContext.getPushRegistry();
        WifiP2pApi api = WifiApiHolder.INSTANCE;
        this.wifiApi = api;
        this.channel = api.getP2pChannel(this.context);
        this.manager = api.getP2pManager(this.context);
        
        // Discovery starts from the constructor, and its observer handles results with
        // P2pRequestHandler mode 0.
        Task discoverTask = this.discover();
        ConsumerObserver discoverObserver = new ConsumerObserver(1, new P2pRequestHandler(this, 0), new ContinuityCallback(26));
        discoverTask.subscribe(discoverObserver);
        p2pDisposables.add(discoverObserver);
        // The environment's P2P state changes are handled by P2pRequestHandler mode 4.
        Cancellable stateObserver = new Cancellable(new P2pRequestHandler(this, 4), new ContinuityCallback(26));
        ((WifiStateManagerImpl) this.hotspot).getP2pState().subscribe(stateObserver);
        p2pDisposables.add(stateObserver);
    }

    public static Stream addressStream(NetworkInterface netif) {
        return Collections.list(netif.getInetAddresses()).stream();
    }

    /**
     * Shared factory for kind 0 listeners. A null logTag skips this log line and ActionCallback's
     * own logging, and a null callback makes the outcome log-only.
     */
    public static ActionCallback createActionListener(String logTag, ResultTarget callback) {
        if (logTag != null) {
            AppLog.info("P2pInterfaceWrapper", "createActionListener", logTag);
        }

        ActionCallback actionCallback = new ActionCallback(logTag, callback, 0);
        return actionCallback;
    }

    public static WifiP2pConfig buildConfig(int freq, int band, String groupNumber, byte[] password) {
        WifiP2pConfig.Builder builder = new WifiP2pConfig.Builder();
        // A positive frequency takes precedence; zero or a negative value falls back to the band,
        // so callers pass freq 0 to choose by band.
        if (freq > 0) {
            builder = builder.setGroupOperatingFrequency(freq);
        } else {
            builder = builder.setGroupOperatingBand(band);
        }

        String networkName;
        // Example: groupNumber "AB12CD34EF" gives "DIRECT-QS-CD34EF"; a null value or one shorter
        // than six characters gives plain "DIRECT-QS".
        if (groupNumber != null && groupNumber.length() >= 6) {
            networkName = "DIRECT-QS-" + groupNumber.substring(groupNumber.length() - 6);
        } else {
            networkName = "DIRECT-QS";
        }

        String passphrase = StringUtil.toHex(password);
        // With persistent mode off, the framework does not keep this group for later reuse.
        WifiP2pConfig wifiConfig = builder.setNetworkName(networkName).setPassphrase(passphrase).enablePersistentMode(false).build();
        return wifiConfig;
    }

    public final void addExternalApprover(String linkAddress) {
        WifiP2pApi api = this.wifiApi;
        Context context = this.context;
        // Fetches the manager and channel again from wifiApi instead of using the fields; the call
        // is skipped when either one is null.
        WifiP2pManager p2pManager = api.getP2pManager(context);
        WifiP2pManager.Channel p2pChannel = api.getP2pChannel(context);
        if (p2pManager != null && p2pChannel != null) {
            try {
                // A null or empty address registers the broadcast MAC address, which applies to
                // all peers; a malformed address throws and is caught below.
                MacAddress addr = (linkAddress == null || linkAddress.isEmpty()) ? MacAddress.BROADCAST_ADDRESS : MacAddress.fromString(linkAddress);
                AppLog.info("WifiApi", "addExternalApprove", "add: " + PrivacyMask.maskDeviceId(addr.toString()));
                p2pManager.addExternalApprover(p2pChannel, addr, new ApproverRequestListener(p2pManager, p2pChannel));
            }
            catch (Exception e) {
                AppLog.errorWithCause("WifiApi", "addExternalApprove", e);
            }
        }
    }

    public final void cancelConnect() {
        if (this.manager != null) {
            try {
                // With a null callback, the ActionCallback only logs the outcome.
                this.manager.cancelConnect(this.channel, P2pInterface.createActionListener("cancelConnect", null));
            }
            catch (Exception e) {
                AppLog.errorWithCause("P2pInterfaceWrapper", "cancelConnectPeer", e);
            }
        }
    }

    public final Task discoverPeers() {
        if (this.manager == null) {
            return StringUtils.failedTask("p2p manager is null");
        }
        return new ErrorDetail(1, new P2pRequestHandler(this, 2));
    }

    /** Removes this device's P2P group; emits TRUE once the framework confirms. */
    public final Task removeGroup() {
        if (this.manager == null) {
            return StringUtils.failedTask("p2p manager is null");
        }
        return new ErrorDetail(1, new P2pRequestHandler(this, 3));
    }

    public final byte[] getIpAddress() {
        byte[] address;
        // Without connected clients there is nothing to look up, so null is returned straight
        // away.
        if (!this.p2pInfo.hasClients()) {
            return null;
        }

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            ConnectionFilter interfaceFilter = new ConnectionFilter(9);
            // Walks every network interface and returns the first value that passes both
            // ConnectionFilter stages, or null when none does; any exception also yields null.
            address = (byte[]) interfaces.stream()
                    .filter(interfaceFilter)
                    .flatMap(new ValueMapper(7))
                    .filter(new ConnectionFilter(8))
                    .map(new ValueMapper(8))
                    .findFirst()
                    .orElse(null);
        } catch (Exception e) {
            AppLog.errorWithCause("P2pInterfaceWrapper", "getIpAddress", e);
            address = null;
        }

        return address;
    }

    public final DelayedTask connectWith(String p2pAddress) {
        // P2pOperation mode 0 throws when nothing is connected. It returns the P2pInfo when this
        // address is one of its clients or is the broadcast address, and P2pInfo.EMPTY otherwise.
        // Mode 1 then turns the result into a P2P StatusInfo.
        P2pOperation connectedChecker = new P2pOperation(p2pAddress, 0);
        BooleanStateHolder registry = this.registry;
        StateSource connectedTask = new StateSource(registry, connectedChecker, 1);
        StateSource delayedConnect = new StateSource(new EventSource(new MappedSource(connectedTask, new BleCallbackDispatcher(22), 3), 2), new P2pOperation(p2pAddress, 1), 1);
        return delayedConnect.toDelayed();
    }

    public final void increaseSessionCount() {
        // Nothing here resets the count; only updateP2pInfo sets it back to 0, when the client
        // list is empty.
        this.sessionCount += 1;
        StringUtils.logWithCount(new StringBuilder("p2p sessionCnt : "), this.sessionCount, "P2pInterfaceWrapper", "increaseSessionCnt");
    }

    public final boolean isConnectedWith(String p2pAddress) {
        boolean connected;
        if (p2pAddress == null) {
            AppLog.info("P2pInterfaceWrapper", "isConnectedWith", "p2pAddress == null");
            connected = false;
        } else {
            // The address is compared in short form, the same way P2pOperation mode 0 checks
            // membership.
            String addr = P2pInfo.shortAddress(p2pAddress);
            connected = this.p2pInfo.clients.contains(addr);
        }

        return connected;
    }

    public final void setNfcConnect(boolean enabled) {
        WifiP2pApi api = this.wifiApi;
        // The call only happens where SemPlatform.available is set; elsewhere the method does
        // nothing.
        if (SemPlatform.available) {
            Context context = this.context;
            WifiP2pManager manager = api.getP2pManager(context);
            WifiP2pManager.Channel channel = api.getP2pChannel(context);
            if (manager != null && channel != null) {
                try {
                    // The method is looked up by reflection; if it is absent, the exception is
                    // logged and ignored.
                    Method request = WifiP2pManager.class.getMethod("semRequestNfcConnect", WifiP2pManager.Channel.class, Boolean.TYPE, WifiP2pManager.ActionListener.class);
                    request.invoke(manager, channel, Boolean.valueOf(enabled),
                            WifiP2pApi.createActionListener("semRequestNfcConnect(" + enabled + ")", new ActionDispatcher(17)));
                } catch (Exception e) {
                    AppLog.errorWithCause("WifiApi", "removeConfirmPopupOfP2pFW", e);
                }
            }
        }
    }

    public final Task discover() {
        if (this.manager == null) {
            return StringUtils.failedTask("p2p manager is null");
        }
        // The constructor subscribes to this task.
        return new ErrorDetail(1, new P2pRequestHandler(this, 6));
    }

    public final void updateP2pInfo(P2pInfo info) {
        // A new session is counted whenever the connected client list changes
        if (!info.hasClients()) {
            // An update without clients ends the session count.
            this.sessionCount = 0;
        } else {
            List<String> updatedClients = info.clients;
            boolean changed = true;
            // Same size and every old client present means unchanged. Example: old [a, b] and new
            // [b, a] keep the count, while new [a, c] or [a, b, c] add one.
            if (this.p2pInfo.clients.size() == updatedClients.size()) {
                changed = false;
                for (String addr : this.p2pInfo.clients) {
                    if (!updatedClients.contains(addr)) {
                        changed = true;
                        break;
                    }
                }
                if (!changed) {
                    AppLog.info("P2pInterfaceWrapper", "setP2pInfo", "client list is not updated");
                }
            }
            if (changed) {
                this.sessionCount++;
            }
        }

        // p2pInfo is replaced only after the comparison, because the comparison needs the previous
        // client list.
        this.p2pInfo = info;
        StringUtils.logWithCount(new StringBuilder().append(info).append(", sessionCount="), this.sessionCount, "P2pInterfaceWrapper", "setP2pInfo");
    }
}
