package agreement;

/** Tells whether the user agreed to sending diagnostic logs. */
public interface AgreementCheck {
    boolean isAgreed();
}
