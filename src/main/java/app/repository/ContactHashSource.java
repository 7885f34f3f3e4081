package app.repository;

/** Source of the contact hash and phone number data of the signed-in account (ContactHashRepository). */
public interface ContactHashSource {
}
