/*
 * Runnable that carries out one of several unrelated deferred jobs on the target given at
 * construction, picked by type. Values 0 to 13 each select a job, and any other value releases an
 * aware publish session. Each branch casts the target to the class its job needs, so a mismatched
 * type and target throw ClassCastException when run. The jobs include logging a session summary,
 * starting a settings activity, stopping or re-arming the discovery service, sending an internal
 * command, loading emoji font metadata, dispatching process lifecycle events, loading stored
 * tokens and releasing observers.
 */
package app.connection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.Trace;

import com.samsung.android.mdx.kit.discovery.impl.viewImpl.DeviceDiscoveryService;

import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import app.ble.SocketChannelServer;
import broadcast.BroadcastManagerImpl;
import app.common.LoadCallback;
import app.connection2.MappedFiles;
import continuity.SessionRegistry;
import continuity.core.ChannelHolder;
import continuity.core.CommandManager;
import continuity.core.ServiceRegistry;
import continuity.core.ServiceHolder;
import continuity.core.SharedState;
import app.device3.BleStateRepository;
import app.discovery.DiscoveryCallbackList;
import app.fonts.FontInfo;
import app.identity.Advertiser;
import app.metadata.MetadataReader;
import app.nsd.NsdServerRepository;
import app.options.ConnectionOptions;
import app.provider.FontProviderHelper;
import app.resource.ResourceReleaser;
import app.session.AppSessionManager;
import secureprefs.EncryptedPrefs;
import observers.ConsumerObserver;
import app.typeface.TypefaceBuilder;
import app.util.ActionConsumer;
import app.util.AppLog;
import app.util.ConnectionFilter;
import app.wifi.StandardPlusRepository;
import app.wifi.aware.AwarePublisher;
import app.wifi.aware.DiscoveryConfig;
import auth.AuthRequestManager;
import auth.token.TokenLoader;
import wifi.p2p.P2pHelperImpl;

public final class TaskRunner implements Runnable {
    public final Object target;
    public final int type;

    /**
     * Arguments arrive as (type, target). One instance can be posted repeatedly, as the
     * callback-died job does with the discovery service's unbind task.
     */
    public TaskRunner(int i4, Object obj) {
        this.type = i4;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i4 = this.type;
        Object obj = this.target;
        switch (i4) {
            case 0:
                ConnectionRequestManager connectionRequestManager = (ConnectionRequestManager) obj;
                // Keeps the session entries that pass ConnectionFilter variant 15 and hands them
                // to logSummary as a list. Streaming a ConcurrentHashMap's values does not throw
                // when entries change meanwhile, but the list may miss concurrent updates.
                connectionRequestManager.eventBus.logSummary((List) ((ConcurrentHashMap) ((ConnectionOptions) connectionRequestManager.sessionRepository).entries).values().stream().filter(new ConnectionFilter(15)).collect(Collectors.toList()));
                return;
            case 1:
                ((Advertiser) obj).tick();
                return;
            case 2:
                BroadcastManagerImpl broadcastManagerImpl = (BroadcastManagerImpl) obj;
                broadcastManagerImpl.getClass();
                try {
                    Intent intent = new Intent();
                    // Starts a fixed activity, named by explicit package and class, with two
                    // integer extras.
                    intent.setClassName("com.android.settings", "com.samsung.android.settings.wifi.WifiWarning");
                    // setFlags replaces every flag, so NEW_TASK has to be added after it. NEW_TASK
                    // is needed when an activity is started from a Context that is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("req_type", 0);
                    intent.putExtra("extra_type", 1);
                    ((Context) broadcastManagerImpl.context).startActivity(intent);
                    return;
                } catch (Exception e10) {
                    AppLog.errorWithCause("BroadcastManagerImpl", "startHotSpotDisableActivity", e10);
                    return;
                }
            case 3:
                DeviceDiscoveryService deviceDiscoveryService = (DeviceDiscoveryService) obj;
                P2pHelperImpl p2pHelperImpl = deviceDiscoveryService.viewModel;
                // The service stays alive while its helper reports a created group. Otherwise the
                // running flag is cleared before stopSelf.
                if (p2pHelperImpl != null && p2pHelperImpl.hasCreatedGroup) {
                    AppLog.info("DeviceDiscoveryService", "stopSelfRunnable", "skip - in discovery");
                    return;
                }
                AppLog.info("DeviceDiscoveryService", "stopSelfRunnable", "stopSelf");
                ConnectionOptions connectionOptions = deviceDiscoveryService.runningState;
                if (connectionOptions != null) {
                    ((AtomicBoolean) connectionOptions.entries).set(false);
                }
                deviceDiscoveryService.stopSelf();
                return;
            case 4:
                DiscoveryCallbackList discoveryCallbackList = (DiscoveryCallbackList) obj;
                AppLog.error("DeviceDiscoveryService", "onCallbackDied", "died");
                // When a discovery callback dies, discovery is stopped and the service's unbind
                // timeout task is re-armed. Removing the task first keeps only one copy pending,
                // and that copy runs 30000 ms (30 seconds) later.
                DeviceDiscoveryService deviceDiscoveryService2 = discoveryCallbackList.service;
                P2pHelperImpl p2pHelperImpl2 = deviceDiscoveryService2.viewModel;
                if (p2pHelperImpl2 != null) {
                    p2pHelperImpl2.stopDiscovery();
                }
                Handler handler = deviceDiscoveryService2.handler;
                TaskRunner unbindTimeoutTask = deviceDiscoveryService2.unbindTimeoutTask;
                handler.removeCallbacks(unbindTimeoutTask);
                handler.postDelayed(unbindTimeoutTask, 30000L);
                return;
            case 5:
                BroadcastManagerImpl channel = ((ChannelHolder) obj).channel;
                ((ServiceRegistry) channel.registry).pending.remove(Integer.valueOf(10));
                ((ServiceHolder) channel.context).getClass();
                return;
            case 6:
                SessionRegistry sessionRegistry = (SessionRegistry) obj;
                ((ServiceHolder) sessionRegistry.callbacks).service = null;
                CommandManager commandManager = (CommandManager) sessionRegistry.lock;
                commandManager.getClass();
                int i10 = SharedState.state.state;
                Message objectMessage = Message.obtain();
                objectMessage.arg1 = i10;
                objectMessage.what = 2003;
                commandManager.sendInternalCommand(objectMessage);
                return;
            case 7:
                StandardPlusRepository standardPlusRepository = (StandardPlusRepository) obj;
                standardPlusRepository.getClass();
                try {
                    // Fetches the chip handle; any failure is logged under the constructor tag,
                    // and the runner returns normally.
                    standardPlusRepository.getChipHandle();
                    return;
                } catch (Exception e11) {
                    AppLog.errorWithCause("StandardPlusRepository", "constructor", e11);
                    return;
                }
            case 8:
                FontRequestEmojiCompatConfig.FontRequestMetadataLoader loader = (FontRequestEmojiCompatConfig.FontRequestMetadataLoader) obj;
                // Returns without doing any work if the callback is already gone. The check is
                // made under the loader's lock, the same lock used when the callback is read again
                // below.
                synchronized (loader.mLock) {
                    if (loader.mCallback == null) {
                        return;
                    }
                }
                try {
                    FontInfo fontInfo = loader.retrieveFontInfo();
                    int resultCode = fontInfo.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.mLock) {
                        }
                    }
                    // Any result code other than 0 becomes a RuntimeException that is caught
                    // below; for example, code 1 reports "fetchFonts result is not OK. (1)" to
                    // onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    BroadcastManagerImpl metadataRepo;
                    try {
                        // Both trace sections are closed in finally blocks, so they stay balanced
                        // even when building the typeface, mapping the file or reading the
                        // metadata throws.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontProviderHelper fontProviderHelper = loader.mFontProviderHelper;
                        Context context = loader.mContext;
                        fontProviderHelper.getClass();
                        Typeface typeface = TypefaceBuilder.build(context, new FontInfo[]{fontInfo}, 0);
                        MappedByteBuffer buffer = MappedFiles.map(loader.mContext, fontInfo.uri);
                        // The typeface and the mapped font file are both required; a null from
                        // either one becomes a failure reported through onFailed.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            // The metadata read from the mapped buffer is combined with the
                            // typeface into the object that is handed to onLoaded.
                            metadataRepo = new BroadcastManagerImpl(typeface, MetadataReader.read(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock, because loading ran outside it.
                    // cleanUp follows on both the success path and the failure path.
                    synchronized (loader.mLock) {
                        LoadCallback callback = loader.mCallback;
                        if (callback != null) {
                            callback.onLoaded(metadataRepo);
                        }
                    }
                    loader.cleanUp();
                } catch (Throwable th) {
                    synchronized (loader.mLock) {
                        LoadCallback callback = loader.mCallback;
                        if (callback != null) {
                            callback.onFailed(th);
                        }
                    }
                    loader.cleanUp();
                }
                return;
            case 9:
                ProcessLifecycleOwner lifecycleOwner = (ProcessLifecycleOwner) obj;
                LifecycleRegistry lifecycleRegistry = lifecycleOwner.registry;
                // ON_PAUSE is dispatched only when the resumed counter is zero. ON_STOP is
                // dispatched only when the started counter is zero and a pause was already sent,
                // so a stop never goes out before its pause. The two flags record what was
                // dispatched.
                if (lifecycleOwner.resumedCounter == 0) {
                    lifecycleOwner.pauseSent = true;
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (lifecycleOwner.startedCounter == 0 && lifecycleOwner.pauseSent) {
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    lifecycleOwner.stopSent = true;
                    return;
                }
                return;
            case 10:
                SocketChannelServer.acceptLoop((SocketChannelServer) obj);
                return;
            case 11:
                ((AuthRequestManager) obj).runQueue();
                return;
            case 12:
                AppSessionManager appSessionManager = (AppSessionManager) obj;
                try {
                    // A null SharedPreferences is treated as an empty map, so nothing is loaded or
                    // written. Any non-null store must be an EncryptedPrefs.
                    SharedPreferences sharedPreferences = appSessionManager.getSharedPreferences();
                    Map all = sharedPreferences != null ? ((EncryptedPrefs) sharedPreferences).getAll() : Collections.EMPTY_MAP;
                    if (!all.isEmpty()) {
                        ((NsdServerRepository) appSessionManager.fourth).getClass();
                        long currentTimeMillis = System.currentTimeMillis();
                        ArrayList arrayList = new ArrayList(all.size());
                        // Each stored entry is passed to TokenLoader with one timestamp taken
                        // before the loop, so every entry is judged against the same time;
                        // TokenLoader may add items to arrayList.
                        all.forEach(new TokenLoader(appSessionManager, currentTimeMillis, arrayList));
                        // A single editor is opened only when items were collected. ActionConsumer
                        // variant 12 applies each item to it, and apply writes the changes
                        // asynchronously.
                        if (!arrayList.isEmpty()) {
                            SharedPreferences.Editor edit = ((EncryptedPrefs) sharedPreferences).edit();
                            arrayList.forEach(new ActionConsumer(12, edit));
                            edit.apply();
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e12) {
                    AppLog.errorWithCause("TokenStorage", "loadTokens", e12);
                    return;
                }
            case 13:
                BleStateRepository bleStateRepository = (BleStateRepository) obj;
                // The pending observer is released and nulled before Bluetooth is marked enabled,
                // so a later run cannot release it a second time.
                ConsumerObserver consumerObserver = bleStateRepository.pendingDisposable;
                if (consumerObserver != null) {
                    ResourceReleaser.release(consumerObserver);
                    bleStateRepository.pendingDisposable = null;
                }
                bleStateRepository.setBluetoothEnabled(true);
                return;
            default:
                AwarePublisher awarePublisher = (AwarePublisher) obj;
                DiscoveryConfig discoveryConfig = awarePublisher.publishKey;
                // The match filter is cleared on the publish config before the session is released
                // with it. The publish task is then released and nulled when present.
                discoveryConfig.matchFilter = null;
                awarePublisher.releaseSession(discoveryConfig);
                ConsumerObserver consumerObserver2 = awarePublisher.publishTask;
                if (consumerObserver2 != null) {
                    ResourceReleaser.release(consumerObserver2);
                    awarePublisher.publishTask = null;
                    return;
                }
                return;
        }
    }
}
