package provider;

import providerapi.ProviderSettings;

import java.util.HashMap;
import java.util.Map;

/** The crypto provider's settings: extra named curves (OID to EcParameters) added at run time. */
public class ProviderSettingsImpl implements ProviderSettings {
    public final Map additionalCurves = new HashMap();
}
