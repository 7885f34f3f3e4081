package app.mde.device;

public enum MessageKind {
    UNKNOWN("U"),
    REQUEST("S"),
    RESPONSE("R");

    /**
     * Tags prefix Envelope keys, so each tag must stay distinct.
     */
    public final String tag;

    MessageKind(String prefix) {
        this.tag = prefix;
    }
}
