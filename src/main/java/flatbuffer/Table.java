package flatbuffer;

import java.nio.ByteBuffer;

/** A table inside a flat buffer: position is where it starts in buffer. */
public class Table {
    public ByteBuffer buffer;
    public int position;

    /** Offset of field slot vtableOffset from the table start, or 0 when the table lacks it. */
    public int fieldOffset(int vtableOffset) {
        int vtable = position - buffer.getInt(position);
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }
}
