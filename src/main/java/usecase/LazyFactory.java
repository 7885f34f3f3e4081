package usecase;

import java.util.function.Supplier;

import module.ResponseModule;

/**
 * Supplies a dependency when it is first needed: kind 9 the module's scan repository (made by
 * then), every other kind the target itself (7 the policy use case, 8 the context repository).
 */
public final class LazyFactory implements Supplier {
    public final int kind;
    public final Object target;

    public LazyFactory(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object get() {
        return kind == 9 ? ((ResponseModule) target).scanRepository : target;
    }
}
