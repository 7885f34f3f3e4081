package sources;

/**
 * A name in the line of observable names (Observable > CombinedSource > DelayedSource > ...); it
 * adds no members.
 */
public abstract class CombinedSource extends app.reactive.Observable {
}
