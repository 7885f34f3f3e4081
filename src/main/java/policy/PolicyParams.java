package policy;

/** Parameters of a policy request. */
public final class PolicyParams {
    public final String uv;

    public PolicyParams(String uv) {
        this.uv = uv;
    }
}
