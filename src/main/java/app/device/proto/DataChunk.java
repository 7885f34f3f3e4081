/*
 * A protocol-buffer message for one chunk of data: revision, id, index, size and bytes. Static
 * setters write into a given instance, and getters return the stored values. The g method follows
 * the same ordinal dispatch as the other messages, with a lazily created parser.
 * newBuilder(DataChunk) starts from the default builder and merges in the given chunk only when it
 * differs from the builder's J field.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class DataChunk extends com.google.protobuf.F_2 {
    public static final int CHUNK_BYTES_FIELD_NUMBER = 5;
    public static final int CHUNK_ID_FIELD_NUMBER = 2;
    public static final int CHUNK_INDEX_FIELD_NUMBER = 3;
    public static final int CHUNK_SIZE_FIELD_NUMBER = 4;
    private static volatile m0_2 PARSER;
    public static final int REVISION_FIELD_NUMBER = 1;
    private static final DataChunk DEFAULT_INSTANCE = new DataChunk();
    private int chunkId_;
    private int chunkIndex_;
    private int chunkSize_;
    private int revision_;
    /**
     * The field starts at l_2.K, the same starting value DeviceInfo gives its byte fields.
     */
    private com.google.protobuf.l_2 chunkBytes_ = com.google.protobuf.l_2.K;

    static {
        com.google.protobuf.F_2.p(DataChunk.class, DEFAULT_INSTANCE);
    }

    public static DataChunkBuilder newBuilder() {
        return (DataChunkBuilder) DEFAULT_INSTANCE.f();
    }

    public static DataChunkBuilder newBuilder(DataChunk dataChunk) {
        com.google.protobuf.C_2 builder = DEFAULT_INSTANCE.f();
        // When the given chunk equals the builder's J, for example when it is the default
        // instance, the c and d calls are skipped and the builder is returned unchanged.
        if (!builder.J.equals(dataChunk)) {
            builder.c();
            com.google.protobuf.C_2.d(builder.K, dataChunk);
        }
        return (DataChunkBuilder) builder;
    }

    public static DataChunk parseFrom(com.google.protobuf.l_2 bytes) {
        return (DataChunk) com.google.protobuf.F_2.n(DEFAULT_INSTANCE, bytes);
    }

    public static DataChunk parseFrom(byte[] bytes) {
        return (DataChunk) com.google.protobuf.F_2.o(DEFAULT_INSTANCE, bytes);
    }

    public static void setChunkBytes(DataChunk dataChunk, com.google.protobuf.k_2 byteString) {
        // Only the target is checked for null here; the byte value is stored as given.
        dataChunk.getClass();
        dataChunk.chunkBytes_ = byteString;
    }

    public static void setChunkId(DataChunk dataChunk, int chunkId) {
        dataChunk.chunkId_ = chunkId;
    }

    public static void setChunkIndex(DataChunk dataChunk, int chunkIndex) {
        dataChunk.chunkIndex_ = chunkIndex;
    }

    public static void setChunkSize(DataChunk dataChunk, int chunkSize) {
        dataChunk.chunkSize_ = chunkSize;
    }

    @Override
    public final Object g(com.google.protobuf.E e, com.google.protobuf.F_2 arg) {
        switch (e.ordinal()) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // The names follow the field numbers: revision_ 1, chunkId_ 2, chunkIndex_ 3,
                // chunkSize_ 4, chunkBytes_ 5.
                return new r0_2(DEFAULT_INSTANCE, "", new Object[]{"revision_", "chunkId_", "chunkIndex_", "chunkSize_", "chunkBytes_"});
            case 3:
                return new DataChunk();
            case 4:
                return new DataChunkBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking on the volatile PARSER, so at most one parser is stored
                // even when threads race.
                m0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (DataChunk.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new com.google.protobuf.D_2();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public final com.google.protobuf.l_2 getChunkBytes() {
        return this.chunkBytes_;
    }

    public final int getChunkId() {
        return this.chunkId_;
    }

    public final int getChunkIndex() {
        return this.chunkIndex_;
    }

    public final int getChunkSize() {
        return this.chunkSize_;
    }
}
