/*
 * Serves several unrelated roles, selected by the constructor and recorded in kind, and reuses the
 * same generic fields for each. Kind 0 tracks one PendingRequest under lock; when that request is
 * stopped, it releases the request's observers, clears the response hash and reports a status.
 * Kind 1 is the shared ScaLog logger whose fields checkSetUp validates. Kind 3 caches whether an
 * account of the queried type exists and registers a receiver for sign-in and sign-out broadcasts.
 * Kind 4 describes a font provider request, and kind 2 only stores its collaborators.
 */
package app.connection;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Base64;

import java.util.List;

import api.base.BaseContract;
import app.core.ProfileInstallerHelper;
import app.core.TaggedWrapper;
import app.nsd.NsdServerRepository;
import app.identity.MultiEventReceiver;
import app.util.AppLog;
import app.util.CallbackAdapter;
import app.state.BooleanStateHolder;
import app.data.DataStore;
import app.sharing.AwareTaskDispatcher;
import broadcast.BroadcastManagerImpl;
import app.lifecycle.ResourceCloseable;
import continuity.core.ChannelHolder;
import continuity.core.ConcurrentMaps;
import sca.keystore.ScaLog;
import sca.keystore.ProtocolType;
import sca.keystore.ScaException;
import observers.ConsumerObserver;
import observers.CallbackObserver;
import app.resource.ResourceReleaser;

/**
 * What each field holds depends on kind. For example, state is a PendingRequest for kind 0, a
 * cached Boolean for kind 3 and a key string for kind 4.
 */
public final class SamsungAccountRepository implements ResourceCloseable, app.repository.AccountRepository, providers.AccountSource {
    public int kind;
    public Object target;
    public Object helper;
    public Object listener;
    public Object lock;
    public Object state;

    public SamsungAccountRepository() {
        this.kind = 1;
    }

    /**
     * For kind 0, state starts null, so stopListen does nothing until a PendingRequest is stored
     * there.
     */
    public SamsungAccountRepository(BaseContract timeoutMessenger, DiscoveryResponseUseCase observer) {
        this.kind = 0;
        this.listener = new CallbackAdapter(6);
        this.lock = new Object();
        this.target = timeoutMessenger;
        this.helper = observer;
    }

    /**
     * Throws ScaException code 80000000 unless the shared ScaLog logger has a context, a non-empty
     * app id (listener), a protocol type (helper) and a wrapper, as CloudMdeSdkInterface's setUp writes them.
     */
    public static void checkSetUp() {
        try {
            SamsungAccountRepository scaLog = ScaLog.logger;
            if (((Context) scaLog.target) == null || TextUtils.isEmpty((String) scaLog.listener) || ((ProtocolType) scaLog.helper) == null || ((TaggedWrapper) scaLog.lock) == null) {
                throw new ScaException("setUp is not called. Please call setUp method before using this library.", 80000000);
            }
        } catch (Throwable thrown) {
            // Any Throwable, including the ScaException, is rethrown unchanged without a throws
            // clause.
            throw sneakyThrow(thrown);
        }
    }

    public SamsungAccountRepository(ProfileInstallerHelper profileHelper, ChannelHolder channelHolder, AwareTaskDispatcher dispatcher, BroadcastManagerImpl broadcastManager, ConcurrentMaps maps) {
        this.kind = 2;
        this.kind = 2;
        this.target = profileHelper;
        this.helper = channelHolder;
        this.listener = broadcastManager;
        this.lock = dispatcher;
        this.state = maps;
    }

    /**
     * The authority, package and certificate list must be non-null, since getClass throws
     * otherwise; the query may be null. state becomes authority-package-query, for example a-b-q,
     * or a-b-null when there is no query.
     */
    public SamsungAccountRepository(String providerAuthority, String providerPackage, String query, List certificates) {
        this.kind = 4;
        providerAuthority.getClass();
        this.target = providerAuthority;
        providerPackage.getClass();
        this.helper = providerPackage;
        this.listener = query;
        certificates.getClass();
        this.lock = certificates;
        this.state = new StringBuilder(providerAuthority).append("-").append(providerPackage).append("-").append(query).toString();
    }

    public SamsungAccountRepository(NsdServerRepository registrar) {
        this.kind = 3;
        this.helper = new BooleanStateHolder();
        this.lock = new Object();
        this.target = registrar;
        // listener is always null in a new object, so the receiver is always created and
        // registered with the sign-in broadcast permission.
        if (((MultiEventReceiver) this.listener) == null) {
            this.listener = new MultiEventReceiver(4, this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.samsung.account.SAMSUNGACCOUNT_SIGNIN_COMPLETED");
            intentFilter.addAction("com.samsung.account.SAMSUNGACCOUNT_SIGNOUT_COMPLETED");
            registrar.registerReceiver((MultiEventReceiver) this.listener, intentFilter, "com.osp.app.signin.BROADCAST_PERMISSION");
        }
    }

    /**
     * Reads the account list once and caches the answer in state under lock; a null or empty array
     * counts as signed out. Later calls return the cached value for as long as state stays
     * non-null.
     */
    public final boolean isSignIn() {
        boolean booleanValue;
        synchronized (this.lock) {
            if (((Boolean) this.state) == null) {
                Account[] accounts = AccountManager.get((Context) ((NsdServerRepository) (DataStore) this.target).context).getAccountsByType("com.osp.app.signin");
                this.state = Boolean.valueOf(accounts != null && accounts.length > 0);
                AppLog.info("SamsungAccountRepository", "isSignIn", "signIn=" + ((Boolean) this.state));
            }
            booleanValue = ((Boolean) this.state).booleanValue();
        }
        return booleanValue;
    }

    /**
     * Stops only the request whose hash matches the held one. A stale or repeated stop is ignored,
     * so the status is reported once per request.
     */
    public final void stopListen(int reqHash, int resultCode) {
        synchronized (this.lock) {
            PendingRequest current = (PendingRequest) this.state;
            if (current == null || reqHash != current.requestHash) {
                return;
            }
            AppLog.info("ConnectionListenHelper", "stopListen", current.toString());
            PendingRequest old = (PendingRequest) this.state;
            // Both observers are released and unlinked inside the lock before state is cleared. A
            // concurrent stop then finds null and returns.
            ConsumerObserver observer = (ConsumerObserver) old.sender;
            if (observer != null) {
                ResourceReleaser.release(observer);
                old.sender = null;
            }
            CallbackObserver cancellable = (CallbackObserver) old.callback;
            if (cancellable != null) {
                ResourceReleaser.release(cancellable);
                old.callback = null;
            }
            // Clearing state ends the match, so a second stop with the same hash returns early.
            // After the lock is released, the response hash is cleared and status 0 is reported
            // with the caller's code.
            this.state = null;
        }
        ((DiscoveryResponseUseCase) this.helper).clearResponseHash();
        ((StatusListener) this.listener).onStatus(reqHash, 0, resultCode);
    }

    /**
     * Only kind 4 prints a FontRequest description. Each certificate list is bracketed and each
     * byte array is Base64-encoded with default flags, which append a line break.
     */
    @Override
    public final String toString() {
        switch (this.kind) {
            case 4:
                List list = (List) this.lock;
                StringBuilder sb = new StringBuilder();
                sb.append("FontRequest {mProviderAuthority: " + ((String) this.target) + ", mProviderPackage: " + ((String) this.helper) + ", mQuery: " + ((String) this.listener) + ", mCertificates:");
                for (int i = 0; i < list.size(); i++) {
                    sb.append(" [");
                    List list2 = (List) list.get(i);
                    for (int i2 = 0; i2 < list2.size(); i2++) {
                        sb.append(" \"");
                        sb.append(Base64.encodeToString((byte[]) list2.get(i2), 0));
                        sb.append("\"");
                    }
                    sb.append(" ]");
                }
                sb.append("}");
                sb.append("mCertificatesArray: 0");
                return sb.toString();
            default:
                return super.toString();
        }
    }

    @Override
    public final void close() {
        throw null;
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
