package app.mde.device;

public enum MessageKind {
    UNKNOWN("U"),
    REQUEST("S"),
    RESPONSE("R");

    /**
     * Tags prefix Envelope keys, so each tag must stay distinct.
     */
    public final String tag;
    /** The tag under the name the token storage writes. */
    public final String code;

    MessageKind(String prefix) {
        this.tag = prefix;
        this.code = prefix;
    }
}
