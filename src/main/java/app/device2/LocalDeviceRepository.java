/*
 * Holds either the local device's identity inputs or a time-stamped cache of nearby device
 * identities, depending on which constructor built it. The mode 1 constructor routes account,
 * invalidation and hash-session events through DeviceStateHandler callbacks and registers a
 * receiver for the Wi-Fi P2P this-device-changed action; the observe methods, setDeviceId and
 * retryInBackground rely on its field layout. The mode 0 constructor routes account, invalidation,
 * hash, visibility and session events to DeviceIdentityListener callbacks and keeps their
 * observers for close(). In mode 0, fetchDevice fills deviceCache, findDevice and removeDevices
 * read or prune it, and publishIdentityResponses condenses it into an IdentitySet sent on
 * identityFlow.
 */
package app.device2;

import app.social.SocialSessionCallable;

import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;

import h2.D_2;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import app.mde.device.DeviceIdentity;
import app.mde.device.IdentityEntry;
import app.mde.device.IdentitySet;
import app.mde.device.LocalDevice;
import app.mde.device.ObjectPair;
import app.mde.device.VisibilityLevel;
import app.mde.device.DeviceRecord;
import app.mde.device.SyncEvent;

public final class LocalDeviceRepository implements app.registry.Registry, platform.Releasable, app.repository.ConfigStore, app.device.DeviceInfoSource {
    /**
     * Field contents depend on the mode: mode 1 stores the passed Context, ManagedResource,
     * account source, identity key source and state provider in context, source, localSource,
     * deviceCache and stateHolder, with a LocalDevice in cacheLock; mode 0 stores the registry and
     * BroadcastManagerImpl in context and source, a W1.a_2 that receives each observer in
     * localSource, and HashMaps in deviceCache, stateHolder and pendingCache.
     */
    public final Object context;
    public final Object source;
    public final Object localSource;
    public final Object deviceCache;
    public final Object stateHolder;
    public final platform.SchedulerProvider scheduler;
    public final app.nsd.NsdServerRepository clock;
    public final Object pendingCache;
    public final Object cacheLock;
    public final t2.b_2 identityFlow;
    public Object subscription;
    /**
     * Mode 0 puts the VisibilityLevel read at construction here, which fetchDevice casts back;
     * mode 1 uses it for the c2.d observer set by retryInBackground, or null.
     */
    public Serializable retryDisposable;
    /**
     * Mode 1 starts this at the broadcast address and setDeviceId overwrites it on the legacy
     * path; mode 0 only synchronizes on it.
     */
    public Object macAddress;
    /**
     * Mode 1 keeps the last three bytes from setDeviceId here; mode 0 keeps the last published
     * IdentitySet so identical sets are not re-emitted.
     */
    public Object lastResponses;
    // Selects which of the two repository roles this instance plays
    public final int mode;

    public LocalDeviceRepository(Context context, app.lifecycle.ManagedResource repository, sources.AccountSource localSource, sources.IdentityKeySource deviceCache, platform.StateProvider stateHolder, app.device3.ThreadPools scheduler, app.nsd.NsdServerRepository clock) {
        this.mode = 1;
        W1.a_2 disposables = new W1.a_2(0);
        this.cacheLock = LocalDevice.createLock();
        this.identityFlow = new t2.b_2();
        this.macAddress = "ff:ff:ff:ff:ff:ff";
        this.lastResponses = new byte[0];
        this.context = context;
        this.source = repository;
        this.localSource = localSource;
        this.deviceCache = deviceCache;
        this.stateHolder = stateHolder;
        this.scheduler = scheduler;
        this.clock = clock;
        this.pendingCache = config.Placeholders.EMPTY;
        ((LocalDevice) this.cacheLock).familySharing = ((CloudMdeRepository) localSource).isFamilyEnabled();
        // familySharing on the LocalDevice in cacheLock is seeded from isFamilyEnabled() before
        // this subscription is attached; account changes then reach DeviceStateHandler kinds 0 and
        // 4.
        V1.e_2 accountChanges = ((CloudMdeRepository) localSource).observeAccountChanges();
        final app.device3.DeviceStateHandler onAccountCallback = new app.device3.DeviceStateHandler(this, 0);
        V1.e_2 delayedAccountChange = new h2.s_2(accountChanges, onAccountCallback, 0).h(scheduler.io());

        c2.f_2 accountDisposable = new c2.f_2(
                new app.device3.DeviceStateHandler(this, 4), new app.social.ContinuityCallback(26));
        delayedAccountChange.j(accountDisposable);
        disposables.c(accountDisposable);

        // Invalidation events from the certificate repository reach DeviceStateHandler kinds 6 and
        // 7.
        t2.b_2 contextEvents = ((BuddyCertificateRepository) repository).invalidationSignal;
        h2.g_2 contextSubject = S2.c_2.e(contextEvents, contextEvents);
        V1.e_2 delayedContextChange = new h2.s_2(contextSubject, new app.device3.DeviceStateHandler(this, 6), 0).h(scheduler.io());

        c2.f_2 contextDisposable = new c2.f_2(
                new app.device3.DeviceStateHandler(this, 7), new app.social.ContinuityCallback(26));
        delayedContextChange.j(contextDisposable);
        disposables.c(contextDisposable);

        // Hash session events pass an extra h2.i_2 stage with handler kind 8 before kinds 9 and
        // 10.
        t2.b_2 refreshEvents = ((app.social.ContactHashRepository) deviceCache).sessionLock;
        h2.g_2 refreshSubject = S2.c_2.e(refreshEvents, refreshEvents);
        h2.i_2 mappedRefresh = new h2.i_2(refreshSubject, new app.device3.DeviceStateHandler(this, 8), 3);
        V1.e_2 delayedRefreshRequest = new h2.s_2(mappedRefresh, new app.device3.DeviceStateHandler(this, 9), 0).h(scheduler.io());

        c2.f_2 refreshDisposable = new c2.f_2(
                new app.device3.DeviceStateHandler(this, 10), new app.social.ContinuityCallback(26));
        delayedRefreshRequest.j(refreshDisposable);
        disposables.c(refreshDisposable);

        // The receiver is kept in subscription, so registration happens only while that field is
        // null.
        if ((app.identity.MultiEventReceiver) subscription == null) {
            app.identity.MultiEventReceiver networkReceiver = new app.identity.MultiEventReceiver(11, this);
            subscription = networkReceiver;
            clock.registerReceiver(networkReceiver, new IntentFilter("android.net.wifi.p2p.THIS_DEVICE_CHANGED"), null);
        }
    }

    public LocalDeviceRepository(app.lifecycle.ManagedResource repository, sources.AccountSource localSource, app.registry.DeviceRegistry registry, broadcast.BroadcastManagerImpl deviceRepository, sources.IdentityKeySource deviceCache, app.continuity.discovery.PhoneVisibilityRepository visibilityRepository, app.device3.ThreadPools scheduler, app.nsd.NsdServerRepository clock) {
        this.mode = 0;
        // Each observer created below is handed to this W1.a_2, and close() calls e() on it after
        // clearing the caches.
        this.localSource = new W1.a_2(0);
        // deviceCache is keyed by the record's nameHash, stateHolder by the int that findDevice
        // gets from hexToInt, and pendingCache by the record name.
        this.deviceCache = new HashMap<>(16);
        this.stateHolder = new HashMap<>(8);
        this.pendingCache = new HashMap<>(16);
        this.identityFlow = new t2.b_2();
        // cacheLock guards deviceCache and stateHolder, while the object in macAddress guards
        // pendingCache.
        this.cacheLock = new Object();
        this.macAddress = new Object();
        this.lastResponses = IdentitySet.EMPTY;
        this.context = registry;
        this.source = deviceRepository;
        this.scheduler = scheduler;
        this.clock = clock;
        // Visibility is captured once here; later level changes arrive through the subscription
        // that feeds DeviceIdentityListener(this, 5).
        this.retryDisposable = visibilityRepository.getVisibilityType();

        V1.e_2 registeredAccounts = ((CloudMdeRepository) localSource).observeAccountChanges().h(scheduler.io());
        c2.f_2 registeredAccountChange = new c2.f_2(
                new DeviceIdentityListener(this, 2), new app.social.ContinuityCallback(26));
        registeredAccounts.j(registeredAccountChange);
        ((W1.a_2) this.localSource).c(registeredAccountChange);

        t2.b_2 availableNetworks = ((BuddyCertificateRepository) repository).invalidationSignal;
        V1.e_2 networkSource = S2.c_2.e(availableNetworks, availableNetworks);
        // The invalidation and hash streams both take the DEBOUNCE duration and unit in c(...),
        // while the account, visibility and session streams only get h(scheduler.io()).
        timing.Timeout debounce = timing.Timeout.DEBOUNCE;
        long debounceDuration = debounce.duration;
        TimeUnit unit = debounce.unit;
        V1.e_2 delayedNetworkChange = networkSource.c(debounceDuration, unit, scheduler.io());
        c2.f_2 delayedNetworkChangeDisposable = new c2.f_2(
                new DeviceIdentityListener(this, 3), new app.social.ContinuityCallback(26));
        delayedNetworkChange.j(delayedNetworkChangeDisposable);
        ((W1.a_2) this.localSource).c(delayedNetworkChangeDisposable);

        t2.b_2 hashEvents = ((app.social.ContactHashRepository) deviceCache).hashLock;
        V1.e_2 delayedHashEvent = S2.c_2.e(hashEvents, hashEvents).c(debounce.duration, unit, scheduler.io());
        c2.f_2 delayedHashEventDisposable = new c2.f_2(
                new DeviceIdentityListener(this, 4), new app.social.ContinuityCallback(26));
        delayedHashEvent.j(delayedHashEventDisposable);
        ((W1.a_2) this.localSource).c(delayedHashEventDisposable);

        t2.b_2 visibilityEvent = visibilityRepository.preEnableSubject;
        V1.e_2 delayedVisibility = S2.c_2.e(visibilityEvent, visibilityEvent).h(scheduler.io());
        c2.f_2 delayedVisibilityDisposable = new c2.f_2(
                new DeviceIdentityListener(this, 5), new app.social.ContinuityCallback(26));
        delayedVisibility.j(delayedVisibilityDisposable);
        ((W1.a_2) this.localSource).c(delayedVisibilityDisposable);

        // Session events come from the registry's sixth subject and reach DeviceIdentityListener
        // kind 1.
        t2.b_2 sessionEvents = (t2.b_2) ((app.session.AppSessionManager) registry).sixth;
        V1.e_2 delayedSessionChange = S2.c_2.e(sessionEvents, sessionEvents).h(scheduler.io());
        c2.f_2 delayedSessionChangeDisposable = new c2.f_2(
                new DeviceIdentityListener(this, 1), new app.social.ContinuityCallback(26));
        delayedSessionChange.j(delayedSessionChangeDisposable);
        ((W1.a_2) this.localSource).c(delayedSessionChangeDisposable);
    }

    /**
     * Mode 0 releases subscription and clears both caches in clearAll, empties pendingCache, and
     * only then calls e() on the collected observers.
     */
    @Override
    public final void close() {
        switch (this.mode) {
            case 0:
                clearAll();
                clearPending();
                ((W1.a_2) localSource).e();
                break;
            default:
                throw null;
        }
    }

    /**
     * Looks up the identity key in three tiers, all using one elapsedRealtime reading: hashItem,
     * then openSessionItem, and only if both return null a fresh fetch through
     * SocialSessionCallable on s2.f_2.c, handled by ContinuityTask 4. A value from either of the
     * last two tiers then passes ContinuityTask 2 and 3 against identityRepository; a hashItem hit
     * skips those steps. The result gets the IDENTITY_KEY timeout and RepositoryFunctions(13).
     */
    public D_2 observeIdentityKey() {
        app.social.ContactHashRepository identityRepository = (app.social.ContactHashRepository) (sources.IdentityKeySource) this.deviceCache;
        ((app.nsd.NsdServerRepository) identityRepository.host).getClass();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        byte[] cachedKey = (byte[]) identityRepository.hashItem.get(elapsedRealtime);
        V1.l_2 identitySource;
        if (cachedKey != null) {
            identitySource = V1.l_2.d(cachedKey);
        } else {
            byte[] pendingKey = (byte[]) identityRepository.openSessionItem.get(elapsedRealtime);
            V1.l_2 keySource;
            if (pendingKey != null) {
                keySource = V1.l_2.d(pendingKey);
            } else {
                app.social.SocialServiceRepository accountService = (app.social.SocialServiceRepository) identityRepository.repository;
                accountService.getClass();
                SocialSessionCallable keyCallable = new SocialSessionCallable(accountService, 1);
                h2.l_2 fetchedKey = new h2.l_2(3, keyCallable);
                i2.j_2 scheduledKey = new i2.h_2(fetchedKey, new app.social.ContinuityCallback(10), 1).k(s2.f_2.c);
                keySource = new i2.d(scheduledKey, new app.social.ContinuityTask(4, elapsedRealtime, identityRepository), 3);
            }
            i2.h_2 storedKey = new i2.h_2(keySource, new app.social.ContinuityTask(2, elapsedRealtime, identityRepository), 2);
            identitySource = new i2.d(storedKey, new app.social.ContinuityTask(3, elapsedRealtime, identityRepository), 3);
        }

        i2.b_2 timedIdentity = identitySource.l(timing.Timeout.IDENTITY_KEY.duration, timing.Timeout.IDENTITY_KEY.unit, s2.f_2.b);
        return new i2.d(timedIdentity, new RepositoryFunctions(13), 1)
                .f(new byte[0]);
    }

    /**
     * Requires the mode 1 layout, where localSource is the account source; the family key for the
     * given SyncEvent is mapped by RepositoryFunctions(12).
     */
    public D_2 observeRequest(SyncEvent identifier) {
        V1.l_2 deviceSource = (V1.l_2) ((CloudMdeRepository) (sources.AccountSource) this.localSource).getFamilyKey(identifier);
        return new i2.d(deviceSource, new RepositoryFunctions(12), 1)
                .f(new byte[2]);
    }

    public D_2 observeMacAddress() {
        V1.l_2 accountId = (V1.l_2) ((CloudMdeRepository) (sources.AccountSource) this.localSource).getAccountId();
        return new i2.d(accountId, new RepositoryFunctions(15), 1)
                .f(new byte[5]);
    }

    /**
     * When the account repository reports the feature unsupported, getBuddyActivated() is not
     * called and FALSE is used instead; either value gets the BUDDY_STATE timeout and
     * RepositoryFunctions(16).
     */
    public D_2 observeWifiEnabled() {
        BuddyCertificateRepository certificateRepository = (BuddyCertificateRepository) (app.lifecycle.ManagedResource) this.source;
        V1.l_2 socialStateSource = ((app.social.SocialServiceRepository) certificateRepository.accountRepo).isFeatureSupported()
                ? (V1.l_2) certificateRepository.getBuddyActivated()
                : V1.l_2.d(Boolean.FALSE);
        i2.b_2 timedState = socialStateSource.l(timing.Timeout.BUDDY_STATE.duration, timing.Timeout.BUDDY_STATE.unit, s2.f_2.b);
        return new i2.d(timedState, new RepositoryFunctions(16), 1)
                .f(Boolean.FALSE);
    }

    /**
     * On the legacy path any observer left by retryInBackground is passed to Z1.a_2.a and the
     * field cleared, so a later call finds none; the fresh read through DeviceStateHandler kind 5
     * then gets the MAC_ADDRESS timeout and kinds 12 and 1. Otherwise a SourceCallable(6) over
     * clock supplies the value and only kind 12 is applied.
     */
    public V1.l_2 observeConnection() {
        if (config.BuildFlags.LEGACY_MAC_ACCESS) {
            c2.d retryObserver = (c2.d) retryDisposable;
            if (retryObserver != null) {
                Z1.a_2.a(retryObserver);
                retryDisposable = null;
            }

            V1.l_2 macSource = new h2.l_2(1, new app.device3.DeviceStateHandler(this, 5));
            i2.b_2 timedMac = macSource.l(timing.Timeout.MAC_ADDRESS.duration, timing.Timeout.MAC_ADDRESS.unit, s2.f_2.b);
            i2.h_2 mappedMac = new i2.h_2(timedMac, new app.device3.DeviceStateHandler(this, 12), 1);
            return new i2.d(mappedMac, new app.device3.DeviceStateHandler(this, 1), 1);
        }

        app.nsd.NsdServerRepository platformContext = clock;
        Objects.requireNonNull(platformContext);
        app.social.SourceCallable connectionChecker = new app.social.SourceCallable(6, platformContext);
        h2.l_2 connectionSource = new h2.l_2(3, connectionChecker);
        return new i2.h_2(connectionSource, new app.device3.DeviceStateHandler(this, 12), 1);
    }

    public ObjectPair setDeviceId(String bluetoothMac) {
        byte[] macPrefix;

        if (config.BuildFlags.LEGACY_MAC_ACCESS) {
            macPrefix = app.util.StringUtil.parseColonHex(bluetoothMac);
            macAddress = bluetoothMac;
        } else {
            // Derive the identifier from bytes of the SHA-256 hash of the address
            macPrefix = new byte[6];
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(bluetoothMac.getBytes(StandardCharsets.UTF_8));
                byte[] hash = digest.digest();
                // Only the first four hash bytes are used, landing at indices 2 to 5 while indices
                // 0 and 1 keep their defaults; a digest starting h0 h1 h2 h3 gives [0, 0, h0, h1,
                // h2, h3]. Hashing errors are logged, not rethrown.
                System.arraycopy(hash, 0, macPrefix, 2, 4);
            } catch (Exception e) {
                app.util.AppLog.error("LocalDeviceRepository", "setDeviceId", e);
            }
        }

        byte[] keyHash = null;
        int length = macPrefix.length;

        // Arrays shorter than six bytes, possible only from parseColonHex on the legacy path,
        // leave keyHash null and lastResponses unchanged. Otherwise the last three bytes go to
        // lastResponses and the first six to keyHash; for the hashed array above that is [h1, h2,
        // h3] and all six bytes.
        if (length >= 6) {
            lastResponses = Arrays.copyOfRange(macPrefix, length - 3, length);
            keyHash = Arrays.copyOf(macPrefix, 6);
            ((platform.StateProvider) stateHolder).getClass();
        }

        return new ObjectPair(keyHash, macPrefix);
    }

    /**
     * Checks deviceCache first; only if that misses or holds an unresolved identity, and
     * stateHolder is non-empty, entries matched by DeviceExpiryFilter(7) at the current time are
     * removed from stateHolder and it is queried with the same key. That answer replaces the first
     * one even when it is null.
     */
    public DeviceIdentity findDevice(String macAddress) {
        DeviceIdentity deviceInfo;
        synchronized (cacheLock) {
            int hash = app.util.StringUtil.hexToInt(macAddress);
            deviceInfo = (DeviceIdentity) ((HashMap) deviceCache).get(hash);
            if ((deviceInfo == null || !deviceInfo.isResolved()) && !((HashMap) stateHolder).isEmpty()) {
                ((app.nsd.NsdServerRepository) clock).getClass();
                long activeTime = SystemClock.elapsedRealtime();

                ((HashMap) stateHolder).values().removeIf(new app.identity.DeviceExpiryFilter(7, activeTime));
                deviceInfo = (DeviceIdentity) ((HashMap) stateHolder).get(hash);
            }
        }
        return deviceInfo;
    }

    public DeviceIdentity removePendingDevice(String macAddress) {
        // Every pendingCache access synchronizes on the macAddress object, which mode 0 creates as
        // a plain lock.
        synchronized (this.macAddress) {
            return (DeviceIdentity) ((HashMap) pendingCache).remove(macAddress);
        }
    }

    public void clearPending() {
        synchronized (macAddress) {
            ((HashMap) pendingCache).clear();
        }
    }

    /**
     * Prunes before the lookup, so an expired entry under the same name counts as absent. The
     * incoming identity's firstSeen is set only when no entry exists or the stored type differs;
     * otherwise it keeps whatever the caller set. lastSeen is always set.
     */
    public void putPendingDevice(DeviceIdentity device, long currentTime) {
        synchronized (macAddress) {
            ((HashMap) pendingCache).values().removeIf(new app.identity.DeviceExpiryFilter(10, currentTime));
            String deviceId = device.record.name;
            DeviceIdentity existingDevice = (DeviceIdentity) ((HashMap) pendingCache).get(deviceId);

            if (existingDevice == null || existingDevice.type != device.type) {
                device.firstSeen = currentTime;
            }

            device.lastSeen = currentTime;
            ((HashMap) pendingCache).put(device.record.name, device);
        }
    }

    /**
     * A cache hit needs the same nameHash, an equal fingerprint and isExpired false now; it
     * refreshes lastSeen and returns the cached identity without resolving. On a miss an
     * unresolved identity is stored inside the lock before resolution starts, so lookups by that
     * nameHash find an entry meanwhile.
     */
    public V1.l_2 fetchDevice(DeviceRecord macNonce) {
        ((app.nsd.NsdServerRepository) clock).getClass();
        long activeTime = SystemClock.elapsedRealtime();

        synchronized (cacheLock) {
            DeviceIdentity cachedDevice = (DeviceIdentity) ((HashMap) deviceCache).get(macNonce.nameHash);

            if (cachedDevice != null &&
                    cachedDevice.record.fingerprint == macNonce.fingerprint &&
                    !cachedDevice.isExpired(activeTime)) {
                cachedDevice.lastSeen = activeTime;
                return V1.l_2.d(cachedDevice);
            }

            putDevice(DeviceIdentity.unresolved(macNonce), activeTime);
        }

        broadcast.BroadcastManagerImpl deviceSource = (broadcast.BroadcastManagerImpl) this.source;
        VisibilityLevel visibilityLevel = (VisibilityLevel) retryDisposable;
        deviceSource.getClass();

        // How far the identity is resolved depends on the current visibility level
        int ordinal = visibilityLevel.ordinal();
        V1.l_2 identityTransform;
        // Ordinal 1 always resolves the family and chains a kind 1 mapper (contact only); ordinal
        // 2 chains kind 2 (contact plus buddy) when canResolve allows; ordinal 3 does the same as
        // 2 and then maps either outcome through DeviceIdentifier(macNonce, 6). Any other ordinal
        // yields only an unresolved identity.
        if (ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal != 3) {
                    identityTransform = V1.l_2.d(DeviceIdentity.unresolved(macNonce));
                } else {
                    V1.l_2 buddyIdentity;
                    if (deviceSource.canResolve(macNonce)) {
                        V1.l_2 familyIdentity = deviceSource.resolveFamily(macNonce);
                        buddyIdentity = new i2.h_2(familyIdentity, new DeviceRecordMapper(deviceSource, macNonce, 2), 0);
                    } else {
                        buddyIdentity = V1.l_2.d(DeviceIdentity.unresolved(macNonce));
                    }
                    identityTransform = new i2.h_2(buddyIdentity, new DeviceIdentifier(macNonce, 6), 1);
                }
            } else if (deviceSource.canResolve(macNonce)) {
                V1.l_2 familyIdentity = deviceSource.resolveFamily(macNonce);
                identityTransform = new i2.h_2(familyIdentity, new DeviceRecordMapper(deviceSource, macNonce, 2), 0);
            } else {
                identityTransform = V1.l_2.d(DeviceIdentity.unresolved(macNonce));
            }
        } else {
            V1.l_2 familyIdentity = deviceSource.resolveFamily(macNonce);
            identityTransform = new i2.h_2(familyIdentity, new DeviceRecordMapper(deviceSource, macNonce, 1), 0);
        }

        // Every branch then passes DeviceIdentifier kind 1 and ContinuityTask(7), which receives
        // the timestamp taken before the cache check and this repository.
        i2.h_2 deviceResolver = new i2.h_2(identityTransform, new DeviceIdentifier(macNonce, 1), 2);

        return new i2.d(deviceResolver, new app.social.ContinuityTask(7, activeTime, this), 3);
    }

    /**
     * Pruning with DeviceExpiryFilter(8) runs before the lookup, so an expired entry counts as
     * absent and firstSeen is reset. With a live entry of the same type, the incoming firstSeen is
     * left as given while lastSeen becomes currentTime; storing one instance at 100 and again at
     * 250 leaves firstSeen 100, lastSeen 250. fetchDevice calls this while already holding
     * cacheLock; Java monitors are reentrant, so that nests.
     */
    public void putDevice(DeviceIdentity deviceInfo, long currentTime) {
        synchronized (cacheLock) {
            ((HashMap) deviceCache).values().removeIf(new app.identity.DeviceExpiryFilter(8, currentTime));
            int deviceKey = deviceInfo.record.nameHash;
            DeviceIdentity existingDevice = (DeviceIdentity) ((HashMap) deviceCache).get(deviceKey);

            if (existingDevice == null || existingDevice.type != deviceInfo.type) {
                deviceInfo.firstSeen = currentTime;
            }

            deviceInfo.lastSeen = currentTime;
            ((HashMap) deviceCache).put(deviceKey, deviceInfo);
        }
    }

    /**
     * When connected, five sources including the identity key go to V1.l_2.q with X.j_2(2, ...);
     * otherwise the identity key is left out and X.j_2(1, ...) gets four. Each call builds new
     * sources, so the legacy branch of observeConnection also releases any retry observer.
     */
    public i2.d observeDevices() {
        V1.l_2 coreSource;
        if (((app.state.ConnectionState) stateHolder).connected) {
            V1.l_2 connectionSource = observeConnection();
            D_2 macSource = observeMacAddress();
            D_2 requestSource = observeRequest(SyncEvent.APP_REQUEST);
            D_2 identitySource = observeIdentityKey();
            D_2 wifiSource = observeWifiEnabled();
            coreSource = V1.l_2.q(new X.j_2(2, new RepositoryFunctions(17)),
                    connectionSource, macSource, requestSource, identitySource, wifiSource);
        } else {
            V1.l_2 connectionSource = observeConnection();
            D_2 macSource = observeMacAddress();
            D_2 requestSource = observeRequest(SyncEvent.APP_REQUEST);
            D_2 wifiSource = observeWifiEnabled();
            coreSource = V1.l_2.q(new X.j_2(1, new RepositoryFunctions(17)),
                    connectionSource, macSource, requestSource, wifiSource);
        }

        i2.j_2 scheduledSource = coreSource.e(((app.device3.ThreadPools) scheduler).io());
        return new i2.d(scheduledSource, new app.device3.DeviceStateHandler(this, 11), 3);
    }

    /**
     * retryCount starts at 1 and the same AtomicInteger is given to CallbackDispatcher(26), while
     * C1.b_2.L receives only its current value. The MAC read gets the MAC_ADDRESS timeout and
     * b(...) receives Long.MAX_VALUE; the observer is stored in retryDisposable so
     * observeConnection can release it.
     */
    public void retryInBackground(Throwable errorCause) {
        AtomicInteger retryCount = new AtomicInteger(1);
        app.util.AppLog.info("LocalDeviceRepository", "retryInBackground", "cause : " + errorCause.getMessage());

        d2.c_2 retryFunction = C1.b_2.L(retryCount.get());
        V1.l_2 deviceObservable = new h2.l_2(1, new app.device3.DeviceStateHandler(this, 5));
        i2.b_2 radarDevice = deviceObservable.l(timing.Timeout.MAC_ADDRESS.duration, timing.Timeout.MAC_ADDRESS.unit, s2.f_2.b);

        e2.l_2 retriedDeviceFlowable = new i2.h_2(radarDevice, new app.connection.CallbackDispatcher(26, retryCount), 2)
                .m()
                .b(Long.MAX_VALUE, a2.c_2.f);

        V1.l_2 retriedDevice = new D_2(1, new e2.r_2(retriedDeviceFlowable), retryFunction);
        c2.d retryObserver = new c2.d(1, new app.device3.DeviceStateHandler(this, 3), new app.social.ContinuityCallback(26));
        retriedDevice.i(retryObserver);
        retryDisposable = retryObserver;
    }

    /**
     * Any earlier observer in subscription is released first, so the field holds at most one; the
     * POLLING duration, unit and io scheduler go to C1.b_2.U0, and DeviceIdentityListener kind 0
     * is passed to the new observer.
     */
    public void restartPolling() {
        c2.d dataSetObserver = (c2.d) subscription;
        if (dataSetObserver != null) {
            Z1.a_2.a(dataSetObserver);
            subscription = null;
        }

        C1.b_2 polling = C1.b_2.U0(timing.Timeout.POLLING.duration,
                timing.Timeout.POLLING.unit,
                ((app.device3.ThreadPools) scheduler).io());
        c2.d pollingObserver = new c2.d(0, new app.social.ContinuityCallback(26), new DeviceIdentityListener(this, 0));
        polling.R0(pollingObserver);
        subscription = pollingObserver;
    }

    /**
     * Keeps entries accepted by ChannelFilter(1) at currentTime; above ten they are sorted with
     * DeviceTimestampComparator and cut to the first ten, so 14 matches in a cache of 20 log as
     * size(10 / 20). Both IdentityEntry values come from the same list. Only a set that differs
     * from lastResponses by equals is logged, stored and sent on identityFlow, so repeated
     * identical calls emit nothing. The log lists every cache entry, not only the chosen ones.
     */
    public void publishIdentityResponses(long currentTime) {
        HashMap deviceMap = (HashMap) deviceCache;
        List topDevices = (List) deviceMap.values().stream()
                .filter(new app.ble.ChannelFilter(1, currentTime, this))
                .collect(Collectors.toList());

        if (topDevices.size() > 10) {
            topDevices.sort(new DeviceTimestampComparator());
            topDevices = topDevices.subList(0, 10);
        }

        IdentitySet responseData = new IdentitySet(
                IdentityEntry.of(topDevices, true),
                IdentityEntry.of(topDevices, false)
        );

        if (!responseData.equals((IdentitySet) lastResponses)) {
            String deviceLog = (String) deviceMap.values().stream()
                    .map(new app.util.ValueMapper(29))
                    .collect(Collectors.joining("\n"));

            app.util.AppLog.info("DeviceIdentityRepository", "IdentityResponses",
                    responseData + ", size(" + topDevices.size() + " / " + deviceMap.size() + ") \n" + deviceLog);

            lastResponses = responseData;
            identityFlow.d(responseData);
        }
    }

    /**
     * subscription is released before the maps are cleared; pendingCache is untouched here and is
     * emptied by clearPending.
     */
    public void clearAll() {
        c2.d onDeviceEvent = (c2.d) subscription;
        if (onDeviceEvent != null) {
            Z1.a_2.a(onDeviceEvent);
            subscription = null;
        }

        synchronized (cacheLock) {
            ((HashMap) stateHolder).clear();
            ((HashMap) deviceCache).clear();
        }
    }

    /**
     * Skips work on an empty cache; otherwise DeviceCacheFilter gets this repository, the current
     * time and applyTask, and every entry it accepts is removed.
     */
    public void removeDevices(Function applyTask) {
        synchronized (cacheLock) {
            if (((HashMap) deviceCache).isEmpty() != Boolean.TRUE) {
                ((app.nsd.NsdServerRepository) clock).getClass();
                long expireTime = SystemClock.elapsedRealtime();
                ((HashMap) deviceCache).values().removeIf(new DeviceCacheFilter(this, expireTime, applyTask));
            }
        }
    }

    /**
     * Entries matched by ConnectionFilter(16) are dropped first, and the level is only acted on if
     * entries remain. Ordinal 0 calls clearAll; 1 and 2 stamp entries accepted by ConnectionFilter
     * 17 or 18 with TimestampSetter 0 or 1 and then publish; 3 publishes without stamping; higher
     * ordinals do nothing.
     */
    public void onStateChanged(VisibilityLevel connectionState) {
        HashMap deviceMap = (HashMap) deviceCache;
        deviceMap.values().removeIf(new app.util.ConnectionFilter(16));

        if (deviceMap.isEmpty() != Boolean.TRUE) {
            ((app.nsd.NsdServerRepository) clock).getClass();
            long eventTimestamp = SystemClock.elapsedRealtime();

            switch (connectionState.ordinal()) {
                case 0:
                    clearAll();
                    return;

                case 1:
                    deviceMap.values().stream()
                            .filter(new app.util.ConnectionFilter(17))
                            .forEach(new TimestampSetter(0, eventTimestamp));
                    publishIdentityResponses(eventTimestamp);
                    return;

                case 2:
                    deviceMap.values().stream()
                            .filter(new app.util.ConnectionFilter(18))
                            .forEach(new TimestampSetter(1, eventTimestamp));
                    publishIdentityResponses(eventTimestamp);
                    return;

                case 3:
                    publishIdentityResponses(eventTimestamp);
                    return;
            }
        }
    }
}
