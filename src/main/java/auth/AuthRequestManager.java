/*
 * Queues authentication actions and starts them one at a time, spaced by an SDK-dependent minimum
 * delay. runQueue polls the head action and refreshes its endpoint from the stored device record.
 * It then either fails the action at once with DEVICE_SCREEN_OFF, or opens a fresh session and
 * subscribes a chain that zips the auth task with the challenge task and reports to a
 * DiscoveryEventConsumer. Started actions stay in the active map, keyed by device id, until
 * cancelRequest or close removes them. scheduleRun re-enters runQueue later through a TaskRunner
 * posted on the main handler.
 */
package auth;

import app.action.ActionHandler;
import platform.Releasable;
import app.numeric.AuthSession;
import observers.Cancellable;
import app.chain.Chain;
import app.chain.ChainedTask;
import app.config.AppConfig;
import app.options.ConnectionOptions;
import app.connection.ActionDispatcher;
import app.connection.CallbackDispatcher;
import app.connection.TaskDispatcher;
import app.connection.TaskRunner;
import app.ble.FunctionAdapter;
import app.component.ComponentHolder;
import app.state.Consumer2;
import app.device.BleDevice;
import app.registry.DeviceRegistry;
import app.store.DeviceStore;
import app.device3.ThreadPools;
import app.device4.PrivacyMask;
import app.error.ErrorCode;
import bluetooth.FieldMatcher;
import app.mde.device.AuthState;
import app.netutil.ServiceContainer;
import app.nsd.DiscoveryEventConsumer;
import app.nsd.NsdServerRepository;
import app.resource.ResourceReleaser;
import app.session.SessionSupplier;
import app.channel.TcpEndpoint;
import schedulers.Threads;
import app.util.AppLog;
import app.task.Task;
import app.auth.AuthRequestMapper;
import wifi.p2p.ResultConsumer;
import disposables.CompositeDisposable;
import disposables.Disposable;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class AuthRequestManager implements Releasable {
	public final DeviceRegistry bluetoothConfig;
	public final DeviceStore deviceStore;
	public final ThreadPools scheduler;
	public final Consumer2 timing;
	public final NsdServerRepository clock;
	public final SessionSupplier channelFactory;
	public final AuthRequestMapper authFactory;
	/**
	 * Pending actions in arrival order; runQueue takes them from the head.
	 */
	public final ConcurrentLinkedQueue queue;
	/**
	 * Started actions keyed by device id, so cancelRequest can cancel the one already running for
	 * an id.
	 */
	public final ConcurrentHashMap active;
	/**
	 * elapsedRealtime of the last action started; together with getRetryDelay it decides when the
	 * next one may start.
	 */
	public long lastRunTime;
	/**
	 * elapsedRealtime of the last delayed run posted, used so repeated calls do not each post
	 * another run.
	 */
	public long lastScheduledTime;
	public Cancellable pendingChannel;

	public AuthRequestManager(ComponentHolder componentHolder, SessionSupplier sessionSupplier, AuthRequestMapper requestMapper) {
		this.queue = new ConcurrentLinkedQueue();
		this.active = new ConcurrentHashMap(8);
		this.bluetoothConfig = ((ServiceContainer) componentHolder).getTokenStore();
		this.deviceStore = (DeviceStore) ((ServiceContainer) componentHolder).getTimerProvider();
		this.timing = ((ServiceContainer) componentHolder).getPrefs();
		this.scheduler = ((ServiceContainer) componentHolder).getPageStore();
		this.clock = componentHolder.clock();
		this.channelFactory = sessionSupplier;
		this.authFactory = requestMapper;
	}

	/**
	 * Minimum gap between starts, read from one of two config values depending on whether the SDK
	 * level is above 29.
	 */
	public final long getRetryDelay() {
		this.clock.getClass();
		return android.os.Build.VERSION.SDK_INT > 29
			? AppConfig.retryDelayNewer.getLong()
			: AppConfig.retryDelayOlder.getLong();
	}

	/**
	 * Removes every queued entry the matcher built from deviceId accepts, then cancels the running
	 * action for that id, if there is one.
	 */
	public final void cancelRequest(String deviceId) {
		FieldMatcher fieldMatcher = new FieldMatcher(deviceId, 4);
		this.queue.removeIf(fieldMatcher);
		ActionHandler action = (ActionHandler) this.active.remove(deviceId);
		if (action != null) {
			action.cancel();
		}
	}

	@Override
	public final void close() {
		Cancellable cancellable = this.pendingChannel;
		if (cancellable != null) {
			ResourceReleaser.release(cancellable);
			this.pendingChannel = null;
		}
		// ActionDispatcher(12) is applied to each queued action and each running action before
		// both collections are emptied.
		ActionDispatcher cancelAction = new ActionDispatcher(12);
		this.queue.forEach(cancelAction);
		this.queue.clear();
		this.active.values().forEach(new ActionDispatcher(12));
		this.active.clear();
	}

	public final void runQueue() {
		int size = this.queue.size();
		if (size == 0) {
			return;
		}
		this.clock.getClass();
		long now = SystemClock.elapsedRealtime();
		// Example: with a 1000 ms delay and the last start 300 ms ago, toWait is 700 ms, so the
		// call defers instead of polling.
		long toWait = this.getRetryDelay() - (now - this.lastRunTime);
		if (toWait > 0L) {
			// A delayed run is posted only when the remaining wait is shorter than the time since
			// the last post. For example, with a post 200 ms ago and 700 ms still to wait, nothing
			// new is posted.
			if (toWait < now - this.lastScheduledTime) {
				AppLog.debug("AuthRequestManager", "runQueue", "run after " + toWait + "ms, size=" + size);
				this.lastScheduledTime = now;
				this.scheduleRun(toWait);
			}
			return;
		}
		ActionHandler action = (ActionHandler) this.queue.poll();
		// The poll can still come back empty if the queue was drained after the size check.
		if (action == null) {
			AppLog.error("AuthRequestManager", "runQueue", "nothing to run");
			return;
		}
		// startTime is set only on the first attempt, so retries keep the original start.
		if (action.attempts == 0) {
			action.startTime = now;
		}
		ErrorCode error = ErrorCode.NONE;
		String deviceId = action.deviceId;
		TcpEndpoint channel = action.endpoint;
		ConnectionOptions optionsManager = (ConnectionOptions) this.deviceStore;
		BleDevice device = optionsManager.findDevice(deviceId);
		String bleAddress;
		// With no device record or no address, the action counts as unbonded and ready, and it
		// runs with the endpoint unchanged.
		if (device == null || (bleAddress = device.address) == null) {
			action.deviceBonded = false;
			action.deviceReady = true;
		} else {
			int conn = action.useDefaultMode ? 0 : device.connectionMode;
			if (!channel.address.equals(bleAddress)) {
				AppLog.info("ChannelDetails", "updateBleAddress", "updated: " + PrivacyMask.maskAdId(bleAddress) + ", " + conn);
				channel.address = bleAddress;
			}
			channel.mode = conn;
			boolean autoConnect = device.bonded;
			boolean bleConnectionLogEnabled = device.options.flag;
			action.deviceBonded = autoConnect;
			// Ready unless the device is bonded and its options flag is off; for example,
			// bonded=true and flag=false give deviceReady=false.
			action.deviceReady = !autoConnect || bleConnectionLogEnabled;
			if (device.config.isEnabled()) {
				channel.options = device.config;
			}
		}
		if (!action.deviceReady && !action.ignoreScreenState) {
			error = ErrorCode.DEVICE_SCREEN_OFF;
		} else {
			// Each run gets a new session from the supplier. A session left on the action from an
			// earlier attempt is closed before being replaced.
			AuthSession newChannel = (AuthSession) this.channelFactory.get();
			AuthSession oldChannel = action.session;
			if (oldChannel != null) {
				((AuthSessionState) oldChannel).close();
			}
			action.session = newChannel;
			// Registering the action before the chain starts lets cancelRequest reach it while it
			// runs.
			this.active.put(deviceId, action);
			this.lastRunTime = now;
			AppLog.debug("AuthRequestManager", "execute", action.toString());
			DiscoveryEventConsumer channelStateHandler = new DiscoveryEventConsumer(2, this, action);
			AuthSessionState authHandler = (AuthSessionState) newChannel;
			authHandler.tag = "Auth" + PrivacyMask.maskDeviceId(deviceId) + ")";
			authHandler.request = action;
			authHandler.callback = channelStateHandler;
			CompositeDisposable disposables = (CompositeDisposable) authHandler.disposables;
			// The auth task passes a step-0 handler that hooks up channel state, and is then
			// zipped with the challenge task run on IO threads. The pair goes through step 3, and
			// both outcomes are routed to channelStateHandler.
			Task authRequestTask = authHandler.createAuthTask();
			AuthStepHandler consumer = new AuthStepHandler(authHandler, 0);
			ChainedTask authTask = new ChainedTask(authRequestTask, consumer, 2);
			Task challenge = authHandler.createTask().subscribeOn(Threads.IO);
			Task authPair = Task.zip(authTask, challenge, new FunctionAdapter(4));
			Chain chainedTask = new Chain(authPair, new AuthStepHandler(authHandler, 3), 0);
			Disposable task = chainedTask.then(new CallbackDispatcher(23, channelStateHandler), new TaskDispatcher(20, authHandler, channelStateHandler));
			disposables.add(task);
		}
		// On an immediate failure, the caller gets an AuthState holding the error and the action
		// is cancelled. Because lastRunTime was not updated, the recursive runQueue can start the
		// next entry without waiting.
		if (error != ErrorCode.NONE) {
			AuthState result = new AuthState();
			result.authResult = error;
			ResultConsumer stateCallback = action.callback;
			if (stateCallback != null) {
				stateCallback.accept(result);
			}
			action.cancel();
			this.runQueue();
		} else if (size > 1) {
			this.scheduleRun(this.getRetryDelay());
		}
	}

	/**
	 * Nothing is posted while the thread pool is disabled.
	 */
	public final void scheduleRun(long delayMs) {
		TaskRunner taskRunner = new TaskRunner(11, this);
		ThreadPools threadManager = this.scheduler;
		if (threadManager.enabled) {
			threadManager.mainHandler.postDelayed(taskRunner, delayMs);
		}
	}
}
