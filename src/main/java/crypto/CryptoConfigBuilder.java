package crypto;

/** Collects which protections an outgoing BLE packet gets: the common crypto, and ECDH on top. */
public final class CryptoConfigBuilder {
    public boolean commonEnabled;
    public boolean ecdhEnabled;

    public Config build() {
        return new Config(commonEnabled, ecdhEnabled);
    }

    /** The protections one packet is built with. */
    public static final class Config {
        public final boolean commonEnabled;
        public final boolean ecdhEnabled;

        public Config(boolean commonEnabled, boolean ecdhEnabled) {
            this.commonEnabled = commonEnabled;
            this.ecdhEnabled = ecdhEnabled;
        }

        @Override
        public String toString() {
            return "common=" + commonEnabled + ", ecdh=" + ecdhEnabled;
        }
    }
}
