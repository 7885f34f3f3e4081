package app.identity;

import app.mde.device.TimedValue;

/**
 * The family keystore session's id lookup: the family id (value, bytes) and when it was read.
 */
public interface IdResolver {
    TimedValue resolve(IdTrigger trigger);
}
