package app.device3;

import app.core.Callback;

/**
 * Adds no members of its own to Callback.
 */
public final class NullCallback implements Callback {}
