package social.phone;

// PLACEHOLDER H9
public class PhoneNumberResult {
}
