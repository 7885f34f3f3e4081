/*
 * Hosts the bound discovery service. onBind returns a single stub. onCreate builds the P2P helper
 * from the process-wide component holder and registers a user-switch receiver that forwards to
 * that helper. onDestroy undoes both steps and then sets the shared running flag to false. That
 * flag lives in the ConnectionOptions object from NetworkUtil.getNetworkStatsStore, and
 * discoveryState wraps it. Teardown and memory trimming both post a RequestUseCaseTask to the
 * helper's scheduler, with arguments 1 and 0. Unbinding never stops anything directly: it queues a
 * delayed task.
 */
package com.samsung.android.mdx.kit.discovery.impl.viewImpl;

import app.util.AppLog;

import app.connection.DiscoveryRequestUseCaseImpl;
import app.connection.TaskRunner;

import app.identity.BleDiscoveryRepository;
import app.identity.MultiEventReceiver;

import app.connection2.DiscoveryMessenger;
import app.connection2.RequestUseCaseTask;

import wifi.p2p.P2pHelperImpl;

import app.discovery.DiscoveryCallbackList;
import app.discovery.DeviceDiscoveryStub;

import app.netutil.NetworkUtil;

import app.options.ConnectionOptions;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import java.util.concurrent.atomic.AtomicBoolean;

import state.RunState;

public class DeviceDiscoveryService extends Service {
    private static final String TAG = "DeviceDiscoveryService";
    public ConnectionOptions runningState;
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One stub instance serves every bind and rebind, and it holds a reference back to this
     * service.
     */
    public final DeviceDiscoveryStub binder = new DeviceDiscoveryStub(this);
    public final DiscoveryCallbackList serviceHelper = new DiscoveryCallbackList(this);
    /**
     * callbacks and serviceHelper are the same object, so a registration made through either name
     * shows up through both.
     */
    public final DiscoveryCallbackList callbacks = serviceHelper;
    /** The discovery running flag, the one onDestroy clears through runningState. */
    public RunState discoveryState;
    /**
     * onUnbind posts this task with a delay after removing any pending copy, so at most one is
     * queued on the main handler.
     */
    public final TaskRunner unbindTimeoutTask = new TaskRunner(3, this);
    public Messenger messenger;
    public P2pHelperImpl viewModel;
    public MultiEventReceiver userSwitchReceiver;

    @Override
    public final IBinder onBind(Intent intent) {
        AppLog.info(TAG, "onBind", "");
        return this.binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        StringBuilder sb2 = new StringBuilder("hashCode: ");
        int hashCode = hashCode();
        sb2.append(Integer.toHexString(hashCode));
        AppLog.info(TAG, "onCreate", sb2.toString());
        // runningState has to be set before discoveryState, which is built from its
        // accountRepository field; onDestroy clears that same field.
        this.runningState = NetworkUtil.getNetworkStatsStore(this);
        this.discoveryState = new RunState(this.runningState.accountRepository);

        app.component.ComponentHolder holder = NetworkUtil.getInstance(this);
        app.factory.ComponentFactory factory = app.bytes.ByteArrayUtils.getComponentFactory(holder);
        BleDiscoveryRepository bleRepo = new BleDiscoveryRepository(holder, factory);
        broadcast.BroadcastManagerImpl broadcast = new broadcast.BroadcastManagerImpl(holder, factory.getBroadcastDispatcher());
        // The request use case passed here is cast back out of peerHelper in onDestroy and
        // onTrimMemory, so those two casts rely on this constructor argument.
        P2pHelperImpl helper = new P2pHelperImpl(holder, app.bytes.ByteArrayUtils.createDiscoveryController(holder, factory), new DiscoveryRequestUseCaseImpl(holder, factory, bleRepo, broadcast), new DiscoveryMessenger());
        this.viewModel = helper;
        // The null check stops a repeated onCreate on the same instance from registering a second
        // receiver.
        if (this.userSwitchReceiver == null) {
            MultiEventReceiver eventReceiver = new MultiEventReceiver(2, helper);
            this.userSwitchReceiver = eventReceiver;
            Context appContext = getApplicationContext();
            if (appContext != null) {
                try {
                    // A registration failure is only logged, so the service still starts;
                    // userSwitchReceiver stays set, and onDestroy will still try to unregister it.
                    appContext.registerReceiver(eventReceiver, new IntentFilter("android.intent.action.USER_SWITCHED"));
                } catch (Exception e) {
                    AppLog.errorWithCause(TAG, "registerBroadcastReceiver", e);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        StringBuilder sb2 = new StringBuilder("hashCode: ");
        int hashCode = hashCode();
        sb2.append(Integer.toHexString(hashCode));
        AppLog.info(TAG, "onDestroy", sb2.toString());
        if (this.userSwitchReceiver != null) {
            Context appContext = getApplicationContext();
            MultiEventReceiver receiver = this.userSwitchReceiver;
            // The field is cleared before unregistering, so a failed unregister, which is only
            // logged, leaves no stale reference behind.
            this.userSwitchReceiver = null;
            if (appContext != null) {
                try {
                    appContext.unregisterReceiver(receiver);
                } catch (Exception e) {
                    AppLog.errorWithCause(TAG, "unregisterBroadcastReceiver", e);
                }
            }
        }
        P2pHelperImpl p2pHelper = this.viewModel;
        if (p2pHelper != null) {
            // Clearing the field first means a later onTrimMemory finds null and posts no work to
            // this helper.
            this.viewModel = null;
            AppLog.info("DiscoveryViewModel", "terminate", "hashCode=" + p2pHelper.hashCode());
            // stopDiscovery runs only when the helper reports that it created a group; the task
            // below is posted either way.
            if (p2pHelper.hasCreatedGroup) {
                p2pHelper.stopDiscovery();
            }
            p2pHelper.scheduler.postDiscovery(new RequestUseCaseTask((DiscoveryRequestUseCaseImpl) p2pHelper.peerHelper, 1));
        }
        ConnectionOptions options = this.runningState;
        // The null check covers onDestroy running without a completed onCreate.
        if (options != null) {
            ((AtomicBoolean) options.accountRepository).set(false);
        }
    }

    @Override
    public final void onRebind(Intent intent) {
        AppLog.info(TAG, "onRebind", "");
        super.onRebind(intent);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        int extra = 0;
        if (intent != null) {
            extra = intent.getIntExtra("REASON", 0);
        }
        AppLog.info(TAG, "onStartCommand", "reason=" + extra);
        // Returns 1 (START_STICKY) for any reason. REASON defaults to 0 when it is absent or the
        // intent is null, and it is only logged; for example, REASON 3 logs reason=3 and still
        // returns 1.
        return 1;
    }

    @Override
    public final void onTrimMemory(int level) {
        // 40 is TRIM_MEMORY_BACKGROUND, so level 20 does nothing here, while level 60 with a live
        // helper posts the task with argument 0.
        if (level >= 40 && this.viewModel != null) {
            AppLog.info(TAG, "onTrimMemory", "level: " + level);
            P2pHelperImpl p2pHelper = this.viewModel;
            p2pHelper.scheduler.postDiscovery(new RequestUseCaseTask((DiscoveryRequestUseCaseImpl) p2pHelper.peerHelper, 0));
        }
        super.onTrimMemory(level);
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        AppLog.info(TAG, "onUnbind", "");
        // Removing before posting restarts the 30000 ms countdown on each unbind. Returning true
        // makes the system call onRebind on the next bind, and onRebind only logs.
        this.handler.removeCallbacks(this.unbindTimeoutTask);
        this.handler.postDelayed(this.unbindTimeoutTask, 30000);
        return true;
    }
}
