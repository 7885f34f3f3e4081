/*
 * Holds one shared Y_2 built with X0_2.INT32 in both arguments, used in CommandResponse's field
 * array right after property_.
 */
package app.device.proto;

import com.google.protobuf.X0_2;

public abstract class Int32FieldInfo {
    public static final com.google.protobuf.Y_2 int32Info;
    static {
        X0_2 fieldType = X0_2.INT32;
        int32Info = new com.google.protobuf.Y_2(fieldType, fieldType);
    }
}
