/*
 * Writes BER-style encodings into one ByteArrayOutputStream: tag headers, definite and indefinite
 * lengths, raw bytes and nested objects. Static helpers predict how many bytes a header or a
 * length will take. BerObject and BerTaggedBase values write themselves through encode(this,
 * true), which calls back into these writers. toSetStream and toSequenceStream hand the same
 * buffer to the set and sequence stream types, so all output ends up in one place. writeInt and
 * writeLengthPrefixed instead emit fixed 4-byte big-endian fields.
 */
package asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import app.ber.BerObject;
import app.ber.BerTaggedBase;
import app.ber.SequenceOutputStream;
import app.ber.SetOutputStream;
import app.encoding.Encodable;

public class Asn1OutputStream {
  public final ByteArrayOutputStream buffer;


  /**
   * Both branches create an empty buffer, so kind does not change the result.
   */
  public Asn1OutputStream(int kind) {
    switch (kind) {
      case 1:
        buffer = new ByteArrayOutputStream();
        return;

      default:
        buffer = new ByteArrayOutputStream();
        return;
    }
  }


  public Asn1OutputStream(ByteArrayOutputStream buffer) {
    this.buffer = buffer;
  }


  /**
   * Total bytes for an element with value content bytes: one optional tag byte, the length octets,
   * then the content. Example: 200 with the flag gives 1 + 2 + 200 = 203.
   */
  public static int sizeWithFlag(int value, boolean userFlag) {
    return (userFlag ? 1 : 0) + lengthOfInt(value) + value;
  }


  /**
   * Short form takes one byte below 128; long form takes a count byte plus one byte per
   * significant byte. Example: 300 returns 3, matching 82 01 2C.
   */
  public static int lengthOfInt(int length) {
    if (length < 128) {
      return 1;
    } else {
      int size = 2;

      while ((length >>>= 8) != 0) {
        size++;
      }

      return size;
    }
  }


  /**
   * Elements are converted with toPrimitive and encoded in array order.
   */
  public void writeElements(BerObject[] elements) throws IOException {
    for (BerObject element : elements) {
      element.toPrimitive().encode(this, true);
    }
  }


  /**
   * Example: 5 data bytes are preceded by 00 00 00 05. The IOException that write(byte[]) declares
   * is rethrown unchecked.
   */
  public void writeLengthPrefixed(final byte[] data) {
    final int dataLength = data.length;

    this.buffer.write((dataLength >>> 24) & 0xFF);
    this.buffer.write((dataLength >>> 16) & 0xFF);
    this.buffer.write((dataLength >>> 8) & 0xFF);
    this.buffer.write(dataLength & 0xFF);

    try {
      this.buffer.write(data);
    }
    catch (IOException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }


  public void writeEncoded(Encodable object) {
    try {
      buffer.write(object.getEncoded());
    }
    catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }


  public void writeBytes(byte[] bytes) {
    try {
      buffer.write(bytes);
    }
    catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }


  public SetOutputStream toSetStream() {
    return new SetOutputStream(buffer);
  }


  public SequenceOutputStream toSequenceStream() {
    return new SequenceOutputStream(buffer);
  }


  public void writeByte(int b) throws IOException {
    buffer.write(b);
  }


  public void writeRange(byte[] buf, int off, int len) throws IOException {
    buffer.write(buf, off, len);
  }


  /**
   * Uses the same big-endian layout as the prefix in writeLengthPrefixed.
   */
  public void writeInt(int value) {
    buffer.write((byte)(value >>> 24));
    buffer.write((byte)(value >>> 16));
    buffer.write((byte)(value >>> 8));
    buffer.write((byte)value);
  }


  /**
   * toByteArray gives two's-complement bytes with a sign byte where needed, so 128 is written as
   * 00 00 00 02 00 80.
   */
  public void writeBigInteger(BigInteger value) {
    writeLengthPrefixed(value.toByteArray());
  }


  /**
   * Example: 200 starts at 2, becomes 3 after 200>>>7=1, then stops, so it returns 3, the same
   * count that writeHeader emits.
   */
  public static int tagSize(int tagValue) {
    if (tagValue < 31) {
      return 1;
    }

    int size = 2;

    while ((tagValue >>>= 7) != 0) {
      size++;
    }

    return size;
  }


  /**
   * The high-tag form writes flags|0x1F, then the number in base 128, most significant group
   * first, with bit 8 set on every group but the last. The bytes fill the array from its end, so
   * one write emits them in order. Example: tag 200 writes flags|0x1F, 0x81, 0x48.
   */
  public void writeHeader(int flags, int tagNo) throws IOException {
    if (tagNo < 31) {
      writeByte(flags | tagNo);
    } else {
      byte[] stack = new byte[6];
      int pos = stack.length;

      stack[--pos] = (byte)(tagNo & 0x7F);

      while (tagNo > 127) {
        tagNo >>>= 7;
        stack[--pos] = (byte)(tagNo & 0x7F | 0x80);
      }

      stack[--pos] = (byte)(flags | 0x1F);
      writeRange(stack, pos, stack.length - pos);
    }
  }


  public void writeLength(int length) throws IOException {
    if (length < 128) {
      writeByte(length);
    } else {
      byte[] stack = new byte[5];
      int pos = stack.length;

      // Example: 300 leaves 01 2C at the end of the array, and 82 01 2C is written.
      do {
        stack[--pos] = (byte)length;
        length >>>= Byte.SIZE;
      } while (length != 0);
      // long form: the count byte goes right before the length bytes, written in one call
      stack[pos - 1] = (byte)(0x80 | (stack.length - pos));
      writeRange(stack, pos - 1, stack.length - pos + 1);
    }
  }


  /**
   * Only the low 8 bits of tag reach the buffer, so tag numbers of 31 and above need writeHeader
   * instead.
   */
  public void writeTag(int tag, boolean withTag) throws IOException {
    if (withTag) {
      writeByte(tag);
    }
  }


  /**
   * The length is always written in definite form, whether or not the tag byte is written.
   */
  public void writeTagged(boolean withTag, int tag, byte[] content) throws IOException {
    writeTag(tag, withTag);
    writeLength(content.length);
    writeRange(content, 0, content.length);
  }


  /**
   * Writes 0x80 in place of a length, then the elements, then two zero octets that end the
   * indefinite-length contents.
   */
  public void writeIndefinite(int tag, boolean withTag, BerObject[] obj) throws IOException {
    writeTag(tag, withTag);
    writeByte(0x80);
    writeElements(obj);
    writeByte(0x00);
    writeByte(0x00);
  }


  public void writeEncodable(BerTaggedBase object) throws IOException {
    object.encode(this, true);
  }


  public void writeEncodables(BerTaggedBase[] objects) throws IOException {
    for (BerTaggedBase object : objects) {
      object.encode(this, true);
    }
  }
}
