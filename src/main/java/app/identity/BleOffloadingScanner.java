/*
 * Runs BLE scanning on an offloaded nano app and relays its advertising reports to a
 * caller-supplied consumer. sendCommand stores the consumer, chains a scan-start request after the
 * nano app is prepared, and subscribes to incoming nano packets; NanoEventHandler instances (codes
 * 0, 1 and 2) record start success or failure in nanoAppAvailable and turn packets into scan
 * results. Both subscriptions go into one shared CompositeDisposable, which connect disposes
 * before sending the stop command when scanStarted is set.
 */
package app.identity;

import app.util.AppLog;
import disposables.CompositeDisposable;
import app.nanoapp.NanoCommand;
import app.nanoapp.ServiceType;

import java.util.function.Consumer;

final public class BleOffloadingScanner implements bluetooth.Communicator {

    public boolean scanStarted ;
    public CompositeDisposable subscriptions = new CompositeDisposable(0);
    public Consumer resultConsumer = new app.connection.ActionDispatcher(4);
    public final app.repository.NanoAppManager nanoAppManager;
    public final app.device3.ThreadPools schedulers;
    public boolean nanoAppAvailable ;

    public BleOffloadingScanner( app.component.ComponentHolder serviceContainer ) {
        nanoAppManager = serviceContainer.getNetworkPolicy();
        this.schedulers = serviceContainer.getPageStore();

        nanoAppAvailable = nanoAppManager.isAvailable();
    }

    @Override public void sendCommand(bluetooth.ScanFilterSet types, boolean isPausable, app.util.ActionConsumer onCome ) {
        this.resultConsumer = onCome ;
        // connect() disposes this set, so a later sendCommand needs a fresh one for its
        // subscriptions to be tracked.
        if ( subscriptions.disposed )
            subscriptions = new CompositeDisposable(0);
        // nano 앱 준비 후 스캔 시작 요청: 성공 or 실패
        final app.task.Task prepared = nanoAppManager.prepareNanoApp();
        final app.task.Task startScan = new app.chain.Chain(prepared, new NanoAppScanStarter(this, types), 0);
        // Handler 0 receives the Boolean start result and handler 1 the error; both write
        // nanoAppAvailable.
        final observers.ConsumerObserver startObserver =
                new observers.ConsumerObserver(1, new NanoEventHandler(this, 0), new NanoEventHandler(this, 1));
        startScan.subscribe(startObserver);
        subscriptions.add(startObserver);

        // 수신된 nano 패킷 처리
        final app.reactive.Observable packets = nanoAppManager.observePackets().observeOn(this.schedulers.getDefaultScheduler());
        final observers.Cancellable packetSubscriber =
                new observers.Cancellable(
                        new NanoEventHandler(this, 2),
                        new app.social.ContinuityCallback(26 ));
        packets.subscribe(packetSubscriber);
        subscriptions.add(packetSubscriber);
    }

    @Override public void connect() {
        // Disposing first stops packet delivery before the stop command is sent.
        subscriptions.dispose();
        if ( scanStarted ) {
            scanStarted = false ;
            // A command whose type is SERVICE_TYPE_NOT_SET serves as the stop request to the nano
            // app.
            NanoCommand build = NanoCommand.newBuilder().setType(ServiceType.SERVICE_TYPE_NOT_SET).build();
            nanoAppManager.sendPacket( build.toByteArray() );
            AppLog.info("BleOffloadingScanner", "stopBleScan", "requested to nano app");
        }
    }

    @Override public void close() {
        throw null;
    }
}
