package enums;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public final class EnumIndex {
  /** The L, M, Q, H position of the error correction level that format bits name. */
  public static int ordinalOf(int ecLevelBits) {
    return ErrorCorrectionLevel.forBits(ecLevelBits).ordinal();
  }
}
