/*
 * Decodes the version and format bits of a square module grid. Each result is cached in a public
 * field on first success, so later calls return it unchanged, even after mirrored changes. copyBit
 * gathers the bits, swapping coordinates while mirrored, and nearest corrects errors by a
 * brute-force search over every valid code word. remask depends on the cached format, and mirror
 * rewrites the grid in place.
 */
package qr;

import bits.BitGrid;
import errors.InvalidFormatException;

/** Reads a QR symbol's version and format information, transposed when mirrored. */
public final class QrMatrixParser {
  public final BitGrid bitMatrix;
  public QrVersion parsedVersion;
  public FormatInfo parsedFormatInfo;
  public boolean mirrored;

  public QrMatrixParser(BitGrid bitMatrix) {
    this.bitMatrix = bitMatrix;
  }

  public QrVersion readVersion() throws InvalidFormatException {
    if (parsedVersion != null) {
      return parsedVersion;
    }
    int dimension = bitMatrix.height;
    // The size is 17 plus 4 per version, so 21 gives 1 and 45 gives 7. Sizes below 21, or not 1
    // mod 4, are rejected.
    int number = (dimension - 17) / 4;
    if (dimension < 21 || dimension % 4 != 1) {
      throw InvalidFormatException.getInstance();
    }
    // Versions up to 6 carry no version blocks, so the size alone decides. From 7 on, the better
    // of the two blocks must decode to the same number.
    if (number > 6) {
      // The 3x6 blocks beside the top-right and bottom-left finders
      int topRight = 0;
      int bottomLeft = 0;
      // Each block gives 18 bits, the first bit read ending up highest; the two reads use swapped
      // coordinates.
      for (int k = 5; k >= 0; k--) {
        for (int l = dimension - 9; l >= dimension - 11; l--) {
          topRight = copyBit(l, k, topRight);
          bottomLeft = copyBit(k, l, bottomLeft);
        }
      }
      // 6 data bits sit above 12 check bits, so version 7's code word is 0x07C94. When no read is
      // within 3 bits, nearest gives -1, which also counts as a mismatch.
      if (nearest(7, 41, 12, 0x1F25, 0, topRight, bottomLeft) != number) {
        throw InvalidFormatException.getInstance();
      }
    }
    return parsedVersion = new QrVersion(number);
  }

  public FormatInfo readFormatInformation() throws InvalidFormatException {
    if (parsedFormatInfo != null) {
      return parsedFormatInfo;
    }
    int dimension = bitMatrix.height;
    int first = 0;
    int second = 0;
    // Around the top-left finder (skipping the timing patterns), then beside the other two
    for (int k = 0; k < 9; k++) {
      first = k == 6 ? first : copyBit(k, 8, first);
    }
    for (int k = 7; k >= 0; k--) {
      first = k == 6 ? first : copyBit(8, k, first);
    }
    for (int k = dimension - 1; k >= dimension - 7; k--) {
      second = copyBit(8, k, second);
    }
    for (int k = dimension - 8; k < dimension; k++) {
      second = copyBit(k, 8, second);
    }
    // 5 data bits sit above 10 check bits, XORed with 0x5412, so data 0 must read as 0x5412. Both
    // 15-bit copies are tried.
    int data = nearest(0, 32, 10, 0x537, 0x5412, first, second);
    if (data < 0) {
      throw InvalidFormatException.getInstance();
    }
    return parsedFormatInfo = new FormatInfo(data);
  }

  /** Flips the masked modules back, undoing decodeData's unmasking. */
  public void remask() {
    // Without a parsed format the mask is unknown, so nothing is flipped. Flipping is its own
    // inverse, so a second call restores the grid.
    if (parsedFormatInfo != null) {
      DataMask mask = DataMask.values()[parsedFormatInfo.dataMask];
      for (int i = 0; i < bitMatrix.height; i++) {
        for (int j = 0; j < bitMatrix.height; j++) {
          if (mask.isMasked(i, j)) {
            bitMatrix.flip(j, i);
          }
        }
      }
    }
  }

  /** Transposes the grid. */
  public void mirror() {
    for (int x = 0; x < bitMatrix.height; x++) {
      for (int y = x + 1; y < bitMatrix.height; y++) {
        // A swap matters only where two modules differ, and then flipping both swaps them. The
        // diagonal is untouched, so two calls restore the grid.
        if (bitMatrix.get(x, y) != bitMatrix.get(y, x)) {
          bitMatrix.flip(y, x);
          bitMatrix.flip(x, y);
        }
      }
    }
  }

  private int copyBit(int i, int j, int bits) {
    return bits << 1 | ((mirrored ? bitMatrix.get(j, i) : bitMatrix.get(i, j)) ? 1 : 0);
  }

  /** The value in [from, to) whose BCH code word XOR mask is within 3 bits of a read, nearest first; else -1. */
  private static int nearest(int from, int to, int shift, int poly, int mask, int... reads) {
    int best = -1;
    int bestDiff = 4;
    for (int data = from; data < to; data++) {
      int rem = data << shift;
      // Polynomial division: the generator is XORed in under the highest set bit until the
      // remainder fits in shift bits. For data 0, top is -1, so the loop never runs.
      for (int top; (top = 31 - Integer.numberOfLeadingZeros(rem)) >= shift; ) {
        rem ^= poly << (top - shift);
      }
      for (int read : reads) {
        int diff = Integer.bitCount((data << shift | rem) ^ mask ^ read);
        // Strict less-than keeps the earliest match on ties, and bestDiff starting at 4 accepts at
        // most 3 wrong bits.
        if (diff < bestDiff) {
          best = data;
          bestDiff = diff;
        }
      }
    }
    return best;
  }
}
