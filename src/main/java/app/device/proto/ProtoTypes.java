/*
 * Creates one shared Y_2 at class load, passing X0_2.INT32 as both constructor arguments.
 */
package app.device.proto;

import com.google.protobuf.X0_2;

public abstract class ProtoTypes {
    public static final com.google.protobuf.Y_2 INT32_PAIR;

    static {
        X0_2 int32Type = X0_2.INT32;
        INT32_PAIR = new com.google.protobuf.Y_2(int32Type, int32Type);
    }
}
