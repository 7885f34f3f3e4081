package flatbuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Root table of the emoji metadata buffer. */
public class MetadataList extends Table {
    /** Reads the root table of a little-endian flat buffer. */
    public static MetadataList getRootAsMetadataList(ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        MetadataList list = new MetadataList();
        list.buffer = buffer;
        list.position = buffer.position() + buffer.getInt(buffer.position());
        return list;
    }
}
