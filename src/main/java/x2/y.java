/*
 * Holds a tag and content together with the list of child elements parsed from that content, and
 * gives indexed access to them and their count.
 */
package x2;

import java.util.List;

/** A SEQUENCE (or SET) of values. */
public final class y extends u_2 {
    public final List<u_2> elements;

    public y(int tag, byte[] content, List<u_2> elements) {
        super(tag, content);
        this.elements = elements;
    }

    public g_2 x(int index) {
        return elements.get(index);
    }

    public int size() {
        return elements.size();
    }
}
