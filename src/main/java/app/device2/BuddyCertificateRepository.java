/*
 * Caches a buddy certificate per account and a buddy-activated flag, fetching each through
 * account-repository tasks when the cache misses or has expired. certCache maps an account id to a
 * CacheEntry stamped with SystemClock.elapsedRealtime. A failed lookup is stored as the
 * EMPTY_ENTRY sentinel, so repeated queries fail fast. The activated flag, cachedFlag and their
 * refresh time sit under lock and are shared with RepositoryCallback. RepositoryCallback also
 * clears these caches when the social service's state stream reports a service update or a
 * buddy-list change.
 */
package app.device2;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import android.os.SystemClock;

import app.ble.FunctionAdapter;
import app.text.StringUtils;
import app.config.AppConfig;
import app.connection.TaskDispatcher2;
import app.data.DataStore;
import app.device3.ThreadPools;
import app.device4.PrivacyMask;
import disposables.CompositeDisposable;
import app.identity.DeviceExpiryFilter;
import app.mde.device.Buddy;
import app.nsd.NsdServerRepository;
import app.reactive.Observable;
import app.task.Task;
import app.repository.AccountRepository;
import app.lifecycle.ManagedResource;
import app.scheduling.Scheduler;
import app.social.ContextFunction;
import app.social.ContinuityCallback;
import app.social.SocialServiceRepository;
import app.chain.Chain;
import app.chain.TaskStep;
import observers.CallbackObserver;
import schedulers.Threads;
import sources.ErrorDetail;
import app.state.BooleanStateHolder;
import app.util.AppLog;
import app.util.SimpleNameException;

public final class BuddyCertificateRepository implements ManagedResource {
    /**
     * This sentinel is compared by identity, so only this instance marks a negative result; a
     * Buddy with equal fields would count as a real certificate.
     */
    public static final Buddy EMPTY_ENTRY = new Buddy("", "", null, null);
    public final DataStore clock;
    public final ThreadPools services;
    public final AccountRepository accountRepo;
    /**
     * Emits TRUE on every invalidateCache call, so observers can tell that the certificate cache
     * was cleared.
     */
    public final BooleanStateHolder invalidationSignal = new BooleanStateHolder();
    /**
     * Expired entries are ignored when read and pruned only when a new entry is cached.
     */
    public final ConcurrentHashMap certCache = new ConcurrentHashMap(8);
    /**
     * Valid only together with refreshedAt; guarded by lock and reset to null on service-update
     * events.
     */
    public Boolean lastBuddyFlag;
    /**
     * Written through RepositoryCallback's accept. When it is TRUE, RepositoryCallback kind 1
     * answers TRUE without calling the buddy API.
     */
    public Boolean cachedFlag;
    public final Object lock = new Object();
    /**
     * Zero means never refreshed, and getBuddyActivated needs a value of at least 1 before it
     * trusts lastBuddyFlag.
     */
    public long refreshedAt = 0;

    public BuddyCertificateRepository(NsdServerRepository nsdServerRepository, ThreadPools threadPools, AccountRepository accountRepository) {
        final CompositeDisposable compositeDisposable = new CompositeDisposable(0);
        this.clock = nsdServerRepository;
        this.services = threadPools;
        this.accountRepo = accountRepository;
        // The state subject is reached through a cast, so the account repository must be a
        // SocialServiceRepository or construction throws ClassCastException.
        BooleanStateHolder booleanStateHolder = ((SocialServiceRepository) accountRepository).stateSubject;
        Observable observable = StringUtils.observeBoth(booleanStateHolder, booleanStateHolder);
        RepositoryCallback repositoryCallback = new RepositoryCallback(this, 0);
        FunctionAdapter functionAdapter = new FunctionAdapter(24);
        CallbackObserver observer = new CallbackObserver(repositoryCallback, functionAdapter);
        // Events from the state stream reach RepositoryCallback kind 0, which clears caches on the
        // integers 1, 2 and 3.
        observable.subscribe(observer);
        compositeDisposable.add(observer);
    }

    public final void invalidateCache(String reason) {
        AppLog.info("BuddyCertificateRepository", "clearBuddyInfoCache", reason);
        this.certCache.clear();
        this.invalidationSignal.emit(Boolean.TRUE);
    }

    public final Task getBuddyCertificate(String accountId, String deviceId) {
        // Removing every '0' and trimming rejects ids made only of zeros and whitespace: "000000"
        // becomes "" and fails at once, while "000a00" passes.
        if (deviceId.replace("0", "").trim().isEmpty()) {
            return Task.error(new SimpleNameException(PrivacyMask.maskDeviceId(accountId) + " empty accountId"));
        }
        AppLog.debug("BuddyCertificateRepository", "getBuddyCertificateAtOnce", PrivacyMask.maskDeviceId(accountId) + "(" + deviceId + ")");
        CacheEntry entry = (CacheEntry) this.certCache.get(accountId);
        Buddy certificate = null;
        if (entry != null) {
            // An expired entry is treated like a miss and refetched; the stale entry stays in the
            // map until cacheCertificate prunes it.
            if (!AppConfig.BUDDY_CACHE_EXPIRY.isExpired(SystemClock.elapsedRealtime(), entry.timestamp)) {
                certificate = entry.certificate;
            }
        }
        if (certificate != null) {
            // Finding the sentinel means an earlier fetch for this account failed, so the error
            // comes back with no new remote call until the entry expires.
            if (certificate == EMPTY_ENTRY) {
                return Task.error(new SimpleNameException(PrivacyMask.maskDeviceId(accountId) + " (" + deviceId + ") is not a buddy in cache"));
            }
            AppLog.info("BuddyCertificateRepository", "getBuddyCertificateAtOnce", "find in cache " + certificate);
            return Task.just(certificate);
        }
        AccountRepository accountRepository = this.accountRepo;
        Objects.requireNonNull(accountRepository);
        // The remote fetch starts on executor 2's scheduler and passes through RepositoryCallback
        // kinds 4 and 1 before TaskDispatcher2, which receives both ids. BUDDY_CERTIFICATE_TIMEOUT
        // on the timer thread bounds the whole chain.
        ContextFunction contextFunction = new ContextFunction(5, accountRepository);
        TaskStep schedulerExecutor = new ErrorDetail(3, contextFunction).subscribeOn((Scheduler) ((ThreadPools) this.services).getExecutor(2).scheduler);
        FunctionAdapter functionAdapter = new FunctionAdapter(25);
        Chain step1 = new Chain(schedulerExecutor, functionAdapter, 1);
        RepositoryCallback repositoryCallback = new RepositoryCallback(this, 4);
        Chain step2 = new Chain(step1, repositoryCallback, 0);
        FunctionAdapter functionAdapter2 = new FunctionAdapter(23);
        Chain step3 = new Chain(step2, functionAdapter2, 1);
        RepositoryCallback repositoryCallback2 = new RepositoryCallback(this, 1);
        Chain step4 = new Chain(step3, repositoryCallback2, 0);
        TaskDispatcher2 taskDispatcher2 = new TaskDispatcher2(this, accountId, deviceId, 17);
        Task task = new Chain(step4, taskDispatcher2, 0);
        AppConfig timeout = AppConfig.BUDDY_CERTIFICATE_TIMEOUT;
        return task.withTimeout(timeout.timeout, timeout.unit, Threads.timer);
    }

    public final Task getBuddyActivated() {
        // The cached value is used only when present, refreshed at least once and still inside
        // BUDDY_ACTIVATED_EXPIRY. The lock is released before any remote call.
        synchronized (this.lock) {
            Boolean bool = this.lastBuddyFlag;
            if (bool != null) {
                if (this.refreshedAt >= 1 && !AppConfig.BUDDY_ACTIVATED_EXPIRY.isExpired(SystemClock.elapsedRealtime(), this.refreshedAt)) {
                    return Task.just(bool);
                }
            }
        }
        SocialServiceRepository socialServiceRepository = (SocialServiceRepository) this.accountRepo;
        // RepositoryCallback kind 3 records the fetched flag and its time, so a later call inside
        // the expiry window is answered from memory.
        return new Chain(new Chain(socialServiceRepository.getSocialApi(), new ContinuityCallback(9), 1), new RepositoryCallback(this, 3), 1);
    }

    public final void cacheCertificate(String accountId, Buddy buddy) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        ConcurrentHashMap concurrentHashMap = this.certCache;
        // Entries matched by the expiry filter are pruned before the insert, and the pruning and
        // the new entry share one timestamp.
        concurrentHashMap.values().removeIf(new DeviceExpiryFilter(6, elapsedRealtime));
        // Replaces any earlier entry for the account, including the sentinel.
        concurrentHashMap.put(accountId, new CacheEntry(elapsedRealtime, buddy));
    }

    @Override
    public final void close() {
        throw null;
    }
}
