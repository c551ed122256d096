/*
 * Holds one block's codewords and how many of them are data.
 */
package qr;

public final class DataBlock {
  public final int dataCount;
  public final byte[] codewords;

  public DataBlock(int dataCount, byte[] codewords) {
    this.dataCount = dataCount;
    this.codewords = codewords;
  }
}
