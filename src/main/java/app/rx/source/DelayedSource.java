package app.rx.source;

import sources.CombinedSource;

/**
 * A name in the line of observable names (Observable > CombinedSource > DelayedSource > EventStream > ... > Stream);
 * it adds no members.
 */
public abstract class DelayedSource extends CombinedSource {
}
