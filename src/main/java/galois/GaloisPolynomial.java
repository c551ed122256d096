/*
 * Works on polynomials whose coefficients are elements of one GaloisField, with XOR as addition.
 * Every construction normalizes the array, which the other methods rely on.
 */
package galois;

/** A polynomial over a Galois field; coefficients are highest degree first, with no leading zeros. */
public final class GaloisPolynomial {
  public final GaloisField field;
  public final int[] coefficients;

  public GaloisPolynomial(GaloisField field, int[] coefficients) {
    this.field = field;
    int first = 0;
    // Skips leading zeros but keeps the last entry, so {0, 0, 3, 1} becomes {3, 1} and {0, 0}
    // becomes {0}.
    while (first < coefficients.length - 1 && coefficients[first] == 0) {
      first++;
    }
    this.coefficients = java.util.Arrays.copyOfRange(coefficients, first, coefficients.length);
  }

  /** Adds, which is also subtracts. */
  public GaloisPolynomial addOrSubtract(GaloisPolynomial other) {
    int[] big = coefficients.length >= other.coefficients.length ? coefficients : other.coefficients;
    int[] small = big == coefficients ? other.coefficients : coefficients;
    int[] sum = big.clone();
    // Coefficients line up from the lowest degree, so {1, 2, 3} plus {4, 5} gives {1, 6, 6}.
    for (int i = 0, diff = big.length - small.length; i < small.length; i++) {
      sum[diff + i] ^= small[i];
    }
    return new GaloisPolynomial(field, sum);
  }

  public int evaluateAt(int a) {
    int result = 0;
    for (int c : coefficients) {
      // Horner's rule: multiply the running value by a, then add the next coefficient by XOR.
      result = field.multiply(a, result) ^ c;
    }
    return result;
  }

  public int getCoefficient(int degree) {
    return coefficients[coefficients.length - 1 - degree];
  }

  public int getDegree() {
    return coefficients.length - 1;
  }

  public boolean isZero() {
    // Only the zero polynomial can start with 0, because the constructor strips leading zeros.
    return coefficients[0] == 0;
  }

  public GaloisPolynomial multiply(int scalar) {
    int[] product = new int[coefficients.length];
    for (int i = 0; i < coefficients.length; i++) {
      product[i] = field.multiply(coefficients[i], scalar);
    }
    return new GaloisPolynomial(field, product);
  }
}
