package app.wifi.aware;

public class IdentityConfig {
}
