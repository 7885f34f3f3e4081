package social.phone;

/** Where the device's own phone number comes from. */
public enum PhoneNumberType {
    UNKNOWN, SERVICE_NUMBER, IMS, SIM
}
