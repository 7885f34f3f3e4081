/*
 * Names the Bundle keys and algorithm one keystore provider uses, so clients build and read
 * bundles without hard-coded keys.
 */
package sca.keystore;

public interface KeystoreKeys
{
    String getPackageNameKey();
    String getVersionKey();
    String getUserKey();
    String getDeviceIdKey();
    String getKeyIdKey();
    String getAlgorithm();
    String getMessageKey();
    String getIvKey();
    String getValueKey();
    String getTokenKey();
    String getSessionKey();
    String getResultKey();
    String getIndexKey();
    String getNonceKey();
    String getChecksumKey();
    String getCertificateKey();

    // The callers' names for the keys, matched by the strings the providers return.
    default String dataKey() { return getIndexKey(); }
    /**
     * Each alias, dataKey included, returns a base getter, so an implementation that overrides
     * only the getters changes both names together; e.g. ivKey gives the session key.
     */
    default String ivKey() { return getSessionKey(); }
    default String signatureKey() { return getValueKey(); }
    default String certificateKey() { return getResultKey(); }
    default String deviceDetailsKey() { return getKeyIdKey(); }
    default String revisionKey() { return getTokenKey(); }
}
