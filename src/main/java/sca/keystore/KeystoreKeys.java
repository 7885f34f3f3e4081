package sca.keystore;

/**
 * Bundle key names for requests and results; each provider supplies its own set.
 */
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
}
