package imagepicker

import android.app.Activity

/** The picker on [activity]; it has a delegate while the activity is in the foreground. */
class PickerPlugin(private val activity: Activity) : PickerMessages.PickerApi {
    private val delegate = PickerDelegate(activity)

    fun currentDelegate(): PickerDelegate? = delegate.takeUnless { activity.isFinishing || activity.isDestroyed }

    /** The paths picked while no call was waiting (the activity had gone away), once; or null. */
    fun pendingResult(): List<String>? {
        val prefs = delegate.prefs
        val paths = prefs.getString("paths", null) ?: return null
        prefs.edit().remove("paths").apply()
        return paths.split('\n')
    }
}
