package family;

/** Why the keystore or policy server is asked: an app request or a data deletion. */
public enum RequestType {
    APP_REQUEST, DATA_DELETE
}
