package app.contact;

/**
 * A contact lookup by number hash: result 1 found, 0 not found, 3 not supported, 4 empty number;
 * contactId is -1 unless the provider named the contact.
 */
public class ContactLookupResult {
    public final int result;
    public final long contactId;

    public ContactLookupResult(int result, long contactId) {
        this.result = result;
        this.contactId = contactId;
    }
}
