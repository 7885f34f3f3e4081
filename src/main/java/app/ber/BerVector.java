/*
 * An append-only array list of non-null elements, where size counts the used slots of elements.
 */
package app.ber;

/**
 * A growable list of ASN.1 values.
 */
public final class BerVector {
    public BerObject[] elements;
    public int size;

    public BerVector() {
        this(10);
    }

    public BerVector(int capacity) {
        this.elements = new BerObject[capacity];
    }

    public void add(BerObject element) {
        if (element == null) {
            throw new NullPointerException("'element' cannot be null");
        }
        if (size == elements.length) {
            // Doubles the capacity with a minimum of 4, so a vector created with capacity 0, as
            // BerEmpty does, grows to 4 on its first add.
            BerObject[] grown = new BerObject[Math.max(4, size * 2)];
            System.arraycopy(elements, 0, grown, 0, size);
            elements = grown;
        }
        elements[size++] = element;
    }

    public BerObject get(int index) {
        // Only the upper bound is checked; a negative index falls through to the array's own
        // exception.
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + size);
        }
        return elements[index];
    }

    public BerObject[] toArray() {
        // Returns a copy trimmed to size, so spare slots are left out.
        BerObject[] copy = new BerObject[size];
        System.arraycopy(elements, 0, copy, 0, size);
        return copy;
    }
}
