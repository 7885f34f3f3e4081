package app.state;

/** A publish subject of the identity responder's signals (request events, busy state, responses). */
public class SignalSubject extends BooleanStateHolder {
}
