package activityresult

import mediacontracts.SingleMediaPicker

/** What a photo picker shows. */
class MediaRequest {
    var mediaType: SingleMediaPicker.MediaType = SingleMediaPicker.ImageAndVideo.INSTANCE
}
