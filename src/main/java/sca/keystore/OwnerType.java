/*
 * Owner kinds; invoke sends the value string as the argument of every keystore call.
 */
package sca.keystore;

public enum OwnerType
{
    NONE("none"),
    USER("user"),
    DEVICE("device"),
    UTIL("util"),
    FAMILY("family");

    public final String value;

    OwnerType(String value) {
        this.value = value;
    }
}
