/*
 * Builds a list of slots, sorted by field number, once in the constructor, and drives the public
 * methods from it. writeTo and toByteArray serialize each slot that holds a value.
 * mergeFrom(Object, byte[]) parses bytes back into the fields by matching each tag's number to a
 * slot. The other mergeFrom, a, equals, hashCode and toString walk the same list over live
 * messages. Field access goes through get, set and value, and value hides oneof members that the
 * case field does not select; slots and bitField are not changed after construction.
 */
package com.google.protobuf;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * How one message class maps to the wire format, worked out by reflection. A field's number comes
 * from its *_FIELD_NUMBER constant (names compared without underscores or case) and its wire type
 * from the field's declared Java type: int, long and boolean are varints, String, byte strings,
 * messages, lists and maps are length-delimited. From the message info objects it takes only what a
 * declaration does not say: a map field's entry types and a list field's element class, each just
 * after the field's name, and the classes of the oneof's message members, in field-number order.
 * An Object field with an int *Case_ sibling is the oneof; the constants matching no field are its
 * members. Where the class keeps bitField0_, its message fields own bits 1, 2, 4... in number order.
 */
public final class ReflectiveSchema {
    /**
     * One wire field. hasBit is 0 for a plain field, -1 for a repeated one (see repeated) and a
     * single-bit mask for a message field tracked in bitField0_. caseField is set only on oneof
     * members, which all share the oneof's Field.
     */
    private static final class Slot {
        int number;
        Field field;
        /**
         * The boxed declared type; for a list, its element class; for a oneof member, its message
         * class, or Object when none was given.
         */
        Class<?> type;
        Y_2 entry;
        Field caseField;
        int hasBit;
    }

    private final List<Slot> slots = new ArrayList<>();
    /**
     * Set only when the class declares bitField0_. The byte mergeFrom ORs a slot's hasBit into it,
     * and the object mergeFrom ORs src's word into dest's.
     */
    private Field bitField;

    public ReflectiveSchema(Class<?> messageClass, Object[] objects) {
        Map<String, Integer> numbers = new HashMap<>();
        Map<String, Slot> byName = new HashMap<>();
        Field oneof = null;
        Field oneofCase = null;
        try {
            // The constants are collected in a pass of their own, so the second pass can match any
            // instance field against all of them whatever the declaration order.
            for (Field f : messageClass.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getName().endsWith("_FIELD_NUMBER")) {
                    f.setAccessible(true);
                    // 13 is the length of the _FIELD_NUMBER suffix.
                    numbers.put(key(f.getName().substring(0, f.getName().length() - 13)), f.getInt(null));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (Field f : messageClass.getDeclaredFields()) {
            String name = f.getName();
            if (Modifier.isStatic(f.getModifiers()) || !name.endsWith("_")) {
                continue;
            }
            f.setAccessible(true);
            // The constant is removed, not just read, so whatever stays in numbers matched no
            // field and becomes the oneof's members below.
            Integer number = numbers.remove(key(name));
            if (number != null) {
                Slot slot = new Slot();
                slot.number = number;
                slot.field = f;
                slot.type = box(f.getType());
                slots.add(slot);
                byName.put(name, slot);
            } else if (name.equals("bitField0_")) {
                bitField = f;
            } else if (name.endsWith("Case_")) {
                oneofCase = f;
            } else if (f.getType() == Object.class) {
                oneof = f;
            }
        }
        List<Class<?>> memberClasses = new ArrayList<>();
        Slot last = null;
        // The info objects are read in order. A String selects the slot it names, or null when it
        // names none, such as bitField0_ or the oneof field. A Y_2 or Class right after it
        // attaches to that slot; any other Class joins memberClasses in the order seen.
        for (Object o : objects) {
            if (o instanceof String) {
                last = byName.get(o);
            } else if (last != null && o instanceof Y_2 && last.type == Z_2.class) {
                last.entry = (Y_2) o;
            } else if (last != null && o instanceof Class && last.type == List.class) {
                last.type = (Class<?>) o;
                last.entry = null;
                last.caseField = null;
                // -1 marks the slot repeated; the bit pass below picks only slots still at 0, so
                // lists never get a presence bit.
                last.hasBit = -1;
            } else if (o instanceof Class) {
                memberClasses.add((Class<?>) o);
            }
        }
        // Sorting pairs the smallest leftover number with the first member class: numbers 7 and 4
        // with classes A and B give 4 to A and 7 to B. A member beyond the classes keeps Object,
        // which mergeFrom skips on read. Without an Object-typed oneof field no members are added.
        List<Integer> members = new ArrayList<>(numbers.values());
        Collections.sort(members);
        for (int i = 0; i < members.size() && oneof != null; i++) {
            Slot slot = new Slot();
            slot.number = members.get(i);
            slot.field = oneof;
            slot.caseField = oneofCase;
            slot.type = i < memberClasses.size() ? memberClasses.get(i) : Object.class;
            slots.add(slot);
        }
        // Sorting by number makes writeTo emit fields in ascending order and fixes the bit
        // assignment below.
        slots.sort(Comparator.comparingInt(s -> s.number));
        // Example: an int field 1, message fields 2 and 5 and a list of messages 3 give field 2
        // bit 1 and field 5 bit 2. Field 3 is passed over as repeated, and no bits are given when
        // the class has no bitField0_.
        int bit = 1;
        for (Slot slot : slots) {
            if (slot.hasBit == 0 && slot.caseField == null && bitField != null
                    && GeneratedMessageLite.class.isAssignableFrom(slot.type)) {
                slot.hasBit = bit;
                bit <<= 1;
            }
        }
    }

    /**
     * Underscores and case are dropped so a constant and its field match: FOO_BAR and fooBar_ both
     * give foobar.
     */
    private static String key(String name) {
        return name.replace("_", "").toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Boxing lets read and wireType compare against Integer, Long and Boolean alone, whatever the
     * declared primitive.
     */
    private static Class<?> box(Class<?> type) {
        return type == int.class ? Integer.class : type == long.class ? Long.class
                : type == boolean.class ? Boolean.class : type;
    }

    private static boolean repeated(Slot slot) {
        return slot.hasBit == -1;
    }

    private static Object get(Field field, Object message) {
        try {
            return field.get(message);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object message, Object value) {
        try {
            field.set(message, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value of slot in message, or null where a oneof holds another member. */
    private static Object value(Slot slot, Object message) {
        // A member whose number differs from the stored case reads as null. writeTo then writes
        // nothing for it, toString leaves it out and equals compares it as null.
        if (slot.caseField != null && (Integer) get(slot.caseField, message) != slot.number) {
            return null;
        }
        return get(slot.field, message);
    }

    /**
     * Null, zero, false, empty text, and empty byte strings, lists and maps all count as unset.
     * writeTo, toString and the object mergeFrom leave these out.
     */
    private static boolean isDefault(Object value) {
        return value == null || Integer.valueOf(0).equals(value) || Long.valueOf(0).equals(value)
                || Boolean.FALSE.equals(value) || "".equals(value)
                || value instanceof ByteString && ((ByteString) value).isEmpty()
                || value instanceof List && ((List) value).isEmpty()
                || value instanceof Map && ((Map) value).isEmpty();
    }

    // ---- writing ----

    private static final class Sink extends CodedOutputStream {
        /**
         * Grows as bytes arrive, so toByteArray needs no size worked out ahead.
         */
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /**
         * Sink routes single bytes (B) and byte ranges (C) into out.
         */
        @Override
        public void B(byte value) {
            out.write(value);
        }

        @Override
        public void C(byte[] value, int offset, int length) {
            out.write(value, offset, length);
        }
    }

    /**
     * r_2, which writeTo declares, is rethrown unchecked.
     */
    public byte[] toByteArray(Object message) {
        Sink sink = new Sink();
        try {
            writeTo(message, sink);
        } catch (r_2 e) {
            throw new IllegalStateException(e);
        }
        return sink.out.toByteArray();
    }

    public void writeTo(Object message, CodedOutputStream out) throws r_2 {
        for (Slot slot : slots) {
            Object value = value(slot, message);
            // Oneof members skip the default check: a selected member holding 0 or empty text is
            // still written. An unselected member is null and falls through every branch below.
            if (slot.caseField == null && isDefault(value)) {
                continue;
            }
            // Lists are written unpacked, one record per element under the same number.
            if (value instanceof List) {
                for (Object element : (List) value) {
                    writeValue(out, slot.number, element);
                }
            } else if (value instanceof Map) {
                for (Object e : ((Map) value).entrySet()) {
                    // Each map entry is encoded into its own Sink, key as field 1 and value as
                    // field 2, and then written as one length-delimited record. Zero keys and
                    // values are written too, since isDefault is not applied to them.
                    Sink entry = new Sink();
                    writeValue(entry, 1, ((Map.Entry) e).getKey());
                    writeValue(entry, 2, ((Map.Entry) e).getValue());
                    writeBytes(out, slot.number, entry.out.toByteArray());
                }
            } else if (value != null) {
                writeValue(out, slot.number, value);
            }
        }
    }

    /**
     * The value's runtime class picks the encoding. Anything not Integer, Long, Boolean, String or
     * ByteString is cast to GeneratedMessageLite.
     */
    private static void writeValue(CodedOutputStream out, int number, Object value) throws r_2 {
        if (value instanceof Integer) {
            out.J(number, 0);
            out.H((Integer) value);
        } else if (value instanceof Long) {
            out.J(number, 0);
            out.M((Long) value);
        } else if (value instanceof Boolean) {
            out.J(number, 0);
            // true and false fit in one varint byte, 1 or 0, so a raw byte is written.
            out.B((byte) ((Boolean) value ? 1 : 0));
        } else if (value instanceof String) {
            writeBytes(out, number, ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof ByteString) {
            writeBytes(out, number, ((ByteString) value).bytes);
        } else {
            writeBytes(out, number, ((GeneratedMessageLite) value).toByteArray());
        }
    }

    /**
     * Shared by strings, byte strings, nested messages and map entries; the bytes themselves go
     * through C.
     */
    private static void writeBytes(CodedOutputStream out, int number, byte[] bytes) throws r_2 {
        out.J(number, 2);
        out.K(bytes.length);
        out.C(bytes, 0, bytes.length);
    }

    // ---- reading ----

    private static final class Reader {
        /**
         * A forward-only cursor over an array. Wrapping the output of bytes() in a new Reader
         * bounds a packed list or map entry to its own record.
         */
        final byte[] data;
        int pos;
        final int end;

        Reader(byte[] data) {
            this.data = data;
            this.end = data.length;
        }

        /**
         * Little-endian base 128: each byte adds its low 7 bits at the next shift, and a clear
         * high bit (a non-negative signed byte) ends the number. Bytes AC 02 give 0x2C | 2 << 7 =
         * 300. At most ten bytes are read; a tenth with its high bit set is malformed.
         */
        long varint() throws InvalidProtocolBufferException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end) {
                    throw new InvalidProtocolBufferException("truncated message");
                }
                byte b = data[pos++];
                result |= (long) (b & 0x7F) << shift;
                if (b >= 0) {
                    return result;
                }
            }
            throw new InvalidProtocolBufferException("malformed varint");
        }

        byte[] bytes() throws InvalidProtocolBufferException {
            long length = varint();
            // The length can be any long, so a negative or oversized value is rejected before the
            // int cast below.
            if (length < 0 || length > end - pos) {
                throw new InvalidProtocolBufferException("truncated message");
            }
            byte[] out = java.util.Arrays.copyOfRange(data, pos, pos + (int) length);
            pos += (int) length;
            return out;
        }

        void skip(int wireType) throws InvalidProtocolBufferException {
            // Wire types 1 and 5 are fixed 8 and 4 bytes, while 0 and 2 are skipped by reading
            // them. Anything else, group types 3 and 4 included, throws.
            int length = wireType == 0 ? 0 : wireType == 1 ? 8 : wireType == 5 ? 4 : -1;
            if (wireType == 0) {
                varint();
            } else if (wireType == 2) {
                bytes();
            } else if (length < 0) {
                throw new InvalidProtocolBufferException("invalid wire type " + wireType);
            } else if (end - pos < length) {
                throw new InvalidProtocolBufferException("truncated message");
            } else {
                pos += length;
            }
        }
    }

    /**
     * Integer, Long and Boolean are varints; every other type is taken as length-delimited,
     * matching what writeValue produces.
     */
    private static int wireType(Class<?> type) {
        return type == Integer.class || type == Long.class || type == Boolean.class ? 0 : 2;
    }

    /** Parses data and merges its fields into message. */
    public void mergeFrom(Object message, byte[] data) throws InvalidProtocolBufferException {
        Reader in = new Reader(data);
        while (in.pos < in.end) {
            // A tag is number << 3 | wire type: 0x12 (18) is field 2 with wire type 2.
            int tag = (int) in.varint();
            Slot slot = null;
            // A linear scan; an unknown number leaves slot null, and the record is skipped below.
            for (Slot s : slots) {
                if (s.number == tag >>> 3) {
                    slot = s;
                }
            }
            // A map field's record reads as raw bytes, since Map is none of the types read
            // decodes, and is decoded as an entry below.
            Class<?> type = slot == null ? null : slot.type == Z_2.class ? Map.class : slot.type;
            // A repeated varint field arriving with wire type 2 is packed: one length-delimited
            // block of values back to back, read with a nested Reader.
            if (type != null && repeated(slot) && wireType(type) == 0 && (tag & 7) == 2) {
                Reader packed = new Reader(in.bytes());
                // Copying the current list first keeps this working after a() has swapped in an
                // unmodifiable list.
                List list = new ArrayList((List) get(slot.field, message));
                while (packed.pos < packed.end) {
                    list.add(read(packed, type, type));
                }
                set(slot.field, message, list);
                continue;
            }
            // Unknown numbers, members without a class, and records whose wire type disagrees with
            // the slot's are skipped rather than rejected.
            if (type == null || type == Object.class || wireType(type) != (tag & 7)) {
                in.skip(tag & 7);
                continue;
            }
            Object value = read(in, type, slot.field.getType());
            // The unpacked form adds one element per record, again to a fresh copy.
            if (repeated(slot)) {
                List list = new ArrayList((List) get(slot.field, message));
                list.add(value);
                value = list;
            } else if (slot.entry != null) {
                Reader entry = new Reader((byte[]) value);
                Object k = null;
                Object v = null;
                while (entry.pos < entry.end) {
                    int t = (int) entry.varint();
                    X0_2 kind = (t >>> 3) == 1 ? slot.entry.keyType : (t >>> 3) == 2 ? slot.entry.valueType : null;
                    if (kind == null || wireType(kind.javaType) != (t & 7)) {
                        entry.skip(t & 7);
                    } else if ((t >>> 3) == 1) {
                        k = read(entry, kind.javaType, kind.javaType);
                    } else {
                        v = read(entry, kind.javaType, kind.javaType);
                    }
                }
                Z_2 map = (Z_2) get(slot.field, message);
                // A frozen map (J false) is copied with c() before put.
                map = map.J ? map : map.c();
                // An entry missing its key or value gets zero() of that kind, so an empty entry
                // record puts the key kind's zero to the value kind's zero.
                map.put(k != null ? k : zero(slot.entry.keyType), v != null ? v : zero(slot.entry.valueType));
                value = map;
            } else if (value instanceof GeneratedMessageLite && value(slot, message) != null) {
                GeneratedMessageLite merged = ((GeneratedMessageLite) value).newMutableInstance();
                Protobuf.c.a(merged.getClass()).mergeFrom(merged, value(slot, message));
                Protobuf.c.a(merged.getClass()).mergeFrom(merged, value);
                value = merged;
            }
            set(slot.field, message, value);
            // Storing the number in the case field is what makes value() expose this member
            // afterwards.
            if (slot.caseField != null) {
                set(slot.caseField, message, slot.number);
            }
            // The field's bit is ORed into bitField0_, so the other presence bits stay as they
            // were.
            if (slot.hasBit > 0) {
                set(bitField, message, (Integer) get(bitField, message) | slot.hasBit);
            }
        }
    }

    /**
     * The zero is chosen by Java class: Integer 0, Long 0L, Boolean false, String "", and
     * ByteString.EMPTY for any other class.
     */
    private static Object zero(X0_2 kind) {
        return kind.javaType == Integer.class ? (Object) 0 : kind.javaType == Long.class ? (Object) 0L
                : kind.javaType == Boolean.class ? (Object) false : kind.javaType == String.class ? ""
                : ByteString.EMPTY;
    }

    /** Reads one value of type; declared is the field's declared type, which picks the byte string class. */
    private static Object read(Reader in, Class<?> type, Class<?> declared) throws InvalidProtocolBufferException {
        // (int) keeps the low 32 bits of the varint.
        if (type == Integer.class) {
            return (int) in.varint();
        } else if (type == Long.class) {
            return in.varint();
        } else if (type == Boolean.class) {
            return in.varint() != 0;
        }
        byte[] bytes = in.bytes();
        if (type == String.class) {
            return new String(bytes, StandardCharsets.UTF_8);
        } else if (ByteString.class.isAssignableFrom(type)) {
            // A field that can hold a k_2, such as a ByteString, l_2 or k_2 field, gets a k_2; any
            // other declared type gets the other class.
            return declared.isAssignableFrom(k_2.class) ? new k_2(bytes)
                    : new com.google.crypto.tink.shaded.protobuf.j_2(bytes);
        } else if (GeneratedMessageLite.class.isAssignableFrom(type)) {
            // A nested message starts from a mutable copy of its class's default instance before
            // the bytes are merged in.
            GeneratedMessageLite nested = GeneratedMessageLite.defaultFor(type).newMutableInstance();
            Protobuf.c.a(type).mergeFrom(nested, bytes);
            return nested;
        }
        // Any other type, the map case included, returns the raw bytes.
        return bytes;
    }

    // ---- whole-message operations ----

    /** Merges the set fields of src into dest, as a later occurrence on the wire would. */
    public void mergeFrom(Object dest, Object src) {
        for (Slot slot : slots) {
            Object value = value(slot, src);
            // A default value in src is skipped unless src's oneof selects this member. An
            // unselected member reads null and is skipped too.
            if (isDefault(value) && (slot.caseField == null || value == null)) {
                continue;
            }
            Object current = value(slot, dest);
            if (repeated(slot)) {
                // Lists concatenate dest's elements and then src's into a new list.
                List list = new ArrayList((List) current);
                list.addAll((List) value);
                value = list;
            } else if (value instanceof Z_2) {
                // src's entries are added over dest's, into dest's own map while it is mutable and
                // into a copy otherwise.
                Z_2 map = ((Z_2) current).J ? (Z_2) current : ((Z_2) current).c();
                map.putAll((Map) value);
                value = map;
            } else if (value instanceof GeneratedMessageLite && current != null) {
                GeneratedMessageLite merged = ((GeneratedMessageLite) current).newMutableInstance();
                Protobuf.c.a(merged.getClass()).mergeFrom(merged, current);
                Protobuf.c.a(merged.getClass()).mergeFrom(merged, value);
                value = merged;
            }
            set(slot.field, dest, value);
            if (slot.caseField != null) {
                set(slot.caseField, dest, slot.number);
            }
        }
        // Presence bits are ORed, so a field set in either message stays marked.
        if (bitField != null) {
            set(bitField, dest, (Integer) get(bitField, dest) | (Integer) get(bitField, src));
        }
    }

    /** makeImmutable: map and list fields stop accepting changes, nested messages too. */
    public void a(Object message) {
        for (Slot slot : slots) {
            Object value = value(slot, message);
            // Maps are frozen in place by clearing J. Lists are replaced by an unmodifiable view,
            // so later merges copy before adding.
            if (value instanceof Z_2) {
                ((Z_2) value).J = false;
            } else if (value instanceof ArrayList) {
                set(slot.field, message, Collections.unmodifiableList((List) value));
            }
            if (value instanceof List) {
                for (Object element : (List) value) {
                    if (element instanceof GeneratedMessageLite) {
                        ((GeneratedMessageLite) element).l();
                    }
                }
            } else if (value instanceof GeneratedMessageLite) {
                ((GeneratedMessageLite) value).l();
            }
        }
    }

    public boolean equals(Object a, Object b) {
        for (Slot slot : slots) {
            // Values go through value(), so unselected oneof members compare as null. bitField0_
            // is not a slot, so presence bits are not compared.
            if (!Objects.equals(value(slot, a), value(slot, b))) {
                return false;
            }
        }
        return true;
    }

    public int hashCode(Object message) {
        // Starts from the class's hash and folds in each slot's value with factor 31, in
        // field-number order.
        int hash = message.getClass().hashCode();
        for (Slot slot : slots) {
            hash = hash * 31 + Objects.hashCode(value(slot, message));
        }
        return hash;
    }

    public String toString(Object message) {
        StringBuilder out = new StringBuilder(message.getClass().getSimpleName()).append('{');
        for (Slot slot : slots) {
            Object value = value(slot, message);
            if (!isDefault(value)) {
                // Only set values appear, as number=value: an int field 1 holding 5 and a string
                // field 3 holding ab give Name{1=5, 3=ab}. The separator is added unless the last
                // character is the opening brace.
                out.append(out.charAt(out.length() - 1) == '{' ? "" : ", ").append(slot.number).append('=').append(value);
            }
        }
        return out.append('}').toString();
    }
}
