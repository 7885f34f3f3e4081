package usecase;

import java.util.function.Consumer;

/** Kind 1: runs a listener's unregister action. */
public final class ListenerCleanup implements Consumer {
    public final int kind;

    public ListenerCleanup(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object unregister) {
        ((Runnable) unregister).run();
    }
}
