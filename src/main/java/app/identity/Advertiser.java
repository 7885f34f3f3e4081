/*
 * Drives one BLE advertising session that expires after a deadline. start gives a payload and mode
 * to a BleAdvertiser session and arms a timeout, stop clears the payload, and tick runs the
 * completion action once the timeout fires. A timeout can be noticed three ways, all tied to the
 * shared deadline field: an in-process timer on the executor's scheduler, an optional wakeup alarm
 * through AdvertisingAlarmListener, and polling through checkTimeout. cancelPending has to run
 * before each re-arm so that no older timer or alarm outlives the current deadline.
 */
package app.identity;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import app.algorithm.AlgorithmUtils;
import app.component.ComponentHolder;
import app.connection.CallbackDispatcher;
import app.connection.TaskRunner;
import app.device3.BleStateRepository;
import app.device3.ThreadPools;
import app.resource.ResourceReleaser;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;
import observers.CallbackObserver;
import observers.ConsumerObserver;
import sources.EventSource;
import app.social.ContinuityCallback;
import app.config.AppConfig;
import app.util.AppLog;
import bluetooth.CommandKey;
import bluetooth.ExtendedCommunicator;
import java.util.concurrent.TimeUnit;

public final class Advertiser implements ExtendedCommunicator {
    /**
     * Margin added on top of the configured duration when setting the wakeup alarm, so the alarm
     * is due 3 s after the in-process deadline.
     */
    public static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(3);
    /** Whether adverts may carry extra data (extended advertising is in use). */
    public static boolean extendedAdvertising;
    public AlarmManager alarmManager;
    public AdvertisingAlarmListener alarmListener;
    public final BleAdvertiser session;
    public final ThreadPools executor;
    /**
     * Handle for the in-process timer; it is kept so cancelPending can release it before a new one
     * is armed.
     */
    public ConsumerObserver subscription;
    public AppConfig settings = AppConfig.DEFAULT;
    public boolean started;
    public boolean stopped;
    /**
     * Elapsed-realtime milliseconds at which the current advert expires; 0 means nothing is armed,
     * and checkTimeout ignores any value that is not positive.
     */
    public long deadline;
    /**
     * When true, schedule also sets a wakeup alarm; the AlarmManager is fetched lazily on the
     * first alarm and reused.
     */
    public boolean alarmEnabled;
    /**
     * Action run on each expiry; while it is set and the advertiser is still started, tick re-arms
     * the same action for another period.
     */
    public Runnable completionAction;
    public final NsdServerRepository platform;

    public Advertiser(String tag, ComponentHolder source) {
        this.session = new BleAdvertiser(tag, source);

        ServiceContainer container = (ServiceContainer) source;
        this.platform = container.getStoreA();
        this.executor = container.getPageStore();
    }

    /**
     * Takes an elapsedRealtime value and posts the same TaskRunner(1, this) that the alarm
     * listener posts. With deadline 15000, now 15000 posts and now 14999 does not. The deadline is
     * not cleared here, so each later call posts again until cancelPending or schedule changes it.
     */
    public final void checkTimeout(long now) {
        if (this.started) {
            long deadline = this.deadline;
            if (deadline > 0 && deadline <= now) {
                TaskRunner timeoutTask = new TaskRunner(1, this);
                this.executor.postDiscovery(timeoutTask);
            }
        }
    }

    public final void tick() {
        // Cancelling first keeps the timer and alarm that just fired from firing again before any
        // re-arm.
        this.cancelPending();
        if (this.completionAction != null) {
            this.completionAction.run();
            if (this.stopped) {
                this.completionAction = null;
            } else if (this.started) {
                // Repeating case: the same settings and action are scheduled again, so the action
                // runs once per period for as long as the advertiser stays started.
                this.schedule(this.settings, this.completionAction);
            }
        } else {
            // With no completion action an expiry simply ends the advert.
            this.stop();
        }

        if (this.stopped) {
            this.close();
        }
    }

    @Override
    public final void close() {
        this.started = false;
        this.cancelPending();
        this.session.close();
    }

    /**
     * Re-arms the timeout from now. Example: a 10 s config at elapsed time 5000 gives a deadline
     * of 15000 and, when alarms are enabled, an alarm at 18000.
     */
    public final void schedule(AppConfig aConfig, Runnable aTask) {
        this.cancelPending();
        this.platform.getClass();
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        this.deadline = aConfig.toMillis() + elapsedRealtime;
        this.settings = aConfig;
        this.completionAction = aTask;
        if (this.alarmEnabled) {
            if (this.alarmManager == null) {
                // "alarm" is Context.ALARM_SERVICE; if it yields null, no alarm is set and only
                // the timer runs.
                this.alarmManager = (AlarmManager) ((Context) this.platform.context)
                        .getSystemService("alarm");
            }
            AlarmManager manager = this.alarmManager;
            if (manager != null) {
                long delay = aConfig.toMillis();
                // Each schedule creates a new listener, because cancelPending cancels the alarm by
                // listener identity.
                this.alarmListener = new AdvertisingAlarmListener(this);
                String tag = "bleAdv@";
                Handler nullHandler = null;
                long alarmTime = elapsedRealtime + delay + TIMEOUT_MILLIS;
                manager.set(
                        android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        alarmTime,
                        tag + hashCode(),
                        this.alarmListener,
                        nullHandler);
            }
        }


        // The timer fires on the executor's scheduler after duration/unit, and its result goes to
        // CallbackDispatcher(4, this).
        this.subscription = AlgorithmUtils.timer(aConfig.duration, aConfig.unit, this.executor.scheduler())
                .subscribe(
                        new CallbackDispatcher(4, this),
                        new ContinuityCallback(26));
    }

    /**
     * A null payload is ignored completely. Otherwise started is set even when the session is
     * already closed, and the timeout is armed from payload.policy in both cases.
     */
    public final void start(CommandKey aPayload, int aMode, Runnable completionTask) {
        if (aPayload == null) {
            return;
        }
        this.started = true;
        BleAdvertiser advertiser = this.session;
        if (advertiser.closed) {
            AppLog.error(advertiser.tag, "startAdv", "already closed");
        } else {
            advertiser.mode = aMode;
            // payloadLock guards pendingPayload, which is read on the session's handler.
            synchronized (advertiser.payloadLock) {
                advertiser.pendingPayload = aPayload;
            }
            BleStateRepository repository = (BleStateRepository) advertiser.config;
            advertiser.bleOn = repository.bleEnabled;
            disposables.Disposable stateSubscription = advertiser.stateSubscription;
            // Subscribes to Bluetooth state only when there is no live subscription, so repeated
            // starts do not stack observers.
            if (stateSubscription == null || stateSubscription.isDisposed()) {
                h2.g_2 stateEvents = repository.observeState();
                CallbackDispatcher onState = new CallbackDispatcher(2, advertiser);
                ContinuityCallback onError = new ContinuityCallback(26);
                CallbackObserver observer = new CallbackObserver(onState, onError);
                stateEvents.subscribeWith(observer);
                advertiser.stateSubscription = observer;
            }
            // Post an immediate update to the session's handler.
            Handler handler = advertiser.handler;
            // Removing message 1 before sending it again leaves at most one queued update, however
            // many start or stop calls arrive.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 0L);
        }
        this.schedule(aPayload.policy, completionTask);
    }

    /**
     * Clears the payload and queues an update but does not close the session, so a later start can
     * reuse it.
     */
    public final void stop() {
        this.started = false;
        this.cancelPending();
        BleAdvertiser advertiser = this.session;
        synchronized (advertiser.payloadLock) {
            advertiser.pendingPayload = null;
        }
        Handler handler = advertiser.handler;
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 0L);
    }

    public final void cancelPending() {
        // A zero deadline switches off checkTimeout until schedule sets a new one.
        this.deadline = 0L;
        ConsumerObserver current = this.subscription;
        if (current != null) {
            ResourceReleaser.release(current);
            this.subscription = null;
        }

        AdvertisingAlarmListener listener = this.alarmListener;
        if (listener != null) {
            AlarmManager manager = this.alarmManager;
            if (manager != null) {
                // The listener reference is dropped only after the alarm is actually cancelled.
                manager.cancel(listener);
                this.alarmListener = null;
            }
        }
    }
}
