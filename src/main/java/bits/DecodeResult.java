/*
 * Carries what one decode produced: raw bytes, text, byte segments, error correction level, and
 * sequence, parity and symbology modifier values. errorsCorrected and other may be set after
 * construction.
 */
package bits;

import java.util.List;

public final class DecodeResult {
  public final byte[] rawBytes;
  public final String text;
  public final List<byte[]> byteSegments;
  public final String ecLevel;
  public final int sequence;
  public final int parity;
  public final int symbologyModifier;
  public int errorsCorrected;
  public Object other;

  public DecodeResult(byte[] rawBytes, String text, List<byte[]> byteSegments, String ecLevel, int sequence,
      int parity, int symbologyModifier) {
    this.rawBytes = rawBytes;
    this.text = text;
    this.byteSegments = byteSegments;
    this.ecLevel = ecLevel;
    this.sequence = sequence;
    this.parity = parity;
    this.symbologyModifier = symbologyModifier;
  }
}
