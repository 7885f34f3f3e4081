package app.message;

import params.AsymmetricKey;

/**
 * Base of the named key payloads (PlainMessage, ProtectedMessage): the name of the scheme they
 * belong to and whether the payload is private.
 */
public class Message extends AsymmetricKey {
    public final String name;

    public Message(String name, boolean isPrivate) {
        super(isPrivate);
        this.name = name;
    }
}
