/*
 * Holds the last known BLE state and pushes each change to subscribers. It also keeps a forced
 * standalone-BLE mode on while BLE is enabled. The constructor reads the first state, registers a
 * broadcast receiver for adapter state changes, and subscribes a BleEnableCallback to the
 * dispatcher's secondary events. All of these paths end in updateState. On a device with feature
 * 256, a switch to disabled does not drop the forced mode at once. A timer, kept in
 * pendingDisposable, releases it after AppConfig.bleOffDelay, and a re-enable before then cancels
 * that timer.
 */
package app.device3;

import app.config.AppConfig;
import app.connection.TaskRunner;
import app.device2.RepositoryFunctions;
import app.device4.BluetoothApi;
import app.device4.SemPlatform;
import app.identity.MultiEventReceiver;
import app.nsd.NsdServerRepository;
import app.repository.AsyncSource;
import app.sharing.AwareTaskDispatcher;
import app.social.ContinuityCallback;
import app.util.AppLog;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;

import h2.D_2;

public final class BleStateRepository implements AsyncSource, lifecycle.LifecycleComponent {
    public final NsdServerRepository bluetooth;
    public final AwareTaskDispatcher features;
    /**
     * Last state passed through updateState. observeEnabled answers from this field at once when
     * it is true.
     */
    public boolean bleEnabled;
    /**
     * Mirrors the last value sent to BluetoothApi.setStandAloneBleMode, so the same value is never
     * sent twice.
     */
    public boolean bleForcedOn;
    /**
     * Gets each changed enabled value from updateState. The constructor's first read is stored in
     * bleEnabled but is not emitted here.
     */
    public final t2.b_2 stateSubject = new t2.b_2();
    public c2.f_2 stateObserver;
    public MultiEventReceiver stateReceiver;
    /**
     * Observer of the pending delayed-release timer, or null. It is disposed whenever a new state
     * makes it obsolete.
     */
    public c2.d pendingDisposable;

    public BleStateRepository(NsdServerRepository receiverRegistry, NsdServerRepository nsdServerRepository, AwareTaskDispatcher awareTaskDispatcher) {
        boolean enabled;
        this.bluetooth = nsdServerRepository;
        this.features = awareTaskDispatcher;
        // Without feature 256 the state comes from BluetoothApi.isBleEnabled. With it, the
        // adapter's isEnabled is read directly, and a null adapter or a thrown exception counts as
        // false.
        if (!hasBleFeature()) {
            enabled = BluetoothApi.isBleEnabled(nsdServerRepository.getBluetoothAdapter());
        } else {
            BluetoothAdapter bluetoothAdapter = nsdServerRepository.getBluetoothAdapter();
            enabled = false;
            if (bluetoothAdapter != null) {
                try {
                    enabled = bluetoothAdapter.isEnabled();
                } catch (Exception e) {
                    AppLog.errorWithCause("BluetoothApi", "isBluetoothEnabled", e);
                    enabled = false;
                }
            }
        }
        this.bleEnabled = enabled;
        // A device that starts with BLE on enters forced mode right away, just as updateState does
        // on a switch to enabled.
        if (enabled) {
            if (this.pendingDisposable != null) {
                Z1.a_2.a(this.pendingDisposable);
                this.pendingDisposable = null;
            }
            setBluetoothEnabled(true);
        }
        if (this.stateReceiver == null) {
            this.stateReceiver = new MultiEventReceiver(9, this);
            IntentFilter intentFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
            // The extra action is only added when SemPlatform.available holds.
            if (SemPlatform.available) {
                intentFilter.addAction("com.samsung.bluetooth.adapter.action.BLE_STATE_CHANGED");
            }
            receiverRegistry.registerReceiver(this.stateReceiver, intentFilter, null);
        }
        if (this.stateObserver == null) {
            t2.b_2 packageEvents = (t2.b_2) awareTaskDispatcher.secondary;
            V1.e_2 eventSource = S2.c_2.e(packageEvents, packageEvents);
            BleEnableCallback bleEnableCallback = new BleEnableCallback(this);
            ContinuityCallback continuityCallback = new ContinuityCallback(26);
            c2.f_2 observer = new c2.f_2(bleEnableCallback, continuityCallback);
            eventSource.j(observer);
            this.stateObserver = observer;
        }
    }

    /**
     * Returns TRUE at once when BLE is already known to be on. On SemPlatform devices without
     * feature 256, the wait starts from a TaskRunner action on this repository, maps the state
     * stream with RepositoryFunctions(10), and is bounded by AppConfig.bleEnableTimeout. Its error
     * goes through BleEnableCallback.apply, so a late but real enable still succeeds. Any other
     * device waits on the state stream, mapped with RepositoryFunctions(11).
     */
    public final V1.l_2 observeEnabled() {
        if (this.bleEnabled) {
            return V1.l_2.d(Boolean.TRUE);
        }
        if (SemPlatform.available && !hasBleFeature()) {
            TaskRunner taskRunner = new TaskRunner(13, this);
            d2.a_2 subscribeAction = new d2.a_2(0, taskRunner);
            h2.g_2 eventSourceObserveState = observeState();
            g2.a_2 observableDispatch = new g2.a_2(0, subscribeAction, eventSourceObserveState);
            RepositoryFunctions defaults2 = new RepositoryFunctions(10);
            h2.i_2 mappedSource = new h2.i_2(observableDispatch, defaults2, 3);
            V1.e_2 observable = new h2.g_2(mappedSource, 2);
            AppConfig appConfig = AppConfig.bleEnableTimeout;
            D_2 timed = observable.l(appConfig.amount, appConfig.unit, s2.f_2.b).i();
            return new i2.h_2(timed, new BleEnableCallback(this), 2);
        }
        AppLog.info("BleStateRepository", "getBleEnabled", "Wait for bluetooth on");
        h2.g_2 eventSourceObserveState2 = observeState();
        RepositoryFunctions defaults3 = new RepositoryFunctions(11);
        h2.i_2 mappedSource2 = new h2.i_2(eventSourceObserveState2, defaults3, 3);
        return new h2.g_2(mappedSource2, 2).i();
    }

    public final h2.g_2 observeState() {
        return S2.c_2.e(this.stateSubject, this.stateSubject);
    }

    public final boolean hasBleFeature() {
        return ((AwareTaskDispatcher) this.features).hasFeature(256);
    }

    /**
     * Idempotent. For example, calling it with true twice reaches the platform only once, because
     * the second call finds bleForcedOn already true.
     */
    public final void setBluetoothEnabled(boolean enabled) {
        if (this.bleForcedOn != enabled) {
            this.bleForcedOn = enabled;
            BluetoothApi.setStandAloneBleMode(((NsdServerRepository) this.bluetooth).getBluetoothAdapter(), enabled);
        }
    }

    /**
     * A value equal to bleEnabled is logged and then ignored. On enable, any pending release timer
     * is cancelled before forcing BLE on, and only then is the change published. On disable
     * without feature 256, the change is published but forced mode is left as it is.
     */
    public final void updateState(String str, boolean enabled) {
        AppLog.info("BleStateRepository", "updateState", "cause:" + str + ", isEnabled:" + enabled);
        if (this.bleEnabled == enabled) {
            return;
        }
        if (enabled) {
            if (this.pendingDisposable != null) {
                Z1.a_2.a(this.pendingDisposable);
                this.pendingDisposable = null;
            }
            setBluetoothEnabled(true);
        }
        this.bleEnabled = enabled;
        this.stateSubject.d(enabled);
        // Example: true, then false on a feature-256 device publishes false and starts the delay
        // timer. If true arrives before the delay ends, the timer is disposed and forced mode
        // never drops.
        if (enabled || !hasBleFeature()) {
            return;
        }
        // Disposes any earlier timer so that only one release is ever pending.
        if (this.pendingDisposable != null) {
            Z1.a_2.a(this.pendingDisposable);
            this.pendingDisposable = null;
        }
        // schedules the delayed release of the forced BLE state
        AppConfig appConfig = AppConfig.bleOffDelay;
        C1.b_2 timer = C1.b_2.R(appConfig.amount, appConfig.unit);
        BleEnableCallback bleEnableCallback = new BleEnableCallback(this);
        ContinuityCallback continuityCallback = new ContinuityCallback(26);
        c2.d observer = new c2.d(0, continuityCallback, bleEnableCallback);
        timer.R0(observer);
        this.pendingDisposable = observer;
    }

    @Override
    public final void close() {
        throw null;
    }
}
