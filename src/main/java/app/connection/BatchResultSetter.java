/*
 * Turns a callback into a flag on the broadcast owner's result state. Kind 0 publishes true and
 * every other kind publishes false.
 */
package app.connection;

import app.functional.ObjectConsumer;
import broadcast.BroadcastManagerImpl;
import app.state.BooleanStateHolder;

// Publishes a batch result flag to the owner's state holder.
public final class BatchResultSetter implements ObjectConsumer {

    public final int kind;
    public final BroadcastManagerImpl owner;

    public BatchResultSetter(BroadcastManagerImpl broadcast, int kind) {
        this.kind = kind; this.owner = broadcast;
    }

    @Override
    public void accept(Object o) {
        // Kind 0 expects a Boolean and every other kind an Integer. Any other argument type makes
        // the cast throw ClassCastException before anything is emitted.
        switch (kind) {
            default: {
                Integer integer = (Integer) o;
                ((BooleanStateHolder) owner.resultState).emit(false);
            } break;
            case 0: {
                Boolean boolean_ = (Boolean) o;
                ((BooleanStateHolder) owner.resultState).emit(true);
            } break;
        }
    }
}
