package terms;

public class AgreementCallback {
}
