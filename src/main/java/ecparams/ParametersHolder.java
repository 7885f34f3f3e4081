package ecparams;

import java.util.function.Supplier;

/**
 * Builds a curve's parameters on first use and keeps them.
 */
public final class ParametersHolder {
    private final Supplier<EcParameters> factory;
    private EcParameters parameters;

    public ParametersHolder(Supplier<EcParameters> factory) {
        this.factory = factory;
    }

    public synchronized EcParameters getParameters() {
        if (parameters == null) {
            parameters = factory.get();
        }
        return parameters;
    }
}
