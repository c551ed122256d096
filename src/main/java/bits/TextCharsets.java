/*
 * Exposes the Shift_JIS charset from ZXing's StringUtils as a constant.
 */
package bits;

import com.google.zxing.common.StringUtils;
import java.nio.charset.Charset;

public final class TextCharsets {
  public static final Charset SHIFT_JIS = StringUtils.SHIFT_JIS_CHARSET;
}
