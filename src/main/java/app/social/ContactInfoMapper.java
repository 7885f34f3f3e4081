/*
 * Converts a ContactLookupResult into a ContactInfo stamped with the timestamp fixed at
 * construction, then logs the status and the result. Status 1 gives a found entry, and any other
 * status gives a not-found entry with no id.
 */
package app.social;

import app.functional.Function2;
import app.contact.ContactLookupResult;
import app.mde.device.ContactInfo;
import app.util.AppLog;

/**
 * Maps {@code OpenSessionApi} contact lookup results to {@link ContactInfo} values.
 */
public final class ContactInfoMapper
        implements Function2 {

    public final long timestamp;

    public ContactInfoMapper(long timestampEpochMillis) {
        this.timestamp = timestampEpochMillis;
    }

    @Override
    public Object apply(Object responseObj) {
        ContactLookupResult resp = (ContactLookupResult) responseObj;
        int result = resp.result;

        ContactInfo out;
        if (result == 1) {
            // Ids of zero or less, such as the default -1, become a null id.
            String contactId = resp.contactId > 0 ? String.valueOf(resp.contactId) : null;
            out = new ContactInfo(true, contactId, timestamp);
        } else {
            out = new ContactInfo(false, null, timestamp);
        }
        AppLog.info("SocialServiceRepository", "getContactInfo", "OpenSessionApi ret=" + result + ", " + out);
        return out;
    }
}
