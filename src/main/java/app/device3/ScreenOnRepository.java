/*
 * Tracks whether the device counts as active, meaning its screen is on or desktop mode is enabled,
 * and reports each change through activeMessenger. The constructor registers screenReceiver with
 * the host for screen, desktop-mode and idle-mode broadcasts, reads the starting values from
 * PowerManager and SystemApi, and then computes active once. close unregisters the receiver from
 * the same host it was registered with.
 */
package app.device3;

import android.content.Context;
import android.content.IntentFilter;
import android.os.PowerManager;

import app.core.CloseableRepository;
import app.device4.SystemApi;
import app.identity.MultiEventReceiver;
import app.nsd.NsdServerRepository;
import app.repository.ResourceProvider;
import app.state.BooleanStateHolder;
import app.util.AppLog;

public final class ScreenOnRepository implements CloseableRepository, ResourceProvider {
    public boolean active;
    public final BooleanStateHolder activeMessenger = new BooleanStateHolder();
    public final BooleanStateHolder idleNotifier = new BooleanStateHolder();
    public final MultiEventReceiver screenReceiver = new MultiEventReceiver(12, this);
    public final NsdServerRepository host;
    public boolean screenOn;
    public boolean dexMode;
    public boolean deviceIdle;

    public ScreenOnRepository(NsdServerRepository services) {
        this.host = services;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.app.action.ENTER_KNOX_DESKTOP_MODE");
        intentFilter.addAction("android.app.action.EXIT_KNOX_DESKTOP_MODE");
        intentFilter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
        services.registerReceiver(this.screenReceiver, intentFilter, null);
        PowerManager powerManager = (PowerManager) ((Context) services.context).getSystemService("power");
        // A missing PowerManager is treated as screen off, and deviceIdle falls back to false the
        // same way below.
        this.screenOn = powerManager != null ? powerManager.isInteractive() : false;
        this.dexMode = SystemApi.isDesktopModeEnabled((Context) services.context);
        PowerManager powerManager2 = (PowerManager) ((Context) services.context).getSystemService("power");
        this.deviceIdle = powerManager2 != null ? powerManager2.isDeviceIdleMode() : false;
        // active starts false, so this first call publishes only if the starting state is active:
        // screen on gives setValue(true), while screen off with no desktop mode publishes nothing.
        updateActive();
    }

    public final void updateActive() {
        boolean z;
        // deviceIdle plays no part here, and either screenOn or dexMode alone is enough.
        if (!this.screenOn && !this.dexMode) {
            z = false;
        } else {
            z = true;
        }
        // Only a change is logged and published, so repeated calls with the same inputs stay
        // silent.
        if (this.active != z) {
            this.active = z;
            AppLog.info("ScreenOnRepository", "update", "isActive=" + this.active + " (screen:" + this.screenOn + ", dex:" + this.dexMode + ")");
            this.activeMessenger.setValue(z);
        }
    }

    @Override
    public final void close() {
        MultiEventReceiver receiver = this.screenReceiver;
        this.host.unregisterReceiver(receiver);
    }
}
