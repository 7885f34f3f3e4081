package app.rx.core;

import app.tasks.flow.Flowable;

/**
 * The bottom of the line of observable names (Observable > EventStream > ... > Stream): every
 * concrete observable extends it, so it can be held under any of those names.
 */
public abstract class Stream extends Flowable {
}
