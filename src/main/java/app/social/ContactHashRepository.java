/*
 * Resolves contact hashes to ContactInfo, keeping entries in phoneCache keyed by the hash's hex
 * string and building a lookup through the social service repository only on a miss or expiry. The
 * constructor also subscribes a PhoneNumberProvider to the repository's stateSubject, so it
 * receives each state the repository emits.
 */
package app.social;

import android.content.Context;
import android.os.SystemClock;

import app.config.AppConfig;
import app.connection.TaskDispatcher;
import app.mde.device.ContactInfo;
import app.mde.device.ExpiringValue;
import app.nsd.NsdServerRepository;
import app.data.DataStore;
import app.repository.AccountRepository;
import app.repository.ContactHashSource;
import app.text.StringUtils;
import app.util.StringUtil;
import h2.D_2;

import java.util.concurrent.ConcurrentHashMap;

public final class ContactHashRepository implements ContactHashSource, app.resource.SecurityStore, sources.IdentityKeySource {
    public final DataStore host;
    public final Context context;
    public final AccountRepository repository;
    public final t2.b_2 sessionLock;
    public final t2.b_2 hashLock;
    public final ExpiringValue openSessionItem;
    public final ExpiringValue simItem;
    public final ExpiringValue socialItem;
    public final ExpiringValue hashItem;
    /**
     * Keys are hex strings produced in resolveHash, and values are read back as ContactInfo with a
     * cast.
     */
    public final ConcurrentHashMap phoneCache;

    public ContactHashRepository(Context context, NsdServerRepository host,
            AccountRepository repository) {
        this.sessionLock = new t2.b_2();
        this.hashLock = new t2.b_2();
        this.phoneCache = new ConcurrentHashMap<>(8);
        W1.a_2 compositeDisposable = new W1.a_2(0);
        this.context = context;
        this.host = host;
        this.repository = repository;
        // Each item gets a name and a timeout from AppConfig; only SOCIAL uses SOCIAL_TIMEOUT, and
        // the other three use DEFAULT_TIMEOUT.
        this.openSessionItem = new ExpiringValue("OPEN_SESSION", AppConfig.DEFAULT_TIMEOUT.value());
        this.simItem = new ExpiringValue("SIM", AppConfig.DEFAULT_TIMEOUT.value());
        this.socialItem = new ExpiringValue("SOCIAL", AppConfig.SOCIAL_TIMEOUT.value());
        this.hashItem = new ExpiringValue("HASH", AppConfig.DEFAULT_TIMEOUT.value());
        // repository must be a SocialServiceRepository because of this cast; any other
        // AccountRepository throws ClassCastException during construction.
        t2.b_2 napLauncher = ((SocialServiceRepository) repository).stateSubject;
        V1.e_2 state = StringUtils.observe(napLauncher, napLauncher);
        PhoneNumberProvider supplier = new PhoneNumberProvider(this);
        ContinuityCallback handler = new ContinuityCallback(26);
        c2.f_2 res = new c2.f_2(supplier, handler);
        state.j(res);
        compositeDisposable.c(res);
    }

    public final V1.l_2 resolveHash(byte[] hash) {
        String hexString = StringUtil.fromBytes(hash);
        ContactInfo emptyInfo = ContactInfo.EMPTY;
        // An empty hex string is neither cached nor looked up; EMPTY is returned directly.
        if (hexString.isEmpty()) {
            return V1.l_2.d(emptyInfo);
        }
        // elapsedRealtime is monotonic, so cache age is unaffected by wall-clock changes. The same
        // instant stamps the new entry through ContactInfoMapper.
        long whitelistEntry = SystemClock.elapsedRealtime();
        ContactInfo mobileEntry2 = (ContactInfo) this.phoneCache.get(hexString);
        // An expired entry is treated as a miss and is left in the map by this method.
        if (mobileEntry2 == null || AppConfig.HASH_CACHE.isExpired(whitelistEntry, mobileEntry2.timestamp)) {
            mobileEntry2 = null;
        }
        if (mobileEntry2 != null) {
            return V1.l_2.d(mobileEntry2);
        }
        // On a miss the chain starts with a DispatchingTask holding the service repository and hex
        // key, maps its output through ContactInfoMapper, passes EMPTY to f, and ends with a
        // TaskDispatcher holding this repository and the same key.
        SocialServiceRepository serviceRepo = (SocialServiceRepository) this.repository;
        DispatchingTask fallbackManager = new DispatchingTask(0, serviceRepo, hexString);
        h2.l_2 source = new h2.l_2(3, fallbackManager);
        ContactInfoMapper mapper = new ContactInfoMapper(whitelistEntry);
        i2.h_2 mapped = new i2.h_2(source, mapper, 1);
        ContinuityCallback networkClient = new ContinuityCallback(12);
        D_2 contactInfoOf = new i2.d(mapped, networkClient, 1).f(emptyInfo);
        TaskDispatcher cursorToEntries = new TaskDispatcher(11, this, hexString);
        return new i2.d(contactInfoOf, cursorToEntries, 3);
    }
}
