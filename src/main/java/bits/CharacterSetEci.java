package bits;

import com.google.zxing.FormatException;
import com.google.zxing.common.CharacterSetECI;
import java.nio.charset.Charset;

public final class CharacterSetEci {
  public final Charset charset;

  private CharacterSetEci(Charset charset) {
    this.charset = charset;
  }

  /** The character set that an ECI value names, or null when it names none. */
  public static CharacterSetEci forValue(int value) {
    try {
      CharacterSetECI eci = CharacterSetECI.getCharacterSetECIByValue(value);
      return eci == null ? null : new CharacterSetEci(eci.getCharset());
    } catch (FormatException e) {
      return null;
    }
  }
}
