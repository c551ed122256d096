/*
 * Splits five format bits: bits 4-3 give the error correction level and bits 2-0 give the mask.
 */
package qr;

public final class FormatInfo {
  public final int ecLevel;
  public final int dataMask;

  FormatInfo(int data) {
    ecLevel = data >> 3 & 3;
    dataMask = data & 7;
  }
}
