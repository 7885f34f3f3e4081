package app.identity;

/** Marks the wrapper that hosts an identity responder and forwards scan results to it. */
public interface ResponderHost {
}
