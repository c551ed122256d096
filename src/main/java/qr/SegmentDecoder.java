/*
 * Appends the text of one QR data segment to a StringBuilder, reading from a BitReader exactly the
 * bits that the given character count implies. Digit groups or alphanumeric values out of range
 * throw InvalidFormatException.
 */
package qr;

import bits.BitReader;
import bits.CharacterSetEci;
import com.google.zxing.common.StringUtils;
import errors.InvalidFormatException;
import java.util.List;
import java.util.Map;

public final class SegmentDecoder {
  /**
   * Indexes characters by alphanumeric value 0-44: digits are 0-9, letters 10-35, then come space
   * and eight symbols.
   */
  public static final char[] ALPHANUMERIC_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".toCharArray();

  /** Three digits in 10 bits, then two in 7 or one in 4. */
  public static void decodeNumericSegment(BitReader bits, StringBuilder text, int count)
      throws InvalidFormatException {
    for (; count > 0; count -= 3) {
      int digits = Math.min(count, 3);
      int limit = (int) Math.pow(10, digits);
      // The width is digits times 3 plus 1, so 10, 7 or 4 bits; for example, count 4 reads 10 bits
      // and then 4.
      int value = bits.readBits(digits * 3 + 1);
      if (value >= limit) {
        throw InvalidFormatException.getInstance();
      }
      // limit + value keeps leading zeros: value 7 with limit 1000 gives "1007", which becomes
      // "007".
      text.append(String.valueOf(limit + value).substring(1));
    }
  }

  /** Two characters in 11 bits, a last odd one in 6; under FNC1, "%%" is "%" and "%" is GS. */
  public static void decodeAlphanumericSegment(BitReader bits, StringBuilder text, int count,
      boolean fc1InEffect) throws InvalidFormatException {
    int start = text.length();
    for (; count > 1; count -= 2) {
      int pair = bits.readBits(11);
      // For example, pair 462 gives 462/45 = 10 ('A') and 462%45 = 12 ('C'). An 11-bit value above
      // 2024 has a first half of 45, which is rejected.
      text.append(alphanumeric(pair / 45)).append(alphanumeric(pair % 45));
    }
    if (count == 1) {
      text.append(alphanumeric(bits.readBits(6)));
    }
    if (fc1InEffect) {
      // Only this call's text is rewritten. The alphanumeric set has no NUL, so \0 can hold
      // escaped percents while single ones become GS; "A%%B%C" becomes "A%B", GS, "C".
      String part = text.substring(start).replace("%%", "\0").replace('%', (char) 0x1D).replace('\0', '%');
      text.setLength(start);
      text.append(part);
    }
  }

  /** Bytes in the ECI's character set, else in one guessed from them. */
  public static void decodeByteSegment(BitReader bits, StringBuilder text, int count, CharacterSetEci eci,
      List byteSegments, Map hints) {
    byte[] bytes = new byte[count];
    for (int i = 0; i < count; i++) {
      bytes[i] = (byte) bits.readBits(8);
    }
    // byteSegments receives the same array that was decoded.
    text.append(new String(bytes, eci != null ? eci.charset : StringUtils.guessCharset(bytes, hints)));
    byteSegments.add(bytes);
  }

  /** GB2312 characters packed into 13 bits each. */
  public static void decodeHanziSegment(BitReader bits, StringBuilder text, int count) {
    byte[] buffer = new byte[count * 2];
    for (int i = 0; i < buffer.length; i += 2) {
      int twoBytes = bits.readBits(13);
      int assembled = twoBytes / 96 << 8 | twoBytes % 96;
      // Example: 13-bit value 960 splits into 10 and 0, giving 0x0A00. That is not below 0xA00, so
      // 0xA6A1 is added, giving bytes B0 A1.
      assembled += assembled < 0xA00 ? 0xA1A1 : 0xA6A1;
      buffer[i] = (byte) (assembled >> 8);
      buffer[i + 1] = (byte) assembled;
    }
    text.append(new String(buffer, StringUtils.GB2312_CHARSET));
  }

  private static char alphanumeric(int value) throws InvalidFormatException {
    if (value >= ALPHANUMERIC_CHARS.length) {
      throw InvalidFormatException.getInstance();
    }
    return ALPHANUMERIC_CHARS[value];
  }
}
