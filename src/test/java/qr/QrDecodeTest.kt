/*
 * Decodes QR symbols made by the ZXing encoder at error-correction level H. Each symbol is copied
 * cell by cell into a BitGrid that CheckoutWrapper(7) reads. The tests cover plain text, digits
 * and a UTF-8 payload with its symbology modifier. They also check error correction within and
 * beyond the symbol's capacity, and a transposed symbol.
 */
package qr

import bits.BitGrid
import checkout.CheckoutWrapper
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.Encoder
import errors.BadChecksumException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class QrDecodeTest {
    /** The encoder's symbol for [text], transposed when [mirror]. */
    private fun grid(text: String, charset: String? = null, mirror: Boolean = false): BitGrid {
        // The character-set hint is passed only when a charset is given, and otherwise the encoder
        // picks its own.
        val m = Encoder.encode(text, ErrorCorrectionLevel.H, charset?.let { mapOf(EncodeHintType.CHARACTER_SET to it) }).matrix
        val g = BitGrid(m.width, m.height)
        for (y in 0 until m.height) for (x in 0 until m.width) {
            // Only dark modules are set; with mirror the x and y are swapped, so the grid holds
            // the symbol transposed.
            if (m.get(x, y).toInt() == 1) if (mirror) g.setRegion(y, x, 1, 1) else g.setRegion(x, y, 1, 1)
        }
        return g
    }

    private fun decode(g: BitGrid) = CheckoutWrapper(7).decode(g, null)

    @Test
    fun decodesTextDigitsAndEciBytes() {
        assertEquals("HELLO WORLD", decode(grid("HELLO WORLD")).text)
        assertEquals("01234567890", decode(grid("01234567890")).text)
        val eci = decode(grid("Grüße €", "UTF-8"))
        // The UTF-8 input is expected to come back intact and to report symbology modifier 2.
        assertEquals("Grüße €" to 2, eci.text to eci.symbologyModifier)
    }

    @Test
    fun correctsFewErrorsAndRejectsTooMany() {
        val few = grid("HELLO WORLD")
        // Flips three cells in one column, which is few enough for level H to correct.
        for (y in 22 until 25) few.flip(24, y)
        assertTrue(decode(few).errorsCorrected > 0)
        val many = grid("HELLO WORLD")
        // Blackens a 12-by-25 block, far more damage than level H can repair, so decoding must
        // fail with BadChecksumException.
        many.setRegion(13, 0, 12, 25)
        assertTrue(runCatching { decode(many) }.exceptionOrNull() is BadChecksumException)
    }

    @Test
    fun decodesMirroredSymbol() {
        val r = decode(grid("HELLO WORLD", mirror = true))
        assertEquals("HELLO WORLD", r.text)
        // A transposed read is reported through MirrorMetadata in the result's other field.
        assertTrue(r.other is MirrorMetadata)
    }
}
