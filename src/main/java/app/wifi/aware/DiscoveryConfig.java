/*
 * Identifies one discovery request by service name, plus a pre-enable flag and an optional match
 * filter. Equality and hash use the service name alone. A HashSet therefore keeps one config per
 * name, and a second config with the same name but a different flag counts as a duplicate.
 * toString masks names of four or more characters and shows only the filter's length.
 */
package app.wifi.aware;

import app.device4.PrivacyMask;
import app.text.StringUtils;

public final class DiscoveryConfig {
    public final String serviceName;
    public final boolean preEnabled;
    public byte[] matchFilter;

    public DiscoveryConfig(String serviceName, boolean preEnabled) {
        this.serviceName = serviceName;
        this.preEnabled = preEnabled;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || DiscoveryConfig.class != other.getClass()) {
            return false;
        }
        return serviceName.equals(((DiscoveryConfig) other).serviceName);
    }

    @Override
    public final int hashCode() {
        return serviceName.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("DiscoveryConfig{");
        String name = serviceName;
        return StringUtils.appendAll(
                builder.append(name.length() >= 4 ? PrivacyMask.maskDeviceId(name) : name)
                        .append(", pre=")
                        .append(preEnabled),
                matchFilter == null ? "" : ", matchFilter=" + matchFilter.length,
                "}");
    }
}
