/*
 * Immutable contact record holding a display name, a certificate string and optional buddy and
 * contact ids.
 */
package app.mde.device;

import androidx.annotation.NonNull;

import app.device4.PrivacyMask;

public final class Buddy {
    public static final Buddy EMPTY = new Buddy("", "", null, null);

    public final String certificate;
    public final String buddyId;
    public final String contactId;

    public final String name;

    public Buddy(final String name, final String cert, final String buddyId, final String contactId) {
        this.name = name;
        this.certificate = cert;
        // Null and empty ids both become null, so callers only need a null check; EMPTY therefore
        // has null ids.
        this.buddyId = buddyId == null || buddyId.isEmpty() ? null : buddyId;
        this.contactId = contactId == null || contactId.isEmpty() ? null : contactId;
    }

    @NonNull
    @Override
    public final String toString() {
        // certificate must be non-null because its length is printed in place of its content.
        return "Buddy{" + PrivacyMask.maskDeviceId(name) + ", buddyId=" + buddyId + ", contactId=" + contactId + ", certLen=" + certificate.length() + "}";
    }
}
