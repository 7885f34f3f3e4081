package aware;

import app.device4.SemPlatform;
import app.netutil.ServiceContainer;
import app.nsd.NsdServerRepository;

/**
 * Whether this device can enable Wi-Fi Aware ahead of a request (pre-enable): only the maker's
 * platform offers it, and only where Wi-Fi Aware itself is supported. Read once, on first use.
 */
public final class AwareCapability {
    public final NsdServerRepository platform;
    private Boolean preEnable;

    public AwareCapability(ServiceContainer container) {
        this.platform = container.getStoreA();
    }

    public synchronized boolean isPreEnableSupported() {
        if (this.preEnable == null) {
            this.preEnable = SemPlatform.available && this.platform.isWifiAwareSupported();
        }
        return this.preEnable;
    }
}
