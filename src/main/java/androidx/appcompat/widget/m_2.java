package androidx.appcompat.widget;

import galois.GaloisField;

/** A polynomial over the field v; w holds its coefficients, highest degree first, no leading zeros. */
public final class m_2 {
  public final GaloisField v;
  public final int[] w;

  public m_2(GaloisField field, int[] coefficients) {
    v = field;
    int first = 0;
    while (first < coefficients.length - 1 && coefficients[first] == 0) {
      first++;
    }
    w = java.util.Arrays.copyOfRange(coefficients, first, coefficients.length);
  }

  /** Adds, which is also subtracts. */
  public m_2 d(m_2 other) {
    int[] big = w.length >= other.w.length ? w : other.w;
    int[] small = big == w ? other.w : w;
    int[] sum = big.clone();
    for (int i = 0, diff = big.length - small.length; i < small.length; i++) {
      sum[diff + i] ^= small[i];
    }
    return new m_2(v, sum);
  }

  public int e(int a) {
    int result = 0;
    for (int c : w) {
      result = v.multiply(a, result) ^ c;
    }
    return result;
  }

  public int f(int degree) {
    return w[w.length - 1 - degree];
  }

  public int g() {
    return w.length - 1;
  }

  public boolean i() {
    return w[0] == 0;
  }

  public m_2 k(int scalar) {
    int[] product = new int[w.length];
    for (int i = 0; i < w.length; i++) {
      product[i] = v.multiply(w[i], scalar);
    }
    return new m_2(v, product);
  }
}
