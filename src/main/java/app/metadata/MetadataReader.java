package app.metadata;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import flatbuffer.MetadataList;

/**
 * Finds the emoji metadata in an OpenType font: the 'Emji' entry of the font's 'meta' table,
 * which holds a flat buffer whose root is a MetadataList.
 */
public final class MetadataReader {
    private static final int META_TAG = 0x6D657461; // 'meta'
    private static final int EMJI_TAG = 0x456D6A69; // 'Emji'

    private MetadataReader() {
    }

    public static MetadataList read(ByteBuffer font) throws IOException {
        ByteBuffer buffer = font.duplicate();
        buffer.order(ByteOrder.BIG_ENDIAN);
        int start = buffer.position();
        // Offset table: sfnt version (4), table count (2), then three search fields (6).
        int tableCount = buffer.getShort(start + 4) & 0xFFFF;
        long metaOffset = -1;
        for (int i = 0; i < tableCount; i++) {
            // Table record: tag, checksum, offset, length.
            int record = start + 12 + i * 16;
            if (buffer.getInt(record) == META_TAG) {
                metaOffset = buffer.getInt(record + 8) & 0xFFFFFFFFL;
                break;
            }
        }
        if (metaOffset < 0) {
            throw new IOException("Cannot read metadata.");
        }
        int meta = start + (int) metaOffset;
        // meta table: version, flags, reserved, data map count, then the data maps.
        long mapCount = buffer.getInt(meta + 12) & 0xFFFFFFFFL;
        for (int i = 0; i < mapCount; i++) {
            // Data map: tag, offset from the start of the meta table, length.
            int map = meta + 16 + i * 12;
            if (buffer.getInt(map) == EMJI_TAG) {
                int dataOffset = buffer.getInt(map + 4);
                buffer.position(meta + dataOffset);
                return MetadataList.getRootAsMetadataList(buffer);
            }
        }
        throw new IOException("Cannot read metadata.");
    }
}
