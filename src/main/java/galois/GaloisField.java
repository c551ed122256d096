/*
 * Builds a finite field's exponent and logarithm tables once, then multiplies and inverts nonzero
 * elements by adding or negating logarithms modulo size - 1. QR_FIELD_256 is one shared
 * 256-element instance.
 */
package galois;

public final class GaloisField {
  public static final GaloisField QR_FIELD_256 = new GaloisField(0x011D, 256, 0);

  public final int[] expTable;
  public final int[] logTable;
  public final int size;
  public final int generatorBase;
  public final GaloisPolynomial zero = new GaloisPolynomial(this, new int[]{0});
  public final GaloisPolynomial one = new GaloisPolynomial(this, new int[]{1});

  public GaloisField(int primitive, int size, int generatorBase) {
    this.size = size;
    this.generatorBase = generatorBase;
    expTable = new int[size];
    logTable = new int[size];
    // x doubles at each step, and once it reaches size it is reduced by XOR with primitive.
    for (int i = 0, x = 1; i < size; i++) {
      expTable[i] = x;
      if (i < size - 1) {
        logTable[x] = i;
      }
      x <<= 1;
      if (x >= size) {
        x ^= primitive;
      }
    }
  }

  public int multiply(int a, int b) {
    // Zero has no logarithm, so it is checked first. With size 256, logarithms 200 and 100 give
    // index 300 % 255 = 45.
    return a == 0 || b == 0 ? 0 : expTable[(logTable[a] + logTable[b]) % (size - 1)];
  }

  public int inverse(int a) {
    if (a == 0) {
      throw new ArithmeticException();
    }
    return expTable[size - logTable[a] - 1];
  }
}
