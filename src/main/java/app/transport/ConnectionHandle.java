package app.transport;

import platform.Releasable;

/** A connection-side component that the auth factory owns and releases with itself. */
public interface ConnectionHandle extends Releasable {
}
