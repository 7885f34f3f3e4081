package social.phone;

/** The device's own phone number as the service reports it: its hash and its source. */
public class PhoneNumberInfo {
    public final String hash;
    public final PhoneNumberType type;

    public PhoneNumberInfo(String hash, PhoneNumberType type) {
        this.hash = hash;
        this.type = type;
    }
}
