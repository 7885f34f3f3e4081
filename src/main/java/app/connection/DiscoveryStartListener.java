/*
 * Starts discovery in two steps, chosen by the constructor's integer. Kind 0 marks the use case
 * running and empties its caches. Any other kind starts the NSD and continuity scanners that
 * settings enable and sets an aware-event handler as the continuity manager's sink. When
 * pre-enable is supported, it also marks the manager paused and replaces its binder with a new
 * CompositeDisposable holding three subscriptions, all observed on the discovery scheduler.
 * stopDiscovery later disposes that binder.
 */
package app.connection;

import app.continuity.discovery.BleCallbackDispatcher;
import app.continuity.discovery.ConnectionEventHandler;
import app.continuity.discovery.ContinuityDiscoveryManager;
import app.continuity.discovery.PhoneVisibilityRepository;
import disposables.CompositeDisposable;
import app.functional.ObjectConsumer;
import observers.Cancellable;
import app.options.ConnectionOptions;
import app.reactive.Observable;
import app.social.ContinuityCallback;
import sources.CombinedSource;
import source.MappedSource;
import app.state.ConnectionState;
import app.state.BooleanStateHolder;
import app.text.StringUtils;
import app.device3.ThreadPools;
import app.wifi.aware.AwareAttachManager;
import app.wifi.aware.AwareSessionBase;
import app.wifi.aware.WifiStateManagerImpl;

public final class DiscoveryStartListener implements ObjectConsumer {

    public final DiscoveryRequestUseCaseImpl useCase;
    public final int kind;

    public DiscoveryStartListener(DiscoveryRequestUseCaseImpl useCase, int i) {
        this.kind = i;
        this.useCase = useCase;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                // stopDiscovery does nothing unless running is true. Clearing here drops records
                // and timers left over from an earlier session.
                this.useCase.running = true;
                this.useCase.clearCaches();
                return;
            default:
                ConnectionState state = (ConnectionState) this.useCase.settings;
                if (state.nsdEnabled) {
                    // Each source gets its own handler kind, 1 for NSD and 2 for continuity; the
                    // NSD scanner is the one held in awareScanner.
                    this.useCase.awareScanner.startDiscovery(new DiscoveryEventHandler(this.useCase, 1));
                }
                if (state.continuityEnabled) {
                    this.useCase.continuityScanner.startDiscovery(new DiscoveryEventHandler(this.useCase, 2));
                }
                ContinuityDiscoveryManager m = this.useCase.scanController;
                DiscoveryEventHandler newLis = new DiscoveryEventHandler(this.useCase, 3);
                ThreadPools sche = m.scheduler;
                // The sink is always the kind-3 aware handler, even when pre-enable is unsupported
                // and nothing else is wired.
                m.sink = newLis;
                if (((AwareAttachManager) ((PhoneVisibilityRepository) m.requestGate).context).isPreEnableSupported()) {
                    m.paused = true;
                    CompositeDisposable disposable = m.binder;
                    // An older binder is disposed first, so a repeated start does not leave
                    // earlier subscriptions running.
                    if (disposable != null) {
                        disposable.dispose();
                        m.binder = null;
                    }
                    CompositeDisposable group = m.binder = new CompositeDisposable(0);
                    ConnectionOptions ctx = (ConnectionOptions) m.eventBus;
                    BooleanStateHolder enabledHolder = (BooleanStateHolder) ctx.updates;
                    CombinedSource combined = StringUtils.combineLatest(enabledHolder, enabledHolder);
                    ConnectionEventHandler mapper = new ConnectionEventHandler(m, 2);
                    // First subscription: combined updates from the options holder, mapped through
                    // ConnectionEventHandler(m, 2) and consumed by ConnectionEventHandler(m, 3).
                    Observable observable2 = new MappedSource(combined, mapper, 3).observeOn(sche.getDiscoveryScheduler());
                    ConnectionEventHandler consumer = new ConnectionEventHandler(m, 3);
                    ContinuityCallback callback = new ContinuityCallback(26);
                    Cancellable disposable2 = new Cancellable(consumer, callback);
                    observable2.subscribe(disposable2);
                    WifiStateManagerImpl wifiManager = (WifiStateManagerImpl) m.environment;
                    // enabled is seeded with the current aware availability before the P2P-state
                    // subscription starts delivering changes to ConnectionEventHandler(m, 1).
                    m.enabled = wifiManager.isAwareAvailable();
                    BooleanStateHolder holder = wifiManager.settings.p2pStateListeners;
                    Observable observable3 = StringUtils.combineLatest(holder, holder).observeOn(sche.getDiscoveryScheduler());
                    ConnectionEventHandler consumer2 = new ConnectionEventHandler(m, 1);
                    ContinuityCallback callback2 = new ContinuityCallback(26);
                    Cancellable managerObserver = new Cancellable(consumer2, callback2);
                    observable3.subscribe(managerObserver);
                    Observable awareRx = ((AwareSessionBase) m.serviceRegistry).observeEvents();

                    BleCallbackDispatcher function3 = new BleCallbackDispatcher(0);
                    // Third subscription: aware session events mapped by BleCallbackDispatcher(0)
                    // and consumed by ConnectionEventHandler(m, 0).
                    Observable observable10 = new MappedSource(awareRx, function3, 3).observeOn(sche.getDiscoveryScheduler());
                    ConnectionEventHandler consumer3 = new ConnectionEventHandler(m, 0);
                    ContinuityCallback callback3 = new ContinuityCallback(26);
                    Cancellable disposable3 = new Cancellable(consumer3, callback3);
                    observable10.subscribe(disposable3);
                    // All three subscriptions go into the binder so that stopDiscovery can dispose
                    // them together.
                    group.addAll(disposable2, managerObserver, disposable3);
                    return;
                }
                return;
        }
    }
}
