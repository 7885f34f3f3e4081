/*
 * Lazily creates and caches the app's repositories and services for one application context,
 * returning the same object on every later call. Each getter that creates an object does so while
 * holding lock, and because Java monitors are reentrant, a getter can call the getters of its
 * dependencies inside that lock, so one request such as hubClient may build much of the graph in a
 * single pass. The two NsdServerRepository instances and the ThreadPools are made in the
 * constructor and handed to most components. Several getters return one cached object under
 * different types, and some callers cast it back to its concrete class.
 */
package app.netutil;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.connection.SamsungAccountRepository;
import app.connection.PendingRequest;
import app.continuity.DefaultCallbacks;
import app.continuity.discovery.PhoneVisibilityRepository;
import app.device2.BuddyCertificateRepository;
import app.device2.CloudMdeRepository;
import app.device2.LocalDeviceRepository;
import app.device3.BleStateRepository;
import app.device3.DeviceNameRepository;
import app.device3.GnssMonitorRepository;
import app.device3.NullCallback;
import app.device3.ScreenOnRepository;
import app.device3.ThreadPools;
import app.device4.SemPlatform;
import app.nsd.NsdServerRepository;
import app.session.AppSessionManager;
import app.sharing.AwareTaskDispatcher;
import app.social.BluetoothAddressProvider;
import app.social.ChreNanoAppManager;
import app.social.CloudMdeSdkInterface;
import app.social.ContactHashRepository;
import app.social.ContinuityDiscoveryManager;
import app.social.MonitorLock;
import app.social.SocialServiceRepository;
import app.wifi.StandardPlusRepository;
import app.wifi.aware.AwareResourceChecker;
import app.wifi.aware.WifiStateManagerImpl;
import app.wifi.aware.WifiStateMonitor;

import broadcast.BroadcastManagerImpl;

import app.airplane.AirplaneModeRepository;

import app.component.ComponentHolder;

import app.registry.DeviceRegistry;
import app.registry.TimerProvider;

import app.options.ConnectionOptions;

import app.repository.AccountRepository;
import app.resource.DeviceResolver;
import app.resource.IdleHandler;
import app.lifecycle.ManagedResource;
import app.resource.SecurityStore;

import app.repository.AsyncSource;
import app.repository.ConfigStore;
import app.state.ConnectionStateHolder;
import app.state.Consumer2;
import app.store.DeviceStore;
import sources.EventSource;
import app.repository.MoseyProvider;
import app.repository.NanoAppManager;
import app.repository.RequestDispatcher;
import app.repository.ResourceProvider;

import app.aware.AwareEnvironment;
import app.environment.CacheProvider;
import app.environment.ResourceChecker;

import app.state.ConnectionState;

public final class ServiceContainer implements app.injection.AppComponent {

  public final Context appContext;

  /**
   * A second repository built exactly like storeA; many components take both, and the argument
   * order varies (BluetoothAddressProvider gets storeB first).
   */
  public final NsdServerRepository storeB;

  public final NsdServerRepository storeA;

  /**
   * Made in the constructor and handed to the HTTP client, session manager, config store and, on
   * the StandardPlus path, the push registry.
   */
  public final ThreadPools pageStore;

  /**
   * Set by getMoseyProvider to a BroadcastManagerImpl on storeB or a NullCallback; null before the
   * first call.
   */
  public MoseyProvider gatewayProvider = null;

  /**
   * Filled by getTransport on first call.
   */
  public BleStateRepository cacheStore = null;

  /**
   * Filled by getCache; getAwareModule returns the same object cast to BroadcastManagerImpl.
   */
  public BroadcastManagerImpl resolverFactory = null;

  /**
   * Filled by getResolver on first call.
   */
  public CloudMdeRepository cacheFactory = null;

  /**
   * Filled by getHttpClient on first call.
   */
  public BuddyCertificateRepository responseCache = null;

  /**
   * Filled by getConfigStore; it is a different LocalDeviceRepository from sessionRegistry.
   */
  public LocalDeviceRepository configProvider = null;

  public ContinuityDiscoveryManager bundleFactory = null;

  /** How many continuity discovery repositories use bundleFactory. */
  public int bundleFactoryUsers;

  /**
   * Filled by getSessionManager, using another LocalDeviceRepository constructor than
   * configProvider.
   */
  public LocalDeviceRepository sessionRegistry = null;

  /**
   * Filled by getCallbackSender on first call.
   */
  public PhoneVisibilityRepository requestRouter = null;

  /**
   * Filled by getDispatcher on first call.
   */
  public PendingRequest authManager = null;

  /**
   * Filled by getRetryManager on first call.
   */
  public DeviceNameRepository clientRegistry = null;

  /**
   * Filled by getTimerProvider; getDiscoveryRepository reads its entries map.
   */
  public ConnectionOptions eventSchedulerFactory = null;

  /**
   * Filled by getEventBus on first call.
   */
  public GnssMonitorRepository listenerRegistry = null;

  /**
   * Filled by getClock on first call.
   */
  public ConnectionState timerFactory = null;

  /**
   * Filled by getNetworkPolicy on first call.
   */
  public NanoAppManager loggerFactory = null;

  /**
   * Filled by getAwareResourceChecker; getGatewayProvider and getScanner return it too.
   */
  public AwareResourceChecker signalFactory = null;

  public MonitorLock retryPolicy = null;

  /**
   * Filled by getAwareEnvironment on first call.
   */
  public WifiStateManagerImpl threadPoolFactory = null;

  public ConnectionOptions pushFactory = null;

  public ConnectionOptions connectionOptions = null;
  /** The service running flags (ConnectionOptions kind 7), apart from the providers' repository above. */
  public ConnectionOptions networkStatsStore = null;

  /**
   * Made only inside getCallbackSender; no getter returns it.
   */
  public AirplaneModeRepository connectionFactory = null;

  /**
   * Filled by getPushRegistry on first call.
   */
  public DeviceStore deviceBinder = null;

  /**
   * Filled by getPrefs on first call.
   */
  public Consumer2 networkMonitor = null;

  /**
   * Filled by getLicenseChecker on first call.
   */
  public ScreenOnRepository deviceInfoProvider = null;

  /**
   * Filled by getThreadPool on first call.
   */
  public AwareTaskDispatcher dispatcher = null;

  /**
   * Filled by getSignalSource on first call.
   */
  public SocialServiceRepository storageBinder = null;

  /**
   * Filled by getTokenStore on first call.
   */
  public AppSessionManager tokenProvider = null;

  /**
   * Filled by getSecurityStore on first call.
   */
  public ContactHashRepository sessionStore = null;

  /**
   * Filled by getIdleHandler on first call.
   */
  public SamsungAccountRepository clockSource = null;

  /**
   * Guards every lazy creation; getters hold it while calling one another, which Java's reentrant
   * monitors allow.
   */
  public final Object lock = new Object();

  /**
   * Only the application context is kept, so the container never holds the shorter-lived context
   * it was given; storeA and storeB are separate repositories built the same way.
   */
  public ServiceContainer(Context context) {
    this.appContext = context.getApplicationContext();
    this.storeA = new NsdServerRepository(this.appContext);
    this.storeB = new NsdServerRepository(this.appContext);
    this.pageStore = new ThreadPools();
  }

  /**
   * The first call also builds the token store, mosey provider, clock and Aware environment, since
   * they are constructor arguments.
   */
  public final ResourceChecker getAwareResourceChecker() {
    synchronized (this.lock) {
      if (this.signalFactory == null) {
        this.signalFactory = new AwareResourceChecker(this.appContext, getTokenStore(), this.getMoseyProvider(), this.storeB, getClock(), this.storeA, getAwareEnvironment());
      }
      return this.signalFactory;
    }
  }

  public final AwareEnvironment getAwareEnvironment() {
    synchronized (this.lock) {
      // The WifiStateMonitor is created here and kept only inside the manager; no field of the
      // container holds it.
      if (this.threadPoolFactory == null) {
        this.threadPoolFactory = new WifiStateManagerImpl(this.appContext, this.storeA, this.storeB, new WifiStateMonitor(this.appContext, this.storeA, this.storeB));
      }
      return this.threadPoolFactory;
    }
  }

  public final Context getAppContext() {
    synchronized (this.lock) {
      return this.appContext;
    }
  }

  public final CacheProvider getCache() {
    synchronized (this.lock) {
      // Passes the container itself with kind 17; getAwareModule casts the result to
      // BroadcastManagerImpl, so that type must not change.
      if (this.resolverFactory == null) {
        this.resolverFactory = new BroadcastManagerImpl(this, 17);
      }
      return this.resolverFactory;
    }
  }

  public final AsyncSource getTransport() {
    synchronized (this.lock) {
      if (this.cacheStore == null) {
        this.cacheStore = new BleStateRepository(this.storeA, this.storeB, getThreadPool());
      }
      return this.cacheStore;
    }
  }

  public final ManagedResource getHttpClient() {
    synchronized (this.lock) {
      if (this.responseCache == null) {
        this.responseCache = new BuddyCertificateRepository(this.storeA, this.pageStore, getSignalSource());
      }
      return this.responseCache;
    }
  }

  public final CloudMdeRepository getResolver() {
    synchronized (this.lock) {
      if (this.cacheFactory == null) {
        // One BluetoothAddressProvider is shared by the repository and its SDK interface; storeB
        // comes first here.
        BluetoothAddressProvider bluetoothAddressProvider = new BluetoothAddressProvider(this.storeB, this.storeA);
        this.cacheFactory = new CloudMdeRepository(getIdleHandler(), this.storeA, bluetoothAddressProvider, new CloudMdeSdkInterface(this.appContext, bluetoothAddressProvider, this.storeA));
      }
      return this.cacheFactory;
    }
  }

  public final DeviceRegistry getTokenStore() {
    synchronized (this.lock) {
      if (this.tokenProvider == null) {
        this.tokenProvider = new AppSessionManager(this.storeA);
      }
      return this.tokenProvider;
    }
  }


  public final NanoAppManager getNetworkPolicy() {
    synchronized (this.lock) {
      if (this.loggerFactory == null) {
        // Chosen once: CHRE support on storeA gives ChreNanoAppManager, otherwise DefaultCallbacks
        // kind 17; a later change in support is not seen.
        if (getStoreA().isChreSupported()) {
          this.loggerFactory = new ChreNanoAppManager(this.appContext, this.storeA);
        } else {
          this.loggerFactory = new DefaultCallbacks(17, false);
        }
      }
      return this.loggerFactory;
    }
  }




  public final LocalDeviceRepository getSessionManager() {
    synchronized (this.lock) {
      if (this.sessionRegistry == null) {
        // The kind-13 BroadcastManagerImpl wraps the same resolver, HTTP client, config store and
        // security store as the repository it is passed to; this also builds the callback sender.
        CloudMdeRepository resolver = getResolver();
        ManagedResource httpClient = getHttpClient();
        ContactHashRepository securityStore = getSecurityStore();
        this.sessionRegistry = new LocalDeviceRepository(httpClient, resolver, getTokenStore(), new BroadcastManagerImpl(resolver, httpClient, getConfigStore(), securityStore, 13), securityStore, getCallbackSender(), this.pageStore, this.storeA);
      }
      return this.sessionRegistry;
    }
  }

  public final DeviceNameRepository getRetryManager() {
    synchronized (this.lock) {
      if (this.clientRegistry == null) {
        this.clientRegistry = new DeviceNameRepository(this.appContext, this.storeA);
      }
      return this.clientRegistry;
    }
  }



  public final TimerProvider getTimerProvider() {
    synchronized (this.lock) {
      // ConnectionOptions kind 3; getDiscoveryRepository casts it back to ConnectionOptions, so
      // the concrete type must stay.
      if (this.eventSchedulerFactory == null) {
        this.eventSchedulerFactory = new ConnectionOptions(3);
      }
      return this.eventSchedulerFactory;
    }
  }





  public final GnssMonitorRepository getEventBus() {
    synchronized (this.lock) {
      if (this.listenerRegistry == null) {
        this.listenerRegistry = new GnssMonitorRepository(this.appContext, this.storeA);
        // Runs under the same lock as construction, so callers of getEventBus never get the
        // repository before eventRegistry is set; the cast throws ClassCastException if
        // CoreProvider returns another implementation.
        this.listenerRegistry.eventRegistry = ((core.AppRepositoriesImpl) core.CoreProvider.repositories(this.appContext)).systemEventRegistry();
      }
      return this.listenerRegistry;
    }
  }



  public final ConfigStore getConfigStore() {
    synchronized (this.lock) {
      if (this.configProvider == null) {
        // getWifiRepository and hubClient cast this back to LocalDeviceRepository, which holds
        // because only that class is created here.
        this.configProvider = new LocalDeviceRepository(this.appContext, getHttpClient(), getResolver(), getSecurityStore(), getClock(), this.pageStore, this.storeA);
      }
      return this.configProvider;
    }
  }

  public final PendingRequest getDispatcher() {
    synchronized (this.lock) {
      if (this.authManager == null) {
        this.authManager = new PendingRequest(getThreadPool(), this.storeA);
      }
      return this.authManager;
    }
  }

  public final MoseyProvider getMoseyProvider() {
    synchronized (this.lock) {
      if (this.gatewayProvider == null) {
        NsdServerRepository store = getStoreA();
        // The result of the package lookup is cached on the repository
        if ((Boolean) store.moseyInstalled == null) {
          try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is
            // recorded as false.
            store.moseyInstalled = ((Context) store.context).getPackageManager().getPackageInfo("com.google.android.mosey", 0) != null;
          } catch (PackageManager.NameNotFoundException e) {
            store.moseyInstalled = Boolean.FALSE;
          }
        }
        // An installed package gives a BroadcastManagerImpl on storeB, otherwise a NullCallback;
        // the choice is fixed after the first call.
        if ((Boolean) store.moseyInstalled)
          this.gatewayProvider = new BroadcastManagerImpl(this.storeB);
        else
          this.gatewayProvider = new NullCallback();
      }
      return this.gatewayProvider;
    }
  }

  public final NsdServerRepository getStoreB() {
    synchronized (this.lock) {
      return this.storeB;
    }
  }

  public final AwareTaskDispatcher getThreadPool() {
    synchronized (this.lock) {
      if (this.dispatcher == null) {
        // The transport, dispatcher and callback sender all share this one instance.
        this.dispatcher = new AwareTaskDispatcher(this.appContext, 4);
      }
      return this.dispatcher;
    }
  }

  public final ContactHashRepository getSecurityStore() {
    synchronized (this.lock) {
      if (this.sessionStore == null) {
        this.sessionStore = new ContactHashRepository(this.appContext, this.storeA, this.getSignalSource());
      }
      return this.sessionStore;
    }
  }

  public final PhoneVisibilityRepository getCallbackSender() {
    synchronized (this.lock) {
      if (this.requestRouter == null) {
        synchronized (this.lock) {
          // The airplane-mode repository is created only here, so connectionFactory stays null
          // until the first getCallbackSender call.
          if (this.connectionFactory == null){
            this.connectionFactory = new AirplaneModeRepository(this.storeA);
          }
        }
        AsyncSource asyncSource = getTransport();
        MoseyProvider gatewayProvider = getMoseyProvider();
        NsdServerRepository storeA = this.storeA;
        SamsungAccountRepository idleHandler = getIdleHandler();
        AwareTaskDispatcher awareTaskDispatcher = getThreadPool();
        this.requestRouter = new PhoneVisibilityRepository(this.connectionFactory, asyncSource, gatewayProvider, storeA, idleHandler, awareTaskDispatcher);
      }
      return this.requestRouter;
    }
  }

  public final ConnectionStateHolder getClock() {
    synchronized (this.lock) {
      if (this.timerFactory == null) {
        this.timerFactory = new ConnectionState();
      }
      return this.timerFactory;
    }
  }

  public final Consumer2 getPrefs() {
    synchronized (this.lock) {
      if (this.networkMonitor == null) {
        this.networkMonitor = new DefaultCallbacks(18, false);
      }
      return this.networkMonitor;
    }
  }

  public final SamsungAccountRepository getIdleHandler() {
    synchronized (this.lock) {
      if (this.clockSource == null) {
        this.clockSource = new SamsungAccountRepository(this.storeA);
      }
      return this.clockSource;
    }
  }

  public final ThreadPools getPageStore() {
    synchronized (this.lock) {
      return this.pageStore;
    }
  }

  public final ResourceProvider getLicenseChecker() {
    synchronized (this.lock) {
      if (this.deviceInfoProvider == null) {
        this.deviceInfoProvider = new ScreenOnRepository(this.storeA);
      }
      return this.deviceInfoProvider;
    }
  }



  public final AccountRepository getSignalSource() {
    synchronized (this.lock) {
      if (this.storageBinder == null) {
        this.storageBinder = new SocialServiceRepository(this.appContext, this.storeA);
      }
      return this.storageBinder;
    }
  }



  public final DeviceStore getPushRegistry() {
    synchronized (this.lock) {
      if (this.deviceBinder == null) {
        // API 33 or newer with SemPlatform.available selects StandardPlusRepository; anything else
        // gets a ConnectionOptions on the context, decided once.
        if (Build.VERSION.SDK_INT >= 33 && SemPlatform.available) {
          this.deviceBinder = new StandardPlusRepository(this.appContext, this.storeA, this.storeB, this.pageStore);
        } else {
          this.deviceBinder = new ConnectionOptions(this.appContext);
        }
      }
      return this.deviceBinder;
    }
  }

  public final NsdServerRepository getStoreA() {
    synchronized (this.lock) {
      return this.storeA;
    }
  }

  /** The authentication record handed to the auth factory; it lives as long as the container. */
  public final app.session.AuthMeter authMeter = new app.session.AuthMeter() {
  };

  public app.manager.DiscoveryManager discoveryManager = null;

  public final app.session.AuthMeter getAuthMeter() {
    return this.authMeter;
  }

  /** The local device repository the discovery responder follows (this device's identity). */
  @Override
  public final LocalDeviceRepository getWifiRepository() {
    // The cast holds because getConfigStore only creates LocalDeviceRepository objects.
    return (LocalDeviceRepository) getConfigStore();
  }

  /** Creates the objects that must run from start-up: Wi-Fi state and the Aware resource check. */
  @Override
  public final Object getStartupComponent() {
    // Also creates the token store, mosey provider and clock that the checker needs.
    return getAwareResourceChecker();
  }

  /** The devices the discovery view models see; one per process. */
  public final app.manager.DiscoveryManager getDiscoveryRepository() {
    synchronized (this.lock) {
      if (this.discoveryManager == null) {
        // Its devices are the nearby-device store that connection requests look peers up in.
        ConnectionOptions store = (ConnectionOptions) getTimerProvider();
        this.discoveryManager = new app.manager.DiscoveryManager((java.util.concurrent.ConcurrentHashMap) store.entries);
        // Each newly seen device goes into the discovery history that the service dump prints
        // and to the store's updates subject.
        this.discoveryManager.observer = (app.observer.DeviceObserver) device -> {
            // The history is written before the store is updated, and the device name is masked
            // before it is recorded.
            app.util.AppLog.history.record("Discovery", "found " + app.device4.PrivacyMask.maskText(device.name));
            store.put(device);
        };
      }
      return this.discoveryManager;
    }
  }

  /** The radios as the utility provider reaches them: the Aware resource checker. */
  public final AwareResourceChecker getGatewayProvider() {
    // The cast holds because getAwareResourceChecker only ever stores an AwareResourceChecker;
    // getScanner returns the same object.
    return (AwareResourceChecker) getAwareResourceChecker();
  }

  public final app.aware.module.AwareModule getAwareModule() {
    return (BroadcastManagerImpl) getCache();
  }

  public final app.scan.DiscoveryScanner getScanner() {
    return getGatewayProvider();
  }

  public final app.device.DeviceInfoSource getDeviceInfoSource() {
    // Same object as getConfigStore returns.
    return getWifiRepository();
  }

  public final NsdServerRepository getSystemServices() {
    return getStoreA();
  }

  public app.hub.HubClient hubClient = null;

  public app.contexthub.ContextHubManager hubManager = null;

  public app.identity.IdentityPacketContext identityContext = null;

  public app.identity.RequestSourceAdapter requestAdapter = null;

  /** The identity hub over the device repository. */
  @Override
  public final app.hub.HubClient hubClient() {
    synchronized (this.lock) {
      if (this.hubClient == null) {
        // The first call builds the session manager, config store and callback sender, and with
        // them most of the container.
        this.hubClient = new app.hub.HubClient(getSessionManager(), (LocalDeviceRepository) getConfigStore(), getCallbackSender());
      }
      return this.hubClient;
    }
  }

  @Override
  public final app.contexthub.ContextHubManager contextHubManager() {
    synchronized (this.lock) {
      if (this.hubManager == null) {
        // Wraps whichever implementation getNetworkPolicy chose, CHRE-backed or not.
        this.hubManager = new app.contexthub.ContextHubManager(getNetworkPolicy());
      }
      return this.hubManager;
    }
  }

  /** What the identity responder builds its packets from. */
  public final app.identity.IdentityPacketContext packetContext() {
    synchronized (this.lock) {
      if (this.identityContext == null) {
        // Both get the container itself, so they can reach any of its getters; the
        // DeviceCapabilities object is created here and nowhere else in the container.
        this.identityContext = new app.identity.IdentityPacketContext(this, new app.command.DeviceCapabilities(this));
      }
      return this.identityContext;
    }
  }

  /** The discovery requests seen by the scanner. */
  public final app.identity.RequestSourceAdapter requestSource() {
    synchronized (this.lock) {
      if (this.requestAdapter == null) {
        this.requestAdapter = new app.identity.RequestSourceAdapter();
      }
      return this.requestAdapter;
    }
  }

  /** The BLE state repository, under the name the advertiser reads it. */
  public final AsyncSource getConfig() {
    return getTransport();
  }
}
