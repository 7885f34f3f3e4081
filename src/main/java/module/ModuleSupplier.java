package module;

import java.util.function.Supplier;

/** Kind 0 supplies the module's scan events, kind 1 the key repository it was made with. */
public final class ModuleSupplier implements Supplier {
    public final Object target;
    public final int kind;

    public ModuleSupplier(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return kind == 0 ? ((ResponseModule) target).scanEvents : target;
    }
}
