/*
 * Session modes, with NOT_SET for none chosen.
 */
package app.mde.device;

public enum SessionMode {
    NOT_SET,
    APPLICATION,
    CONTINUITY
}
