package Y1;

/** Consumer under its obfuscated name; the same contract as ObjectConsumer. */
public interface d extends app.functional.ObjectConsumer {
}
