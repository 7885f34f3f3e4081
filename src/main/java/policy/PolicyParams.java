package policy;

public class PolicyParams {
}
