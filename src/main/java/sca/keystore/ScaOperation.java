/*
 * Keystore operations, each with the lowercase value string that KeystoreClient.invoke hands to
 * the binding to pick a handler and writes into its log line.
 */
package sca.keystore;

public enum ScaOperation
{
    NONE("none"),
    ENCRYPT("encrypt"),
    DECRYPT("decrypt"),
    GET_KEY_DETAILS("get_key_details"),
    DEVICE_UPDATE("device_update"),
    GET_DEVICE_DETAILS("get_device_details"),
    GET_CERTIFICATE("get_certificate"),
    GET_FINGER_PRINT("get_finger_print"),
    SIGN("sign"),
    VERIFY("verify"),
    GET_FAMILY("get_family"),
    REFRESH_FAMILY("refresh_family"),
    USER_ENABLE("user_enable"),
    DEVICE_ENABLE("device_enable"),
    CONSENT("consent"),
    REMIND_CONSENT("remind_consent"),
    GET_CONSENT_REMIND_TARGETS("get_consent_remind_targets");

    public final String value;

    ScaOperation(String value) {
        this.value = value;
    }
}
