/*
 * Reads runs of bits from a byte array in order; each read advances one bit position.
 */
package bits;

/** Reads bits from bytes, most significant first. */
public final class BitReader {
  private final byte[] bytes;
  private int position;

  public BitReader(byte[] bytes) {
    this.bytes = bytes;
  }

  public int available() {
    return bytes.length * 8 - position;
  }

  public int readBits(int count) {
    if (count > available()) {
      throw new IllegalArgumentException();
    }
    int value = 0;
    for (; count > 0; count--, position++) {
      // For bytes {0xA0}, readBits(3) takes bits 1, 0, 1 and returns 5.
      value = value << 1 | bytes[position >> 3] >> (7 - (position & 7)) & 1;
    }
    return value;
  }
}
