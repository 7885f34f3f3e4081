package app.wifi.aware;

/** Local identity configuration that discovery reads. */
public interface IdentityConfig {
}
