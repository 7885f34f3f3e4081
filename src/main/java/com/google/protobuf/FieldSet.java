/*
 * Stores fields in a sorted map and gives the routines that size and write one field for a
 * CodedOutputStream. The static method a returns the byte count of one field for a given field
 * type, number and value, and c writes that field to an output stream. The two switches pair each
 * ordinal with the same Java value type. makeImmutable freezes the map once, guarded by b. clone,
 * equals and hashCode all work from the same fields map, and a frozen empty instance is built once
 * when the class loads.
 */
package com.google.protobuf;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public final class FieldSet {
    static {
        // Runs once at class load; the instance goes through the freezing constructor and is not
        // kept in any field.
        new FieldSet(0);
    }

    /**
     * Backing map for all stored fields; the x0_2 value is used as a SmallSortedMap, whose K
     * entries, d() entries and L and O maps makeImmutable and clone walk.
     */
    public final x0_2 fields;
    /**
     * Set only at the end of a makeImmutable call that does not throw; while true, later calls
     * return at once.
     */
    public boolean b;

    public FieldSet() {
        // Starts with a map created with 16, the mutable form that clone also returns.
        this.fields = new x0_2(16);
    }

    /**
     * Returns tagSize plus the value's size, both taken from CodedOutputStream helpers. value must
     * be the Java type its case casts to, or a ClassCastException is thrown; a null value throws
     * NullPointerException in the cases that call getClass.
     */
    public static int a(X0_2 fieldType, int number, Object value) {
        int tagSize = CodedOutputStream.y(number);
        // GROUP counts the tag twice because its body is framed by two tag writes, J(number, 3)
        // and J(number, 4), as c shows.
        if (fieldType == X0_2.GROUP) {
            tagSize *= 2;
        }
        // Starts at 1 so case 7 (Boolean), which never assigns size, counts one byte, matching the
        // single byte c writes for it.
        int size = 1;
        int length;
        switch (fieldType.ordinal()) {
            // Fixed-width cases ignore the value and count 8 bytes (cases 0, 5, 15) or 4 bytes
            // (cases 1, 6, 14); the getClass call still makes a wrong type or null fail here.
            case 0: {
                ((Double) value).getClass();
                Logger logger = CodedOutputStream.g;
                size = 8;
                break;
            }
            case 1: {
                ((Float) value).getClass();
                Logger logger = CodedOutputStream.g;
                size = 4;
                break;
            }
            case 2:
                size = CodedOutputStream.A((Long) value);
                break;
            case 3:
                size = CodedOutputStream.A((Long) value);
                break;
            case 4:
                size = CodedOutputStream.A(((Integer) value).intValue());
                break;
            case 5: {
                ((Long) value).getClass();
                Logger logger = CodedOutputStream.g;
                size = 8;
                break;
            }
            case 6: {
                ((Integer) value).getClass();
                Logger logger = CodedOutputStream.g;
                size = 4;
                break;
            }
            case 7: {
                ((Boolean) value).getClass();
                Logger logger = CodedOutputStream.g;
                break;
            }
            // A ByteString is sized as a length prefix plus its bytes, e.g. 3 bytes give z(3) + 3;
            // any other value must be a String and is sized by x.
            case 8:
                if (value instanceof ByteString) {
                    ByteString byteString = (ByteString) value;
                    Logger logger = CodedOutputStream.g;
                    length = byteString.size();
                    size = CodedOutputStream.z(length) + length;
                    break;
                }
                size = CodedOutputStream.x((String) value);
                break;
            // Case 9 counts only the message body a(null), with no length prefix, matching c's
            // case 9, which writes only r(output).
            case 9: {
                MessageLite message = (MessageLite) value;
                Logger logger = CodedOutputStream.g;
                size = ((GeneratedMessageLite) message).a(null);
                break;
            }
            // Case 10 adds z(length) for a prefix ahead of the body, the same pair c writes with K
            // and then r.
            case 10: {
                MessageLite message = (MessageLite) value;
                Logger logger = CodedOutputStream.g;
                length = ((GeneratedMessageLite) message).a(null);
                size = CodedOutputStream.z(length) + length;
                break;
            }
            case 11: {
                if (value instanceof ByteString) {
                    ByteString byteString = (ByteString) value;
                    Logger logger = CodedOutputStream.g;
                    length = byteString.size();
                    size = CodedOutputStream.z(length) + length;
                    break;
                }
                byte[] bArr = (byte[]) value;
                Logger logger = CodedOutputStream.g;
                length = bArr.length;
                size = CodedOutputStream.z(length) + length;
                break;
            }
            case 12:
                size = CodedOutputStream.z((Integer) value);
                break;
            case 13:
                // An H_2 value contributes the int its a() returns; any other value must be an
                // Integer.
                size = value instanceof H_2 ? CodedOutputStream.A(((H_2) value).a()) : CodedOutputStream.A(((Integer) value).intValue());
                break;
            case 14: {
                ((Integer) value).getClass();
                Logger logger = CodedOutputStream.g;
                size = 4;
                break;
            }
            case 15: {
                ((Long) value).getClass();
                Logger logger = CodedOutputStream.g;
                size = 8;
                break;
            }
            // Maps signed to unsigned so small negatives stay small: -1 becomes (-1 >> 31) ^ (-1
            // << 1) = -1 ^ -2 = 1, and 1 becomes 2, before z sizes the result.
            case 16: {
                int intValue = (Integer) value;
                size = CodedOutputStream.z((intValue >> 31) ^ (intValue << 1));
                break;
            }
            // Same mapping on 64 bits with a shift of 63: -2 becomes (-4) ^ (-1) = 3.
            case 17: {
                long longValue = (Long) value;
                size = CodedOutputStream.A((longValue << 1) ^ (longValue >> 63));
                break;
            }
            default:
                // Reached only for an ordinal above 17.
                throw new RuntimeException("There is no way to get here, but the compiler thinks otherwise.");
        }
        return size + tagSize;
    }

    /**
     * Finalises each stored message value, then freezes the map; b makes a repeated call a no-op.
     */
    public final void makeImmutable() {
        if (this.b) {
            return;
        }
        int i = 0;
        SmallSortedMap smallSortedMap;
        // Walks the K entries by index; for each GeneratedMessageLite value, the schema that
        // Protobuf.c gives for its class is run on the message before l() is called on it.
        while (true) {
            smallSortedMap = this.fields;
            if (i >= smallSortedMap.K.size()) {
                break;
            }
            Map.Entry entryAt = smallSortedMap.c(i);
            if (entryAt.getValue() instanceof GeneratedMessageLite) {
                GeneratedMessageLite message = (GeneratedMessageLite) entryAt.getValue();
                message.getClass();
                Protobuf protobuf = Protobuf.c;
                protobuf.getClass();
                protobuf.a(message.getClass()).a(message);
                message.l();
            }
            i++;
        }
        // Runs only while the map is not yet frozen (M false); the entry checks come before the
        // wrap below, so a non-empty map throws and leaves M and b unchanged.
        if (!smallSortedMap.M) {
            // Any stored field entry is rejected here.
            if (smallSortedMap.K.size() > 0) {
                smallSortedMap.c(0).getKey().getClass();
                throw new ClassCastException();
            }
            Iterator it = smallSortedMap.d().iterator();
            if (it.hasNext()) {
                ((Map.Entry) it.next()).getKey().getClass();
                throw new ClassCastException();
            }
        }
        if (!smallSortedMap.M) {
            // Empty maps are swapped for the shared empty map and the others are wrapped
            // read-only, so later writes through L or O throw UnsupportedOperationException.
            smallSortedMap.L = smallSortedMap.L.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(smallSortedMap.L);
            smallSortedMap.O = smallSortedMap.O.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(smallSortedMap.O);
            // M is set last, so each map is wrapped once.
            smallSortedMap.M = true;
        }
        this.b = true;
    }

    /**
     * Returns a fresh FieldSet with a 16-sized map only when this set holds no entries; the first
     * entry found, in K and then in d(), ends the call: throw null raises NullPointerException for
     * a null key, and any other key gives ClassCastException.
     */
    @Override
    public final Object clone() {
        FieldSet fieldSet = new FieldSet();
        SmallSortedMap smallSortedMap = this.fields;
        if (smallSortedMap.K.size() > 0) {
            Map.Entry entryAt = smallSortedMap.c(0);
            Object key = entryAt.getKey();
            if (key == null) {
                entryAt.getValue();
                throw null;
            }
            throw new ClassCastException();
        }
        Iterator it = smallSortedMap.d().iterator();
        if (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object key2 = entry.getKey();
            if (key2 == null) {
                entry.getValue();
                throw null;
            }
            throw new ClassCastException();
        }
        return fieldSet;
    }

    /**
     * Equal only to another FieldSet whose fields map is equal; hashCode uses the same map, so
     * equal sets hash alike.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldSet)) {
            return false;
        }
        return this.fields.equals(((FieldSet) obj).fields);
    }

    @Override
    public final int hashCode() {
        return this.fields.hashCode();
    }

    /**
     * Builds the frozen empty form: a map created with 0, then makeImmutable, which on an empty
     * map wraps L and O and sets M and b; the second call returns at once because b is already
     * true.
     */
    public FieldSet(int unused) {
        int defaultSize = SmallSortedMap.P;
        x0_2 emptyMap = new x0_2(0);
        this.fields = emptyMap;
        makeImmutable();
        makeImmutable();
    }

    /**
     * Writes one field to output, pairing each ordinal with the same Java type as a; a wrong type
     * throws ClassCastException from the cast.
     */
    public static void c(CodedOutputStream output, X0_2 type, int number, Object value) throws r_2 {
        // GROUP writes no length; the body sits between J(number, 3) and J(number, 4), and the
        // method returns before the general tag write.
        if (type == X0_2.GROUP) {
            MessageLite message = (MessageLite) value;
            output.J(number, 3);
            ((GeneratedMessageLite) message).r(output);
            output.J(number, 4);
            return;
        }
        // Every other type makes one J(number, type.K) call before its value.
        output.J(number, type.K);
        switch (type.ordinal()) {
            case 0:
                // Raw bit conversion keeps NaN payloads exactly as stored rather than folding them
                // into one canonical NaN.
                output.G(Double.doubleToRawLongBits((Double) value));
                return;
            case 1:
                output.E(Float.floatToRawIntBits((Float) value));
                return;
            case 2:
                output.M((Long) value);
                return;
            case 3:
                output.M((Long) value);
                return;
            case 4:
                output.H((Integer) value);
                return;
            case 5:
                output.G((Long) value);
                return;
            case 6:
                output.E((Integer) value);
                return;
            case 7:
                // A Boolean is written as the single byte 1 or 0.
                output.B((byte) (((Boolean) value).booleanValue() ? 1 : 0));
                return;
            case 8:
                // A ByteString is written as its size followed by its bytes; any other value must
                // be a String.
                if (value instanceof ByteString) {
                    ByteString byteString = (ByteString) value;
                    output.K(byteString.size());
                    byteString.y(output);
                    return;
                }
                output.I((String) value);
                return;
            case 9:
                ((GeneratedMessageLite) (MessageLite) value).r(output);
                return;
            case 10: {
                GeneratedMessageLite message = (GeneratedMessageLite) (MessageLite) value;
                // The body is prefixed by the length a(null) reports, the write-side counterpart
                // of a's case 10.
                output.K(message.a(null));
                message.r(output);
                return;
            }
            case 11: {
                if (value instanceof ByteString) {
                    ByteString byteString = (ByteString) value;
                    output.K(byteString.size());
                    byteString.y(output);
                    return;
                }
                // A byte array is written whole, from offset 0 to its length, after its length.
                byte[] bArr = (byte[]) value;
                int length = bArr.length;
                output.K(length);
                output.C(bArr, 0, length);
                return;
            }
            case 12:
                output.K((Integer) value);
                return;
            case 13:
                if (value instanceof H_2) {
                    output.H(((H_2) value).a());
                    return;
                }
                output.H((Integer) value);
                return;
            case 14:
                output.E((Integer) value);
                return;
            case 15:
                output.G((Long) value);
                return;
            case 16: {
                int intValue = (Integer) value;
                // Same zigzag mapping as in a, so -1 is passed to K as 1.
                output.K((intValue >> 31) ^ (intValue << 1));
                return;
            }
            case 17: {
                long longValue = (Long) value;
                output.M((longValue >> 63) ^ (longValue << 1));
                return;
            }
            // Unlike a, an unmatched ordinal has already written its tag and returns without
            // writing a value.
            default:
                return;
        }
    }
}
