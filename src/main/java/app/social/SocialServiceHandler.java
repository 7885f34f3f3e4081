/*
 * Consumes the results of the social service session setup and writes them into
 * SocialServiceRepository, taking the repository's lock for each field write. Starting a session
 * arms a repeating 20 s tick whose consumer is another instance of this class with type 5, which
 * disconnects a stale session. It also registers broadcast receivers once. apply wraps the backoff
 * policy's event subject, observed through StringUtils, with ContinuityCallback 14 for callers to
 * chain on.
 */
package app.social;

import android.content.IntentFilter;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import app.nsd.NsdServerRepository;
import app.data.DataStore;
import app.text.StringUtils;
import app.util.AppLog;
import buddy.BuddyServiceClient;
import social.binder.SocialServiceClient;
import social.session.SessionConnection;

/**
 * type selects accept: 0 stores the client, 1 the connection, 3 tears down on error, 4 starts the
 * session timer and receivers, 5 checks the timeout; every other value, 2 included, stores the
 * buddy client.
 */
public final class SocialServiceHandler implements Y1.d, Y1.f_2 {

    public final SocialServiceRepository repository;
    public final int type;

    public SocialServiceHandler(SocialServiceRepository repository, int type) {
        this.type = type;
        this.repository = repository;
    }

    /**
     * A lastUsedTime of 0 or less disables the check. With 20 s ticks, a session past 60 s is
     * disconnected between 60 and 80 s after start.
     */
    private void checkSessionTimeout(Object tick) {
        SocialServiceRepository target = this.repository;
        // The lock is held through disconnect, so a concurrent field write in accept waits until
        // teardown finishes.
        synchronized (target.lock) {
            if (target.lastUsedTime > 0L) {
                // lastUsedTime must come from elapsedRealtime, because the delta subtracts it from
                // that clock. Example: 75000 ms exceeds 60000 and disconnects, while exactly 60000
                // does not.
                long delta = SystemClock.elapsedRealtime() - target.lastUsedTime;
                if (delta > TimeUnit.SECONDS.toMillis(60)) {
                    String msg = "timeout elapsed=" + delta;
                    AppLog.info("SocialServiceRepository", "startSessionTimer", msg);
                    target.disconnect();
                }
            }
        }
    }

    @Override
    public Object apply(Object o) {
        t2.b_2 subject = (t2.b_2) repository.backoffPolicy.eventSubject;
        h2.g_2 stateWith = StringUtils.observe(subject, subject);
        ContinuityCallback filter = new ContinuityCallback(14);
        return new h2.s_2(stateWith, filter, 1);
    }

    @Override
    public void accept(Object o) {
        SocialServiceRepository target = this.repository;
        switch (this.type) {
            case 0: {
                SocialServiceClient client = (SocialServiceClient) o;
                synchronized (target.lock) {
                    target.socialApi = client;
                }
                return;
            }
            case 1: {
                SessionConnection connection = (SessionConnection) o;
                synchronized (target.lock) {
                    target.session = connection;
                }
                return;
            }
            case 3: {
                // A failed connection logs the cause under getConnection, clears connecting and
                // then tears down whatever was set up.
                Throwable error = (Throwable) o;
                AppLog.errorWithCause("SocialServiceRepository", "getConnection", error);
                target.connecting.set(false);
                target.disconnect();
                return;
            }
            case 4: {
                // Cleared outside the lock, before the timer swap.
                target.connecting.set(false);
                synchronized (target.lock) {
                    // Any existing timer is passed to Z1.a_2.a and replaced by the new observer
                    // within the same lock, so two starts cannot interleave the read and the
                    // store.
                    c2.f_2 timer = target.sessionTimer;
                    if (timer != null) {
                        Z1.a_2.a(timer);
                    }
                    V1.e_2 interval = V1.e_2.f(20000L, 20000L, TimeUnit.MILLISECONDS, s2.f_2.b);
                    // Each tick goes to a type 5 handler, which calls checkSessionTimeout; errors
                    // go to ContinuityCallback 26.
                    SocialServiceHandler timeoutCheck = new SocialServiceHandler(target, 5);
                    ContinuityCallback handler = new ContinuityCallback(26);
                    c2.f_2 observer = new c2.f_2(timeoutCheck, handler);
                    interval.j(observer);
                    target.sessionTimer = observer;
                }
                DataStore host = target.appStateSource;
                // The flag makes registration happen once per repository, and nothing in this
                // class resets it, so later starts skip this block.
                if (!target.receiversRegistered) {
                    target.receiversRegistered = true;
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.samsung.android.mobileservice.social.ACTION_BUDDY_LIST_CHANGED");
                    filter.addAction("com.samsung.android.mobileservice.social.ACTION_BUDDY_CONTACT_UPLOADED");
                    filter.addAction("com.samsung.android.mobileservice.social.ACTION_CERT_SERVICE_STATE");
                    filter.addAction("com.samsung.android.mobileservice.social.ACTION_CONTACT_HASH_CHANGED");
                    // certReceiver gets the four social broadcasts under one permission, and
                    // listReceiver gets the account sign-out broadcast under a separate one.
                    SocialStateReceiver receiver = target.certReceiver;
                    NsdServerRepository server = (NsdServerRepository) host;
                    server.registerReceiver(receiver, filter,
                            "com.samsung.android.mobileservice.permission.RECEIVE_SEMS_BROADCAST");
                    server.registerReceiver(target.listReceiver,
                            new IntentFilter("com.samsung.account.SAMSUNGACCOUNT_SIGNOUT_COMPLETED"),
                            "com.osp.app.signin.BROADCAST_PERMISSION");
                }
                return;
            }
            case 5:
                checkSessionTimeout(o);
                return;
            default: {
                // Type 2 and any unmatched value land here, so o must be a BuddyServiceClient or
                // the cast throws.
                BuddyServiceClient api = (BuddyServiceClient) o;
                synchronized (target.lock) {
                    target.buddyApi = api;
                }
                return;
            }
        }
    }
}
