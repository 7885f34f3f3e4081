/*
 * A protobuf message with one string field, configName_ (field number 1), which starts empty. The
 * static block passes the default instance to C_2.m, and e hands the field name and constructor to
 * dispatch.
 */
package torrevo;

import com.google.crypto.tink.shaded.protobuf.B_2;
import com.google.crypto.tink.shaded.protobuf.C_2;

/** A named registry configuration. */
public final class ConfigEntry extends C_2 {
    public static final int CONFIG_NAME_FIELD_NUMBER = 1;
    private static final ConfigEntry DEFAULT_INSTANCE = new ConfigEntry();
    private String configName_ = "";

    static {
        C_2.m(ConfigEntry.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object e(B_2 method) {
        return dispatch(method, DEFAULT_INSTANCE, new Object[]{"configName_"}, ConfigEntry::new);
    }
}
