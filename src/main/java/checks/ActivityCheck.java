package checks;

import app.wifi.aware.WifiStateManagerImpl;
import app.wifi.aware.WifiStateMonitor;

import java.util.function.Supplier;

/**
 * Kind 2: whether a Wi-Fi Direct settings screen is in the foreground (as the Wi-Fi state receiver
 * last reported), in which case P2P listening must not be stopped under it.
 */
public final class ActivityCheck implements Supplier {
    public final int kind;
    public final Object environment;

    public ActivityCheck(int kind, Object environment) {
        this.kind = kind;
        this.environment = environment;
    }

    @Override
    public Object get() {
        WifiStateMonitor settings = ((WifiStateManagerImpl) this.environment).settings;
        return Boolean.valueOf(settings.p2pEnabled || settings.awareEnabled);
    }
}
