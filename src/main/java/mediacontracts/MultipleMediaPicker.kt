/*
 * Keeps the single-item intent and adds the extra that lets the user choose more than one item.
 */
package mediacontracts

import activityresult.MediaRequest
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore

/** The photo picker for up to [limit] items. */
class MultipleMediaPicker(private val limit: Int) : SingleMediaPicker() {
    override fun createIntent(activity: Activity, request: MediaRequest): Intent = super.createIntent(activity, request).apply {
        // Only the photo picker takes a count cap here; the document picker is just told to allow
        // multiple selection.
        if (action == MediaStore.ACTION_PICK_IMAGES) putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, limit)
        else putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    }
}
