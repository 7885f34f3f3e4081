/*
 * Manages the connection to the continuity service and queries it for nearby devices of the user's
 * own. getConnection returns the cached discoveryListener if there is one. Otherwise the started
 * flag lets exactly one caller start the connect chain, while later callers wait on
 * connectionRequests. Both paths run on the IO scheduler, are bounded by the CONNECTION timeout
 * and end in ConnectionStep kind 1. getNearbyMyDevices sends a request message through the
 * listener's command manager and parses the returned bundle list into TaggedValues. resolveDevice
 * turns a TaggedValue into a ContinuityDeviceEvent. A settings content observer is registered at
 * construction, and close undoes that registration and the rest of this state.
 */
package app.social;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import app.concurrent.DeviceUtil;
import app.concurrent.ExecutorUtil;
import app.concurrent.SdkLog;
import app.connection.SwitchFunction;
import app.continuity.BundleParser;
import app.continuity.ContinuityCommand;
import app.continuity.ContinuityCommandProxy;
import app.continuity.IdSetRepository;
import app.continuity.Repositories;
import app.continuity.ScreenState;
import app.continuity.TaggedValue;
import app.continuity.discovery.SettingsChangeObserver;
import app.core.AttachAction;
import app.device4.SettingsUris;
import app.mde.device.DeviceKind;
import app.media.BindingKey;
import app.media.SessionListener;
import app.nsd.NsdServerRepository;
import app.observable.ObservableDispatch;
import app.util.AppLog;
import app.config.AppConfig;
import continuity.ContinuityAdapter;
import continuity.SessionRegistry;
import continuity.core.CommandManager;
import continuity.core.ExecutorReleaseTask;
import continuity.core.RegistryBase;
import continuity.core.SharedState;
import app.text.StringUtils;
import platform.Releasable;
import app.events.ContinuityDeviceEvent;
import app.chain.Chain;
import app.chain.ChainedTask;
import chain.TimeoutTask;
import app.data.DataStore;
import schedulers.Threads;
import sources.DelayedTask;
import sources.ErrorDetail;
import sources.EventSource;
import app.state.BooleanStateHolder;
import app.task.Task;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public final class ContinuityDiscoveryManager implements Releasable {
    public final Context context;
    public final DataStore settings;
    /**
     * While this is non-null, getConnection returns it directly and getNearbyMyDevices can query
     * the service. close clears it.
     */
    public SessionRegistry discoveryListener;
    public final BooleanStateHolder pendingRequests = new BooleanStateHolder();
    /**
     * Callers that arrive while a connection is already being made wait on this holder. close
     * completes it so those callers are released.
     */
    public final BooleanStateHolder connectionRequests = new BooleanStateHolder();
    public Boolean connected;
    /**
     * Flipped from false to true by the first getConnection call that finds no listener, so the
     * connect chain is built only once.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);
    public ContinuityAdapter advertiser;
    public SettingsChangeObserver observer;

    public ContinuityDiscoveryManager(Context context, DataStore settings) {
        this.context = context;
        this.settings = settings;
        if (observer == null) {
            // The observer's handler runs on the main looper, so settings change callbacks arrive
            // on the main thread.
            observer = new SettingsChangeObserver(this, new Handler(Looper.getMainLooper()), 3);
            Uri uri = SettingsUris.continuityUri;
            ((NsdServerRepository) settings).registerContentObserver(uri, false, observer);
        }
    }

    public final ContinuityDeviceEvent resolveDevice(SessionListener ignored,
                                                     BindingKey key) {
        TaggedValue taggedValue = (TaggedValue) key;
        String address = taggedValue.name;
        // The id is the hash code of the lowercased name as a decimal string, so names that differ
        // only in case share one entry.
        String id = String.valueOf(address.toLowerCase().hashCode());
        IdSetRepository ids = Repositories.repository;
        ids.entries.put(id, address);
        String btMac = null;
        if (id != null) {
            // checkSelfPermission returns 0 for a granted permission. Without BLUETOOTH_SCAN the
            // stored address is not read back, btMac stays null and NONE is returned, even though
            // the id-to-address entry was already stored.
            if (this.context.checkSelfPermission("android.permission.BLUETOOTH_SCAN") != 0) {
                SdkLog.logError("ContinuityDiscoveryManagerImpl", "getBtMac", "Need BLUETOOTH_SCAN permission");
            } else {
                btMac = (String) ids.entries.get(id);
            }
        }
        if (btMac == null) {
            return ContinuityDeviceEvent.NONE;
        }
        DeviceKind type;
        // Only index 1, 2 and 5 map to a device type. Any other index gives NONE.
        if (taggedValue.index == 1) {
            type = DeviceKind.MOBILE;
        } else if (taggedValue.index == 2) {
            type = DeviceKind.TABLET;
        } else if (taggedValue.index == 5) {
            type = DeviceKind.NOTEBOOK;
        } else {
            return ContinuityDeviceEvent.NONE;
        }
        ScreenState state = taggedValue.details;
        int screenState;
        if (state != null) {
            screenState = state.screenState;
        } else {
            // Without screen details the state is taken as 400, which is not 401 or 402, so the
            // device counts as unavailable.
            screenState = 400;
        }
        boolean available = (screenState == 401 ||
                screenState == 402);
        return new ContinuityDeviceEvent(btMac, type, available);
    }

    public final List getNearbyMyDevices() {
        RegistryBase repository = this.discoveryListener;
        if (repository != null) {
            SdkLog.logInfo("ContinuityDiscoveryManagerImpl", "getNearbyMyDevices", "-");
            CommandManager manager = (CommandManager) repository.lock;
            int code = SharedState.state.state;
            Message message = Message.obtain();
            // The request message carries the current shared state in arg1 and uses code 3000 in
            // what. The reply is written into the bundle passed alongside it.
            message.arg1 = code;
            message.what = 3000;
            ContinuityCommand command = manager.sdkCommand;
            ArrayList list = null;
            Bundle bundle;
            if (command == null) {
                SdkLog.logError("ContinuityCommandManager", "getInternalBundle", "null iContinuitySdkCommand");
                bundle = null;
            } else {
                int version = DeviceUtil.version;
                bundle = new Bundle();
                try {
                    ((ContinuityCommandProxy) command).sendMessageWithResult(message, bundle);
                } catch (RemoteException e) {
                    SdkLog.logError("ContinuityCommandManager", "getInternalBundle", "RemoteException : " + e.getMessage());
                    // A remote failure gives a null bundle, which leads below to an empty list
                    // rather than an exception.
                    bundle = null;
                }
            }
            if (bundle != null) {
                list = bundle.getParcelableArrayList("KEY_CONTINUITY_NEARBY_DEVICE_BUNDLE_ARRAY_LIST");
            }
            List devices;
            if (list == null) {
                devices = Collections.EMPTY_LIST;
            } else {
                ArrayList parsed = new ArrayList<>(list.size());
                devices = parsed;
                int size = list.size();
                int i = 0;
                while (i < size) {
                    Parcelable parcelable = (Parcelable) list.get(i);
                    i++;
                    // Entries that are not Bundles, and entries the parser rejects, are skipped,
                    // so the result can be shorter than the returned list.
                    if (parcelable instanceof Bundle) {
                        TaggedValue taggedValue = BundleParser.parseNearbyDevice((Bundle) parcelable);
                        if (taggedValue != null) {
                            parsed.add(taggedValue);
                        }
                    }
                }
            }
            SwitchFunction taggedValueContin = new SwitchFunction(6, this);
            // Each parsed TaggedValue is mapped through a SwitchFunction of kind 6 that holds this
            // manager.
            return (List) devices.stream().map(taggedValueContin).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public final void close() {
        if (this.observer != null) {
            ((NsdServerRepository) this.settings).unregisterContentObserver(this.observer);
        }
        if (this.advertiser != null) {
            // Two release tasks are posted to the main thread for the same adapter, kind 1 first
            // and then kind 0. The field is cleared after both have been queued.
            ExecutorUtil.executeOnMain(new ExecutorReleaseTask(this.advertiser, context, 1));
            ContinuityAdapter repository = this.advertiser;
            ExecutorUtil.executeOnMain(new ExecutorReleaseTask(repository, context, 0));
            this.advertiser = null;
        }
        this.discoveryListener = null;
        // Completing both holders releases anyone still waiting in getConnection or on pending
        // requests.
        this.pendingRequests.complete();
        this.connectionRequests.complete();
    }

    public final Task getConnection() {
        Task request1;
        if (this.discoveryListener != null) {
            return Task.just(this.discoveryListener);
        }
        // Only the caller that wins this compare-and-set builds the connect chain. Everyone else
        // goes to the waiting branch.
        if (started.compareAndSet(false, true)) {
            ContextFunction contextFunction1 = new ContextFunction(0, this);
            ErrorDetail errorDetail1 = new ErrorDetail(3, contextFunction1);
            ContinuityCallback callback1 = new ContinuityCallback(0);
            // The first step uses a ContinuityCallback of kind 0, which is an identity test on
            // Boolean values. Its failure path is ContinuityCallback kind 1, which logs the
            // getConnection error, and the whole chain is wrapped with ConnectionStep kind 0.
            AttachAction taskHolder1 = new AttachAction(errorDetail1, callback1, 18, false);
            ConnectionStep wait = new ConnectionStep(this, 2);
            ObservableDispatch dispatch = new ObservableDispatch(1, taskHolder1, wait);
            ErrorDetail detail = new ErrorDetail(0, dispatch);
            ContinuityCallback peak = new ContinuityCallback(1);
            ChainedTask chained1 = new ChainedTask(detail, peak, 1);
            ConnectionStep failedTask = new ConnectionStep(this, 0);
            request1 = new DelayedTask(3, chained1, failedTask);
        } else {
            AppLog.debug("ContinuityServiceRepository", "getConnection", "wait for connection");
            BooleanStateHolder requestHolder = this.connectionRequests;
            // Waiting callers get an event source built from connectionRequests instead of
            // starting a second connection.
            EventSource source = StringUtils.toEventSource(requestHolder, requestHolder);
            request1 = new ErrorDetail(0, source);
        }
        Task request2 = request1.subscribeOn(Threads.IO);
        AppConfig timeout = AppConfig.CONNECTION;
        // The timeout comes from AppConfig.CONNECTION and runs on the computation scheduler,
        // covering both the first caller and the waiting callers.
        TimeoutTask timed = request2.timeout(timeout.value, timeout.unit, Threads.COMPUTATION);
        ConnectionStep step = new ConnectionStep(this, 1);
        return new Chain(timed, step, 1);
    }

}
