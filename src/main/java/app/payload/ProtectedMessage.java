/*
 * Message subclass passing true to its superclass flag and holding the byte payload taken through
 * ByteArrayUtils.copyOf.
 */
package app.payload;

import app.bytes.ByteArrayUtils;
import app.message.Message;

public final class ProtectedMessage extends Message {

    public final byte[] data;

    public ProtectedMessage(String tag, byte[] data) {
        super(tag, true);
        this.data = ByteArrayUtils.copyOf(data);
    }
}
