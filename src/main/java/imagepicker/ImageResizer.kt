package imagepicker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import kotlin.math.roundToInt

/** Scales a picked image down to fit a maximum width and height, and compresses it at a quality. */
class ImageResizer {
    /** The path of a new, scaled file; [path] itself when nothing needs doing or it is no image; null when it can't be read. */
    fun resize(path: String, maxWidth: Double?, maxHeight: Double?, quality: Int): String? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        val width = bounds.outWidth.toDouble()
        val height = bounds.outHeight.toDouble()
        if (width <= 0) return path
        val scale = minOf(1.0, (maxWidth ?: width) / width, (maxHeight ?: height) / height)
        if (scale == 1.0 && quality >= 100) return path
        val bitmap = BitmapFactory.decodeFile(path) ?: return null
        val scaled = Bitmap.createScaledBitmap(
            bitmap, (width * scale).roundToInt().coerceAtLeast(1), (height * scale).roundToInt().coerceAtLeast(1), true
        )
        val format = when (bounds.outMimeType) {
            "image/png" -> Bitmap.CompressFormat.PNG
            "image/webp" -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }
        val file = File(path).let { File(it.parent, "scaled_" + it.name) }
        file.outputStream().use { scaled.compress(format, quality, it) }
        return file.path
    }
}
