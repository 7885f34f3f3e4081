package terms;

public class AgreementLog {
}
