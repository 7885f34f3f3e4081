/*
 * Builder type that DataChunk.newBuilder casts to and that g creates for ordinal 4.
 */
package app.device.proto;

public final class DataChunkBuilder extends com.google.protobuf.C_2 {
    public DataChunkBuilder(com.google.protobuf.F_2 message) {
        super(message);
    }
}
