package auth;

import usdconfig.UsdBand;
import wifi.d2d.D2dProtocol;

/**
 * USD over Wi-Fi Aware: supported with Aware and Standard Plus 1.8 or later; one configuration per
 * band, rebuilt when the country changes.
 */
public final class UsdController {
    public final Object primary;
    public String countryCode = "";
    public Object band2g;
    public Object band5g;
    public Object band6g;

    public UsdController(D2dProtocol protocol) {
        this.primary = protocol;
        reset();
    }

    public boolean isSupported() {
        D2dProtocol protocol = (D2dProtocol) this.primary;
        return protocol.awareSupported && protocol.getStdPlusMajor() * 1000 + protocol.getStdPlusMinor() >= 1008;
    }

    /** Takes the current country and builds the band configurations for it (channel 6, 149, 37). */
    public void reset() {
        D2dProtocol protocol = (D2dProtocol) this.primary;
        this.countryCode = protocol.getCountryCode();
        this.band2g = new UsdBand(6);
        this.band5g = new UsdBand(protocol.is5GHzBandSupported() ? 149 : 6);
        this.band6g = new UsdBand(protocol.is6GHzBandSupported() ? 37 : (protocol.is5GHzBandSupported() ? 149 : 6));
    }
}
