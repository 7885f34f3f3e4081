/*
 * Function that ignores the Integer index it receives and returns a new PropertyContainer built
 * from the fixed label and size on every call.
 */
package app.mapping;

import java.util.function.Function;

import app.mde.device.PropertyContainer;

public final class StringIntMapper implements Function {
    public final String label;
    public final int size;

    public StringIntMapper(String label, int size) {
        this.label = label;
        this.size = size;
    }

    @Override // java.util.function.Function
    public final Object apply(Object entryIndex) {
        Integer index = (Integer) entryIndex;
        return new PropertyContainer(this.label, this.size);
    }
}
