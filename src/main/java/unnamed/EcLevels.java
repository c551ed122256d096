package unnamed;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public final class EcLevels {
  /** "L", "M", "Q" or "H" for the error correction level that format bits name. */
  public static String nameOf(int ecLevelBits) {
    return ErrorCorrectionLevel.forBits(ecLevelBits).name();
  }
}
