package flatbuffer;

import java.nio.ByteBuffer;

/**
 * A flatbuffer table inside a font's emoji metadata: the buffer, the table position and its
 * vtable.
 */
public final class MetadataBlock {
    public ByteBuffer buffer;
    public int position;
    public int vtableStart;
    public int vtableSize;
}
