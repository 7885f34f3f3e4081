/*
 * Message subclass passing false to its superclass flag and holding the byte payload taken through
 * ByteArrayUtils.copyOf.
 */
package app.payload;

import app.bytes.ByteArrayUtils;
import app.message.Message;

public final class PlainMessage extends Message {

    public final byte[] data;

    public PlainMessage(String tag, byte[] data) {
        super(tag, false);
        this.data = ByteArrayUtils.copyOf(data);
    }
}
