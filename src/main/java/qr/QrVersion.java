/*
 * Copies one version's alignment centers, total codeword count and error correction blocks out of
 * the ZXing Version tables into plain fields, with one EcBlocks for each ErrorCorrectionLevel
 * value in declaration order.
 */
package qr;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;
import java.util.Arrays;

/** A QR version's layout and blocks, from the QR library's tables; ecBlocks indexed L, M, Q, H. */
public final class QrVersion {
  public final int number;
  public final int[] alignmentCenters;
  public final int totalCodewords;
  public final EcBlocks[] ecBlocks;

  public QrVersion(int number) {
    // The number must be 1 to 40, because Version.getVersionForNumber rejects any other number.
    Version version = Version.getVersionForNumber(number);
    this.number = number;
    alignmentCenters = version.getAlignmentPatternCenters();
    totalCodewords = version.getTotalCodewords();
    ecBlocks = Arrays.stream(ErrorCorrectionLevel.values())
        .map(level -> new EcBlocks(version.getECBlocksForLevel(level))).toArray(EcBlocks[]::new);
  }

  /**
   * Holds one level's blocks: every block shares codewordsPerBlock check codewords, and blocks
   * groups them by data size.
   */
  public static final class EcBlocks {
    public final int codewordsPerBlock;
    public final EcBlock[] blocks;

    EcBlocks(Version.ECBlocks source) {
      codewordsPerBlock = source.getECCodewordsPerBlock();
      blocks = Arrays.stream(source.getECBlocks()).map(EcBlock::new).toArray(EcBlock[]::new);
    }
  }

  /**
   * Stands for count blocks of the same shape; for example, count 2 and dataCodewords 15 mean two
   * blocks of 15 data codewords each.
   */
  public static final class EcBlock {
    public final int count;
    public final int dataCodewords;

    EcBlock(Version.ECB source) {
      count = source.getCount();
      dataCodewords = source.getDataCodewords();
    }
  }
}
