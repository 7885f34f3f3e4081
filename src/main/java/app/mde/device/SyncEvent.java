/*
 * Kinds of sync events: an app request, account, account-device or family updates, and a reset.
 */
package app.mde.device;

public enum SyncEvent {
    APP_REQUEST,
    ACCOUNT_UPDATED,
    ACCOUNT_DEVICES_UPDATED,
    FAMILY_UPDATED,
    RESET
}
