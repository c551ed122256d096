/*
 * Defines the picker's message types: source and camera choices, image limits, media selection
 * options and the error type. wrapError hands off to ErrorLists.
 */
package imagepicker

import errors.ErrorLists

/** The picker's messages as the app's other side sends them. */
object PickerMessages {
    interface PickerApi

    enum class SourceType { CAMERA, GALLERY }

    enum class SourceCamera { REAR, FRONT }

    class SourceSpecification(val type: SourceType, val camera: SourceCamera? = null)

    class ImageOptions(val maxWidth: Double?, val maxHeight: Double?, val quality: Long)

    class MediaRequest(val options: ImageOptions?)

    class MediaSelectionOptions(val allowMultiple: Boolean, val usePhotoPicker: Boolean)

    /**
     * As a CodedError, it is wrapped by wrapError as [code, message, null].
     */
    class PickerError(code: String, message: String?) : ErrorLists.CodedError(code, message)

    @JvmStatic
    fun wrapError(t: Throwable): ArrayList<Any?> = ErrorLists.wrapError(t)
}
