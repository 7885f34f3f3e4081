package social.phone;

/** Result of the phone number query: 0 with info, or an error code (101, 103, 105) without. */
public class PhoneNumberResult {
    public final int code;
    public final PhoneNumberInfo info;

    public PhoneNumberResult(int code, PhoneNumberInfo info) {
        this.code = code;
        this.info = info;
    }
}
