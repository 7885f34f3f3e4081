/*
 * Manages a connection to a social mobile service and hands out cached Social and Buddy API
 * clients. If a client is cached, getSocialApi and getBuddyApi return it. Otherwise they go
 * through getConnection, which builds one of three tasks: immediate success when a session is
 * connected, a wait on another attempt already in progress, or a new connection chain. Each new or
 * waiting attempt runs on the io scheduler under the configured timeout. lock guards the session,
 * both clients, the subscription, the timer and the cached feature flag. disconnect and close tear
 * this state down, and isFeatureSupported caches the result of a capability-provider query.
 */
package app.social;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.connection.TaskDispatcher2;
import app.continuity.DefaultCallbacks;
import app.nsd.NsdServerRepository;
import app.observable.ObservableDispatch;
import app.util.AppLog;
import app.util.ConnectionFilter;
import broadcast.BroadcastManagerImpl;
import buddy.BuddyServiceClient;
import app.bytes.ByteArrayUtils;
import app.config.AppConfig;
import app.data.DataStore;
import observers.Cancellable;
import app.chain.Chain;
import app.chain.ChainedTask;
import social.util.ErrorReporter;
import app.repository.AccountRepository;
import app.resource.ResourceReleaser;
import session.MobileServiceSession;
import social.session.SocialServiceSession;
import social.binder.SocialServiceClient;
import app.sources.DelaySource;
import sources.ErrorDetail;
import sources.EventSource;
import source.MappedSource;
import app.state.BooleanStateHolder;
import app.task.Task;
import app.reactive.TaskScheduler;
import app.text.StringUtils;
import schedulers.Threads;

public final class SocialServiceRepository  implements AccountRepository {
    /**
     * Its events are what a second caller waits on while a connection attempt is already running.
     */
    public final BroadcastManagerImpl backoffPolicy;

    public final Context context;
    public final DataStore appStateSource;
    /**
     * Receives state codes: 1 when the certificate becomes visible, 2 when it is not, 3 when the
     * buddy list changes or contacts are uploaded, and 4 when the contact hash changes.
     */
    public final BooleanStateHolder stateSubject = new BooleanStateHolder();
    public final Object lock = new Object();

    /**
     * When true, getConnection waits for the running attempt instead of starting another one.
     */
    public final AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * Checked and cleared in close, so the receivers are unregistered only once.
     */
    public boolean receiversRegistered = false;
    /**
     * Refreshed on every API request, even a cached one, and zeroed on disconnect.
     */
    public long lastUsedTime = 0;

    public Cancellable connectionSubscription;
    /** The 20 s tick that ends a session left unused for 60 s. */
    public c2.f_2 sessionTimer;
    public SocialServiceClient socialApi;
    public BuddyServiceClient buddyApi;
    public MobileServiceSession session;

    /**
     * actionType 0 handles the social broadcasts. actionType 1 treats any broadcast as the
     * certificate becoming unavailable.
     */
    public final SocialStateReceiver certReceiver = new SocialStateReceiver(this, 0);
    public final SocialStateReceiver listReceiver = new SocialStateReceiver(this, 1);

    /**
     * Null means unknown, and the next isFeatureSupported call queries the provider again.
     */
    public Boolean cachedFeatureSupport;
    public DefaultCallbacks callbacks;

    public SocialServiceRepository(Context context, NsdServerRepository appStateSource) {
        this.context = context;
        this.appStateSource = appStateSource;
        this.backoffPolicy = new BroadcastManagerImpl();
    }

    /**
     * Only an unavailable state clears the cached feature flag, so the next check re-queries the
     * provider. Availability posts 1, and unavailability posts 2.
     */
    public static void notifyCertVisible(SocialServiceRepository repository, boolean isAvailable) {
        if (!isAvailable) {
            synchronized (repository.lock) {
                repository.cachedFeatureSupport = null;
            }
        }
        repository.stateSubject.post(isAvailable ? 1 : 2);
    }

    /**
     * Releases the subscription and the session timer, clears the clients and ends the session in
     * one locked step. Does nothing when there is no session.
     */
    public final void disconnect() {
        synchronized (lock) {
            if (session != null) {
                AppLog.info("SocialServiceRepository", "disconnectSession", "SeMobileServiceSession@" + session.hashCode());
                if (connectionSubscription != null) {
                    ResourceReleaser.release(connectionSubscription);
                    connectionSubscription = null;
                }
                if (sessionTimer != null) {
                    ResourceReleaser.release(sessionTimer);
                    sessionTimer = null;
                }
                lastUsedTime = 0L;
                buddyApi = null;
                socialApi = null;
                ((SocialServiceSession) session).disconnect();
                session = null;
            }
        }
    }

    /**
     * Clears the cached feature flag, ends any session, and unregisters both receivers if they are
     * registered.
     */
    @Override
    public final void close() {
        synchronized (lock) {
            cachedFeatureSupport = null;
        }
        disconnect();
        DataStore dataStore = appStateSource;
        if (receiversRegistered) {
            receiversRegistered = false;
            SocialStateReceiver certReceiver = this.certReceiver;
            NsdServerRepository phoneState = (NsdServerRepository) dataStore;
            phoneState.unregisterReceiver(certReceiver);
            phoneState.unregisterReceiver(listReceiver);
        }
    }

    public final Chain getConnection(String apiName, String serviceName) {
        boolean connected;
        synchronized (lock) {
            // Only this check holds the lock. The task is built outside it, so the state can
            // change before the task runs.
            connected = session != null && ((SocialServiceSession) session).isConnected();
        }
        Task flow;
        if (connected) {
            flow = Task.of(Boolean.TRUE);
        } else {
            Task attempt;
            if (this.connecting.get()) {
                // Another connection attempt is running: wait for its result.
                AppLog.info("SocialServiceRepository", "getConnection", "wait for connection");
                BooleanStateHolder m = (BooleanStateHolder) backoffPolicy.events;
                EventSource source = StringUtils.asSource(m, m);
                ContinuityCallback waitTask = new ContinuityCallback(14);
                MappedSource scheduled = new MappedSource(source, waitTask, 0);
                TimeUnit unit = TimeUnit.MILLISECONDS;
                TaskScheduler scheduler = Threads.timer;
                Objects.requireNonNull(unit, "unit is null");
                Objects.requireNonNull(scheduler, "scheduler is null");
                // The wait is delayed by 10 ms on the timer scheduler.
                DelaySource delay = new DelaySource(scheduled, 10L, unit, scheduler, 1);
                attempt = new ErrorDetail(0, delay);
            } else {
                SocialSessionCallable sessionSource = new SocialSessionCallable(this, 0);
                ErrorDetail tryStage = new ErrorDetail(3, sessionSource);
                SocialServiceHandler connectStage = new SocialServiceHandler(this, 1);
                ChainedTask connectedStage = new ChainedTask(tryStage, connectStage, 3);
                SocialServiceHandler errorStage = new SocialServiceHandler(this, 2);
                ObservableDispatch finalStage = new ObservableDispatch(2, connectedStage, errorStage);
                ErrorDetail attemptFlow = new ErrorDetail(0, finalStage);
                SocialServiceHandler doOnSubscribe = new SocialServiceHandler(this, 3);
                ChainedTask doOnEachStage = new ChainedTask(attemptFlow, doOnSubscribe, 1);
                SocialServiceHandler onTerminate = new SocialServiceHandler(this, 4);
                attempt = new ChainedTask(doOnEachStage, onTerminate, 3);
            }
            // Both a new attempt and a wait run on the io scheduler and fail once the timeout from
            // AppConfig.DEFAULT passes. The already-connected case skips both.
            Task connectionTimeout = attempt.runOn(Threads.io);
            AppConfig config = AppConfig.DEFAULT;
            flow = connectionTimeout.timeout(config.timeout, config.timeUnit, Threads.timer);
        }
        // Whichever path was taken, the result is then mapped together with the requested API and
        // service names.
        TaskDispatcher2 allocationFunction = new TaskDispatcher2(this, apiName, serviceName, 5);
        return new Chain(flow, allocationFunction, 1);
    }

    /**
     * Reading the cache also refreshes lastUsedTime, which keeps an idle session alive. The buddy
     * connection passes no service name.
     */
    public final Task getBuddyApi() {
        synchronized (lock) {
            this.lastUsedTime = SystemClock.elapsedRealtime();
            BuddyServiceClient cachedApi = this.buddyApi;
            if (cachedApi != null) {
                Task result = Task.of(cachedApi);
                return result;
            }
        }
        Chain connection = getConnection("BuddyApi", null);
        ContinuityCallback snapshot = new ContinuityCallback(13);
        Chain initializeReceivers = new Chain(connection, snapshot, 1);
        SocialServiceHandler setFeatureList = new SocialServiceHandler(this, 6);
        ChainedTask checkFeatureSupported = new ChainedTask(initializeReceivers, setFeatureList, 3);
        return checkFeatureSupported;
    }

    /**
     * Works like getBuddyApi, but connects with both an API name and a service name and uses its
     * own follow-up handlers.
     */
    public final Task getSocialApi() {
        synchronized (lock) {
            this.lastUsedTime = SystemClock.elapsedRealtime();
            SocialServiceClient cachedApi = this.socialApi;
            if (cachedApi != null) {
                Task downstream = Task.of(cachedApi);
                return downstream;
            }
        }
        Chain connection = getConnection("SocialApi", "SocialService");
        ContinuityCallback mainTask = new ContinuityCallback(8);
        Chain isFeatureSupported = new Chain(connection, mainTask, 1);
        SocialServiceHandler getChatGroupCapabilityOperation = new SocialServiceHandler(this, 0);
        ChainedTask getChatGroupCreationInfoOperation = new ChainedTask(isFeatureSupported, getChatGroupCapabilityOperation, 3);
        return getChatGroupCreationInfoOperation;
    }

    public final boolean isFeatureSupported() {
        Boolean cached;
        Set features;

        synchronized (lock) {
            cached = cachedFeatureSupport;
        }

        if (cached != null) {
            return cached;
        }

        Context appContext = this.context;
        int appVersion = ByteArrayUtils.getVersionCode(appContext);
        // Apps with a version code below 1010000000 get an empty feature set, so the result is
        // false.
        if (appVersion < 1010000000) {
            HashSet<String> emptySet = new HashSet<>();
            ErrorReporter.logError("SeMobileService", "appId :YOUR_APP_ID is not support in getSupportedSocialFeatureListLegacy versionCode : " + appVersion);
            features = emptySet;
        } else {
            HashSet<String> socialFeatures = new HashSet<>();
            ContentResolver contentResolver = appContext.getContentResolver();
            Cursor cursor = null;
            try {
                Uri contentUri = new Uri.Builder().scheme("content").encodedAuthority("com.samsung.android.mobileservice.provider.MobileServiceCapabilityProvider").appendEncodedPath("socialfeature").build();
                // The app id string is passed as the selection argument of the query.
                cursor = contentResolver.query(contentUri, null, "YOUR_APP_ID", null, null);

                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String feature = cursor.getString(0);
                        socialFeatures.add(feature);
                        ErrorReporter.logDebug("SeMobileService", "feature: " + feature);
                    } while (cursor.moveToNext());
                }

            } catch (Exception ex) {
                // A failed query is logged, and any features read before the failure are kept.
                ErrorReporter.logException(ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            features = socialFeatures;
        }
        // The result is cached even when it is false or the query failed. It stays cached until
        // notifyCertVisible reports unavailable or close runs.
        boolean anyMatch = features.stream().anyMatch(new ConnectionFilter(14));
        synchronized (lock) {
            this.cachedFeatureSupport = anyMatch;
        }

        return anyMatch;
    }

}
