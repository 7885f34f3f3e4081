package app.operators;

/** The fallback of an on-error-return step: AttachAction's default kind emits value in place of an error. */
public final class DelayedTask {
    public final Object value;

    public DelayedTask(Object value) {
        this.value = value;
    }
}
