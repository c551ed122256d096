/*
 * Names each segment mode after a ZXing Mode constant, which Mode.valueOf looks up when the enum
 * loads. Versions 1, 10 and 27 each sample their band.
 */
package qr;

import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;
import java.util.stream.IntStream;

public enum SegmentMode {
  TERMINATOR, NUMERIC, ALPHANUMERIC, STRUCTURED_APPEND, BYTE, ECI, KANJI, FNC1_FIRST_POSITION,
  FNC1_SECOND_POSITION, HANZI;

  /** Character count widths for versions 1-9, 10-26 and 27-40. */
  public final int[] characterCountBits = IntStream.of(1, 10, 27)
      .map(v -> Mode.valueOf(name()).getCharacterCountBits(Version.getVersionForNumber(v))).toArray();
}
