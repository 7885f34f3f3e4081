package app.contact;

// PLACEHOLDER H9
public class ContactLookupResult {
}
