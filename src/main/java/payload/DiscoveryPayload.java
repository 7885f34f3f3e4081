package payload;

import app.advertising.PayloadSource;

/**
 * Base of the hosts that supply advertised discovery data (the NSD advertiser). The BLE/Aware
 * payload itself is DeviceCapabilities, which the discovery code reads directly.
 */
public abstract class DiscoveryPayload implements PayloadSource {
}
