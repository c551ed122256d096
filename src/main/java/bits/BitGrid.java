/*
 * Stores the grid row after row in one boolean array, so each bit is reached at index y * width +
 * x.
 */
package bits;

/** A width x height grid of bits, addressed as (x, y) = (column, row). */
public final class BitGrid {
  public final int width;
  public final int height;
  private final boolean[] bits;

  public BitGrid(int width, int height) {
    this.width = width;
    this.height = height;
    bits = new boolean[width * height];
  }

  public boolean get(int x, int y) {
    // With width 5, the point (2, 3) maps to index 17. Callers keep x below width, or the read
    // lands in the next row.
    return bits[y * width + x];
  }

  public void flip(int x, int y) {
    bits[y * width + x] ^= true;
  }

  public void setRegion(int left, int top, int regionWidth, int regionHeight) {
    for (int y = top; y < top + regionHeight; y++) {
      java.util.Arrays.fill(bits, y * width + left, y * width + left + regionWidth, true);
    }
  }
}
