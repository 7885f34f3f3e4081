/*
 * Keeps one BLE scan request flag per ScanFilterSet and reduces the set flags to one effective
 * scan type by priority. Callers set or clear a flag through updateScanType; requestScan then
 * posts message 3 to the main-looper timerHandler, but only when the effective type changes. Usage
 * is reference counted: startRepository increments the count and subscribes to BLE state changes
 * once, and close decrements it, tearing down pending messages, the state stream, the running scan
 * and all request flags when it reaches zero. stopBleScan ends a running scan through the
 * Communicator and records when it stopped.
 */
package app.identity;

import android.os.Looper;
import android.os.SystemClock;

import app.connection.CallbackDispatcher;
import app.nsd.NsdServerRepository;
import app.util.AppLog;
import disposables.CompositeDisposable;
import app.text.StringUtils;

import java.util.Arrays;

final public class BleScanRepository implements bluetooth.Notifier {

    public boolean scanActive;
    public boolean scanRequested;
    public bluetooth.Communicator scanner ;
    public app.state.BooleanStateHolder scanSubject;
    public CompositeDisposable initSubscriptions;
    public long lastStopTime ;

    // scan request 가 있는 종류의 값을 갖고 있음
    public final boolean[] activeScanTypes = new boolean[bluetooth.ScanFilterSet.ALL.ordinal() + 1];
    public final Object lock = new Object();

    public bluetooth.ScanFilterSet currentScanType = bluetooth.ScanFilterSet.NONE;
    public int refCount = 0 ;
    public final TimerHandler timerHandler = new TimerHandler(this, Looper.getMainLooper(),1);
    /** timerHandler under the name the state listener uses. */
    public final android.os.Handler handler = timerHandler;
    /** A scan is running (kept with scanActive). */
    public boolean scanState;
    /** startRepository ran at least once (init). */
    public boolean started;

    public final NsdServerRepository metrics ;
    public final app.repository.AsyncSource settings;
    public final app.repository.ResourceProvider resources;
    public final BleScanner resultSink;
    public final BleOffloadingScanner nanoScanner;

    public BleScanRepository( app.component.ComponentHolder serviceContainer, BleScanner sink, BleOffloadingScanner nanoScanner ) {
        AppLog.info("BleScanRepository", "BleScanRepository", "hashCode=" + hashCode());
        this.metrics = serviceContainer.getStoreA();
        this.settings = serviceContainer.getTransport();
        this.resources = serviceContainer.getLicenseChecker();
        resultSink = sink;
        this.nanoScanner = nanoScanner;
    }

    public sources.EventSource getScanStream() {
        if ( scanSubject == null )
            scanSubject = new app.state.BooleanStateHolder();
        return StringUtils.asEventSource(scanSubject, scanSubject);
    }

    public bluetooth.ScanFilterSet computeScanType() {
        synchronized ( lock ) {
            // Priority runs ALL, LEGACY_ALL, REQUEST_ONLY, COMMAND_ONLY,
            // REQUEST_FROM_MDE_DEVICE_ONLY, else NONE; for example, REQUEST_ONLY and COMMAND_ONLY
            // requested together yield LEGACY_ALL rather than either one.
            if ( activeScanTypes[bluetooth.ScanFilterSet.ALL.ordinal()] )
                return bluetooth.ScanFilterSet.ALL;
            else if ( activeScanTypes[bluetooth.ScanFilterSet.LEGACY_ALL.ordinal()] )
                return bluetooth.ScanFilterSet.LEGACY_ALL;
            else if ( activeScanTypes[bluetooth.ScanFilterSet.REQUEST_ONLY.ordinal()] ) {
                if ( activeScanTypes[bluetooth.ScanFilterSet.COMMAND_ONLY.ordinal()] )
                    return bluetooth.ScanFilterSet.LEGACY_ALL;
                return bluetooth.ScanFilterSet.REQUEST_ONLY;
            }
            else if ( activeScanTypes[bluetooth.ScanFilterSet.COMMAND_ONLY.ordinal()] )
                return bluetooth.ScanFilterSet.COMMAND_ONLY;
            else if( activeScanTypes[bluetooth.ScanFilterSet.REQUEST_FROM_MDE_DEVICE_ONLY.ordinal()])
                return bluetooth.ScanFilterSet.REQUEST_FROM_MDE_DEVICE_ONLY;
            return bluetooth.ScanFilterSet.NONE;
        }

    }

    @Override public void close() {
        refCount--;
        StringUtils.appendAndLog(new StringBuilder("RefCount:"), refCount, "BleScanRepository", "close");
        // Only the last close tears down; earlier closes just lower the count.
        if ( refCount == 0 ) {
            AppLog.info("BleScanRepository", "destroy", "hashCode: " + Integer.toHexString(hashCode()));
            if ( initSubscriptions != null) {
                initSubscriptions.dispose();
                initSubscriptions = null;
            }
            // Passing null drops every pending message, so no queued scan update runs after
            // teardown.
            timerHandler.removeCallbacksAndMessages(null);
            if (scanSubject != null) {
                scanSubject.complete();
                scanSubject = null;
            }
            if ( scanActive ) {
                stopBleScan();
                scanActive = false;
            }
            synchronized (lock) {
                Arrays.fill(activeScanTypes, false);
            }
        }
    }

    public void startRepository() {
        refCount++;
        StringUtils.appendAndLog(new StringBuilder("RefCount:"), refCount, "BleScanRepository", "initialize");
        // The state subscription is made only when no live set exists, so repeated starts just
        // raise the count.
        if( initSubscriptions == null || initSubscriptions.disposed ) {
            initSubscriptions = new CompositeDisposable(0);
            // ble 상태 변화 구독
            final app.reactive.Observable states = settings.observeState();
            final observers.Cancellable stateSubscriber =
                    new observers.Cancellable(new CallbackDispatcher(3, this), new app.social.ContinuityCallback( 26));
            states.subscribe(stateSubscriber);
            initSubscriptions.add(stateSubscriber);
        }
    }

    public void init() {
        started = true;
        startRepository();
    }

    /** The scan results (ScanResultData) of the running scan. */
    public h2.g_2 scanResults() {
        // Returns the same stream that getScanStream creates on first use.
        return getScanStream();
    }

    /** Asks for a scan of the type; true when that changes the effective type. */
    public boolean startScan(bluetooth.ScanFilterSet scanType, boolean wanted) {
        // Passing wanted=false clears the request instead of adding it.
        return updateScanType(scanType, wanted);
    }

    public void stopScan(bluetooth.ScanFilterSet scanType) {
        // Clears the request and schedules an update only if the effective type changes.
        requestScan(scanType);
    }

    public void stopBleScan() {
        // Repeated stops are harmless: the second returns here.
        if ( !scanActive ) {
            AppLog.debug("BleScanRepository", "stopBleScan", "stopBleScan - already stopped");
            return ;
        }
        scanActive = false ;
        scanState = false;
            currentScanType = bluetooth.ScanFilterSet.NONE;

        // elapsedRealtime is monotonic, so the recorded stop time is unaffected by wall-clock
        // changes.
        lastStopTime = SystemClock.elapsedRealtime();
        if ( scanner != null ) {
            // For BleOffloadingScanner, connect() is what disposes its subscriptions and sends the
            // stop command.
            scanner.connect();
            scanner = null ;
        }
    }

    public void requestScan( bluetooth.ScanFilterSet scanType ) {
        if( updateScanType( scanType , false ) ) {
            // Removing a pending message 3 before posting a new one collapses several quick
            // changes into a single update.
            timerHandler.removeMessages(3);
            timerHandler.sendEmptyMessageDelayed(3, 0);
        }
    }

    // scan 요청 함수
    public boolean updateScanType( final bluetooth.ScanFilterSet newType, boolean isClosable ) {
        // Returns true only when the effective type changes: with ALL already requested, adding
        // COMMAND_ONLY keeps ALL and returns false, and rewriting a slot with its current value
        // also returns false.
        final bluetooth.ScanFilterSet prev = computeScanType() ;
        synchronized ( lock ) {
            activeScanTypes[newType.ordinal()] = isClosable ;
        }
        final bluetooth.ScanFilterSet next = computeScanType();
        AppLog.debug("BleScanRepository", "updateScanType", isClosable ?
                ("start " + next+" ("+prev + " + "+newType+")") :
                ("stop "  +  prev) );
        return prev != next  ;
    }

}
