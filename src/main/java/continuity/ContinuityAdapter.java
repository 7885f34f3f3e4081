/*
 * Manages binding to a remote continuity service and tearing that binding down again. The
 * constructor wires one shared ServiceHolder into the command, session, broadcast, streaming and
 * channel managers. registerCallback sends the callback binder to the remote session.
 * unbindService unregisters the callback when connected, unbinds the ServiceConnection, drops the
 * state to 0 and calls reset. reset walks the same object graph, clearing maps, flags and cached
 * services. SyncCloudCallbackTask sets serviceState to 3 after registration succeeds, and
 * unbindService returns it to 0.
 */
package continuity;

import app.concurrent.DeviceUtil;
import app.concurrent.ExecutorUtil;
import app.concurrent.SdkLog;
import app.connection.SamsungAccountRepository;
import app.connection.TaskRunner;
import app.continuity.ContinuityCommand;
import app.continuity.ContinuityCommandProxy;
import app.core.ProfileInstallerHelper;
import app.core.TaggedWrapper;
import app.core.AttachAction;
import app.discovery.RemoteServiceStub;
import app.sharing.AwareTaskDispatcher;
import app.state.StateRegistry;
import continuity.core.ChannelHolder;
import continuity.core.CommandDispatchTask;
import continuity.core.CommandManager;
import continuity.core.ConcurrentMaps;
import continuity.core.StateFlags;
import continuity.core.ServiceConnectionImpl;
import continuity.core.ServiceHolder;
import continuity.core.ServiceRegistry;
import continuity.core.SharedState;
import continuity.core.RegistryBase;
import broadcast.BroadcastManagerImpl;
import app.bytes.ByteArrayUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.ArrayMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContinuityAdapter {
    public final CommandManager commandManager;
    public final ServiceHolder callbackRegistry;
    public ServiceConnectionImpl serviceConnection;
    /**
     * SyncCloudCallbackTask writes this on the main executor and unbindService reads it on the
     * caller's thread; volatile makes the latest value visible to both. 0 means not bound, and 3
     * is set together with the connected log.
     */
    public volatile int serviceState = 0;
    public final SessionRegistry sessionGuest;
    public final TaggedWrapper streamingRegistry;
    public final SamsungAccountRepository manager;
    public final ChannelRegistry channelRegistry;

    /**
     * Builds the graph in dependency order, starting with the ServiceHolder that the remote stub,
     * session registry, broadcast manager, tagged wrapper and channel registry all share. One
     * BroadcastManagerImpl backs both channel holders and the repository, so reset clears its maps
     * in one place.
     */
    public ContinuityAdapter() {
        ServiceHolder registry = new ServiceHolder();
        this.callbackRegistry = registry;
        RemoteServiceStub remoteService = new RemoteServiceStub(registry);
        CommandManager commandManager = new CommandManager(remoteService);
        this.commandManager = commandManager;
        ServiceHolder serviceHolder = this.callbackRegistry;
        SessionRegistry sessionRegistry = new SessionRegistry(commandManager, serviceHolder, new ProfileInstallerHelper(serviceHolder));
        this.sessionGuest = sessionRegistry;
        BroadcastManagerImpl broadcastManager = new BroadcastManagerImpl(this.commandManager, this.callbackRegistry);
        ChannelHolder streamingChannel = new ChannelHolder(broadcastManager);
        AwareTaskDispatcher streamingManager = new AwareTaskDispatcher(streamingChannel);
        ConcurrentMaps listenerMaps = new ConcurrentMaps(1);
        ProfileInstallerHelper options = new ProfileInstallerHelper(14);
        ChannelHolder commandChannel = new ChannelHolder(broadcastManager);
        this.manager = new SamsungAccountRepository(options, commandChannel, streamingManager, broadcastManager, listenerMaps);
        new ConcurrentHashMap(1);
        this.streamingRegistry = new TaggedWrapper(this.callbackRegistry);
        this.channelRegistry = new ChannelRegistry(this.callbackRegistry, 0);
    }

    /**
     * Clears caches without checking serviceState, in this order: command manager, service
     * holders, sessions, broadcast caches, connectivity callbacks, receivers, streaming server and
     * client state, manager maps, then both channel registries.
     */
    public final void reset() {
        this.commandManager.sdkCommand = null;

        ServiceHolder registry = this.callbackRegistry;
        registry.service = null;

        SessionRegistry sessionRegistry = this.sessionGuest;
        ((ServiceHolder) sessionRegistry.callbacks).service = null;
        sessionRegistry.sessionsById.clear();
        sessionRegistry.callbackMap.clear();

        SamsungAccountRepository manager = this.manager;

        Object context = manager.target;

        ((ConcurrentMaps) ((ChannelHolder) manager.helper).channel.maps).getClass();

        BroadcastManagerImpl broadcastManager = (BroadcastManagerImpl) manager.listener;

        ConcurrentMaps cacheMaps = (ConcurrentMaps) broadcastManager.maps;
        cacheMaps.primaryMap.clear();
        cacheMaps.secondaryMap.clear();

        ServiceRegistry connectivityManager = (ServiceRegistry) broadcastManager.registry;
        connectivityManager.getClass();

        RegistryBase connectivityBase = connectivityManager.tracker;
        connectivityBase.getClass();

        String enumQualifiedName = String.valueOf(0);
        SdkLog.logDebug("ContinuitySessionGuest", "setSelectedWifiInterface", enumQualifiedName);

        Object stateLock = connectivityBase.lock;
        synchronized (stateLock) {
        }

        connectivityManager.pending.clear();

        // Under lock2 only the first callback entry is examined: if its value is null the tracker
        // is released once, and then all callbacks are removed.
        synchronized (connectivityManager.lock2) {
            Iterator it = ((ArrayMap) connectivityManager.callbacks).entrySet().iterator();
            if (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String deviceId = (String) entry.getKey();
                if (entry.getValue() == null) {
                    connectivityManager.tracker.release();
                }
            }
            ((ArrayMap) connectivityManager.callbacks).clear();
        }

        connectivityManager.extras.values.clear();
        connectivityManager.listeners.clear();

        // bit 2 of the supported features marks wifi ap support
        int features = ByteArrayUtils.supportedFeatures;
        // -1 is reported as unsupported, the same as a clear bit. For example, features 6 gives 6
        // & 2 = 2 and logs the info line, while 5 gives 0 and logs the warning.
        if (features == -1 || (features & 2) == 0) {
            SdkLog.logWarning("ContinuityConnectionManager", "closeServer", "wifi ap is not supported");
        } else {
            SdkLog.logInfo("ContinuityConnectionManager", "closeServer", "-");
        }

        ((CopyOnWriteArraySet) ((TaggedWrapper) broadcastManager.receivers).target).clear();

        AwareTaskDispatcher streamingManager = (AwareTaskDispatcher) manager.lock;
        streamingManager.getClass();

        SdkLog.logInfo("ContinuityStreamingManagerImpl", "destroy", "-");
        SdkLog.logInfo("ContinuityStreamingManagerImpl", "stopStreamingServer", "in");

        AttachAction serverRegistry = (AttachAction) streamingManager.primary;
        ((HashMap) serverRegistry.secondary).clear();

        AttachAction awareRegistry = (AttachAction) serverRegistry.primary;
        ((ConcurrentHashMap) awareRegistry.secondary).clear();
        ((HashSet) awareRegistry.primary).clear();

        SdkLog.logInfo("ContinuityStreamingManagerImpl", "stopStreamingClient", "in");
        StateRegistry stateRegistry = (StateRegistry) streamingManager.secondary;
        stateRegistry.entries.clear();

        SdkLog.logInfo("ContinuityMediaStreamClient", "resetStreamArray", "in");
        int[] codes = StateRegistry.SLOT_INDICES;
        // Requires SLOT_INDICES to hold at least nine entries, each a valid index into flags;
        // every listed flag is reset to false.
        for (int index = 0; index < 9; index++) {
            int code = codes[index];
            stateRegistry.flags[code].set(false);
        }
        stateRegistry.sessionMap.clear();
        stateRegistry.pendingMap.clear();

        ChannelHolder channelHolder = (ChannelHolder) streamingManager.tertiary;
        channelHolder.getClass();
        SdkLog.logInfo("ContinuityRtpStreamingCommandManagerImpl", "unregisterMessageListener", "-");
        // Listener removal is posted to the main executor, so it can run after reset has returned.
        TaskRunner runner = new TaskRunner(5, channelHolder);
        ExecutorUtil.executeOnMain(runner);

        ConcurrentMaps managerMaps = (ConcurrentMaps) manager.state;
        managerMaps.primaryMap.clear();
        managerMaps.secondaryMap.clear();

        ChannelRegistry channelRegistry2 = this.channelRegistry;
        ServiceHolder channelRegistry2Registry = channelRegistry2.owner;
        channelRegistry2.entries.clear();

        ChannelRegistry streamingChannelRegistry = (ChannelRegistry) this.streamingRegistry.target;
        ServiceHolder streamingChannelRegistryRegistry = streamingChannelRegistry.owner;
        streamingChannelRegistry.entries.clear();
    }

    /**
     * Sends what 2000 with arg1 set to requestCode and this adapter's RemoteServiceStub under
     * KEY_CALLBACK; a sendMessage result of 0 counts as success. Any other result, or a
     * RemoteException, unbinds the service and posts CommandDispatchTask code 0 to the callback.
     * So by the time false is returned the callback has already been notified, and
     * SyncCloudCallbackTask simply returns.
     */
    public final boolean registerCallback(int requestCode, ContinuityCommand session, Context context, AttachAction callback) {
        CommandManager commandManager = this.commandManager;
        commandManager.getClass();
        try {
            RemoteServiceStub remoteService = commandManager.transport;
            Message msg = Message.obtain();
            msg.arg1 = requestCode;
            msg.what = 2000;
            int watchState = DeviceUtil.cachedWatchState;
            Bundle bundle = new Bundle();
            msg.obj = bundle;
            bundle.putBinder("KEY_CALLBACK", remoteService);
            if (((ContinuityCommandProxy) session).sendMessage(msg) == 0) {
                return true;
            }
        } catch (RemoteException remoteException) {
            SdkLog.logWarning("ContinuityCommandManager", "registerCallback", "RemoteException " + remoteException.getMessage());
        }

        SdkLog.logWarning("ContinuityAdapterImpl", "registerCallback", "fail to registerCallback");
        unbindService(context);
        ExecutorUtil.executeOnCallback(new CommandDispatchTask(callback, 0));

        return false;
    }

    /**
     * Has two guards: a warning and no action while SharedState reports state 0, or while
     * serviceState is 0, so repeated calls only log. Otherwise it unregisters only when connected
     * (3), unbinds the ServiceConnection if one is held, and then sets state 0 and calls reset.
     */
    public final void unbindService(Context context) {
        SdkLog.logInfo("ContinuityAdapterImpl", "unbindServiceImpl", "-");
        StateFlags sdkState = SharedState.state;
        if (sdkState.state == 0) {
            SdkLog.logWarning("ContinuityAdapterImpl", "unbindServiceImpl", "Please initialize first");
        } else if (this.serviceState == 0) {
            SdkLog.logWarning("ContinuityAdapterImpl", "unbindServiceImpl", "invalid service state " + this.serviceState);
        } else {
            // The unregister message, what 2001 with the SDK state in arg1, is sent before reset
            // nulls commandManager.sdkCommand.
            if (this.serviceState == 3) {
                SdkLog.logInfo("ContinuityAdapterImpl", "unbindServiceImpl", "connected, unregister callback");
                CommandManager commandManager = this.commandManager;
                commandManager.getClass();
                int stateFlag = sdkState.state;
                RemoteServiceStub remoteService = commandManager.transport;
                Message msg = Message.obtain();
                msg.arg1 = stateFlag;
                msg.what = 2001;
                int watchState = DeviceUtil.cachedWatchState;
                Bundle bundle = new Bundle();
                msg.obj = bundle;
                bundle.putBinder("KEY_CALLBACK", remoteService);
                commandManager.sendInternalCommand(msg);
            }

            ServiceConnectionImpl serviceConnectionImpl = this.serviceConnection;
            if (serviceConnectionImpl != null) {
                // Exceptions from Context.unbindService, such as the one thrown for a connection
                // that is not registered, are logged and swallowed, so the state still drops to 0
                // and reset still runs.
                try {
                    context.unbindService(serviceConnectionImpl);
                } catch (Exception exception) {
                    SdkLog.logWarning("ContinuityAdapterImpl", "unbindServiceImpl", exception.getMessage());
                }
                this.serviceConnection = null;
            }

            // Because the state is set to 0 before reset runs, a nested unbind during teardown
            // stops at the serviceState guard.
            this.serviceState = 0;
            this.reset();
        }
    }
}
