/*
 * Chooses the photo picker or the document picker by API level and filters both by the request's
 * MIME type; subclasses add extras to the returned intent.
 */
package mediacontracts

import activityresult.MediaRequest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.provider.MediaStore

/** Builds the intent of the system photo picker (or, before it existed, the document picker) for one item. */
open class SingleMediaPicker {
    /**
     * A null mime means no single type, so images and videos are both offered.
     */
    open class MediaType(val mime: String?)

    class ImageOnly : MediaType("image/*") {
        companion object {
            @JvmField val INSTANCE = ImageOnly()
        }
    }

    class ImageAndVideo : MediaType(null) {
        companion object {
            @JvmField val INSTANCE = ImageAndVideo()
        }
    }

    open fun createIntent(activity: Activity, request: MediaRequest): Intent {
        val mime = request.mediaType.mime
        // From API 33 the photo picker is used, and it is typed only when a MIME type is given.
        if (Build.VERSION.SDK_INT >= 33) return Intent(MediaStore.ACTION_PICK_IMAGES).also { if (mime != null) it.type = mime }
        return Intent(Intent.ACTION_OPEN_DOCUMENT).setType(mime ?: "*/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, if (mime != null) arrayOf(mime) else arrayOf("image/*", "video/*"))
    }
}
