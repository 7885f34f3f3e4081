/*
 * Carries a token tied to a property: an int property, a validity duration in minutes and the
 * encrypted token bytes. setProperty takes no value and always stores 1, while the duration and
 * token setters store what they are given. All setters are static and take the target message
 * first. getDefaultInstance and newBuilder use the instance registered at class load, and g
 * supplies new instances, builders, the field layout and a parser.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class PropertyToken extends com.google.protobuf.F_2 {
    public static final int ENCRYPTEDTOKEN_FIELD_NUMBER = 3;
    private static final PropertyToken DEFAULT_INSTANCE;
    private static volatile m0_2 PARSER = null;
    public static final int PROPERTY_FIELD_NUMBER = 1;
    public static final int VALIDDURATIONMINUTES_FIELD_NUMBER = 2;
    private int property_;
    /**
     * Holds whatever int setValidDurationMinutes got, for example 90 for an hour and a half; no
     * unit conversion or range check happens here.
     */
    private int validDurationMinutes_;
    /**
     * Starts as l_2.K, so getEncryptedToken on a fresh or default instance returns that rather
     * than null.
     */
    private com.google.protobuf.l_2 encryptedToken_ = com.google.protobuf.l_2.K;

    static {
        PropertyToken propertyToken = new PropertyToken();
        DEFAULT_INSTANCE = propertyToken;
        com.google.protobuf.F_2.p(PropertyToken.class, propertyToken);
    }

    public PropertyToken() {
    }

    public static void setEncryptedToken(PropertyToken thisObj, com.google.protobuf.k_2 value) {
        thisObj.encryptedToken_ = value;
    }

    /**
     * Stores the fixed value 1 on every call and cannot set any other property value.
     */
    public static void setProperty(PropertyToken thisObj) {
        thisObj.property_ = 1;
    }

    public static void setValidDurationMinutes(PropertyToken thisObj, int value) {
        thisObj.validDurationMinutes_ = value;
    }

    public static PropertyToken getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final com.google.protobuf.l_2 getEncryptedToken() {
        return this.encryptedToken_;
    }

    public final int getProperty() {
        return this.property_;
    }

    public final int getValidDurationMinutes() {
        return this.validDurationMinutes_;
    }

    public static PropertyTokenBuilder newBuilder() {
        return (PropertyTokenBuilder) DEFAULT_INSTANCE.f();
    }

    // Dispatches the generated-message operations by the ordinal of the requested method.
    @Override
    public final Object g(com.google.protobuf.E method, com.google.protobuf.F_2 argument) {
        m0_2 createdParser;
        switch (method.ordinal()) {
            case 3:
                return new PropertyToken();
            case 4:
                return new PropertyTokenBuilder(DEFAULT_INSTANCE);
            case 2:
                // Names follow field numbers: property_ 1, validDurationMinutes_ 2,
                // encryptedToken_ 3, matching the constants above.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"property_", "validDurationMinutes_", "encryptedToken_"});
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Unlocked read of the volatile PARSER, then a second check under the class lock,
                // so concurrent first calls end up with the same D_2.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (PropertyToken.class) {
                        createdParser = PARSER;
                        if (createdParser == null) {
                            createdParser = new com.google.protobuf.D_2();
                            PARSER = createdParser;
                        }
                    }
                    return createdParser;
                }
                return parser;
            case 0:
                return (byte) 1;
            case 1:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
