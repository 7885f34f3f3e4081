/*
 * Visibility levels in order from no one, through own devices and contacts, to everyone.
 */
package app.mde.device;

public enum VisibilityLevel {
    NO_ONE,
    MY_DEVICE_ONLY,
    CONTACTS_ONLY,
    EVERYONE
}
