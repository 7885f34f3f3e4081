package app.injection;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.aware.AwareEnvironment;
import app.component.ComponentHolder;
import app.continuity.discovery.PhoneVisibilityRepository;
import app.device3.DeviceNameRepository;
import app.device3.ThreadPools;
import app.nsd.NsdServerRepository;
import app.device2.LocalDeviceRepository;
import app.device3.ScreenOnRepository;
import app.registry.DeviceRegistry;
import app.repository.AsyncSource;
import app.sharing.AwareTaskDispatcher;

/**
 * The object graph as the discovery response use case reads it: the container's getters under
 * the names that use case gives them. The service container implements it.
 */
public interface AppComponent extends ComponentHolder {
    /** Whether the device can answer discovery over the newer (USD) Aware API. */
    interface Capability {
        boolean isSupported();
    }

    Context getAppContext();

    AwareEnvironment getAwareEnvironment();

    DeviceNameRepository getRetryManager();

    AwareTaskDispatcher getThreadPool();

    DeviceRegistry getTokenStore();

    /** The local device repository: the Wi-Fi state and local device the responder follows. */
    LocalDeviceRepository getWifiRepository();

    /** Creates the start-up objects of the graph if they do not exist yet. */
    Object getStartupComponent();

    default DeviceRegistry getRequestStore() {
        return getTokenStore();
    }

    default ScreenOnRepository getScreenStateRepository() {
        return (ScreenOnRepository) getLicenseChecker();
    }

    default ThreadPools getThreadPools() {
        return getPageStore();
    }

    default AsyncSource getBleRepository() {
        return getTransport();
    }

    default DeviceNameRepository getDeviceNameRepository() {
        return getRetryManager();
    }

    default PhoneVisibilityRepository getVisibilityRepository() {
        return getCallbackSender();
    }

    default NsdServerRepository getNsdServerRepository() {
        return getStoreA();
    }

    default AwareTaskDispatcher getTaskDispatcher() {
        return getThreadPool();
    }

    default Capability getDeviceCapabilities() {
        return () -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_AWARE);
    }
}
