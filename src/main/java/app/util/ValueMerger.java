/*
 * Two BinaryOperator merges chosen by type code: combining timed-entry queues for LogStore.dump,
 * and a bitwise OR of Integers.
 */
package app.util;

import java.util.PriorityQueue;
import java.util.function.BinaryOperator;

public final class ValueMerger implements BinaryOperator {

    public final int type;

    @Override
    public final Object apply(Object obj, Object obj2) {
        switch (this.type) {
            case 0:
                PriorityQueue priorityQueue = (PriorityQueue) obj;
                PriorityQueue priorityQueue2 = (PriorityQueue) obj2;
                // Drains the second queue into the first, which is returned in start-time order;
                // the second ends empty.
                while (!priorityQueue2.isEmpty()) {
                    priorityQueue.offer((TimedEntry) priorityQueue2.poll());
                }
                return priorityQueue;
            default:
                // Any other code ORs the two Integers, so 1 and 4 give 5.
                return Integer.valueOf(((Integer) obj).intValue() | ((Integer) obj2).intValue());
        }
    }

    public ValueMerger(int i) {
        this.type = i;
    }
}
