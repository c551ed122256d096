package qr;

/** The eight data masks, by row i and column j. */
public enum DataMask {
  M000, M001, M010, M011, M100, M101, M110, M111;

  public boolean isMasked(int i, int j) {
    switch (this) {
      case M000: return (i + j) % 2 == 0;
      case M001: return i % 2 == 0;
      case M010: return j % 3 == 0;
      case M011: return (i + j) % 3 == 0;
      case M100: return (i / 2 + j / 3) % 2 == 0;
      case M101: return i * j % 6 == 0;
      case M110: return i * j % 6 < 3;
      default: return (i + j + i * j % 3) % 2 == 0;
    }
  }
}
