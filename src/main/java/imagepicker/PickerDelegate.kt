/*
 * Runs the picker side of one activity. setPendingResult claims the single waiting-call slot, a
 * launch such as launchCameraIntent starts another activity, and its result comes back through
 * onActivityResult or onRequestPermissionsResult. Picked items are copied into the cache, and
 * finishWithPath counts the expected paths down until the last one answers the call, or stores
 * them in prefs when no call is waiting. The waiting call, the collected paths and the countdown
 * are only touched under lock.
 */
package imagepicker

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import app.channel.WebApiHandlerAdapter
import app.channel.WebViewMessageHandler
import java.io.File

/**
 * Runs one pick at a time on [activity]: holds the waiting call, takes the activity's results, copies picked
 * items into the cache folder and answers with their paths (request codes: gallery 2342, camera 2343, camera
 * permission 2345, many images 2346, media 2347).
 */
class PickerDelegate(val activity: Activity) {
    class ActivityPermissionManager(val activity: Activity)

    class PendingCall(val options: PickerMessages.ImageOptions?, val reply: PickerReply)

    fun interface ErrorCallback {
        fun notifyFailure(str: String?)
    }

    fun interface PathListener {
        fun onPathReady(key: String)
    }

    val permissionManager: ActivityPermissionManager? = ActivityPermissionManager(activity)

    /** 1 for the rear camera, 2 for the front one. */
    var cameraDevice = 1
    val lock = Any()
    var pendingCall: PendingCall? = null
    val resizer = ImageResizer()

    /** Keeps the camera's output file and the results that found no waiting call across a restart of the activity. */
    val prefs = activity.getSharedPreferences("image_picker", 0)
    private val paths = ArrayList<String>()
    private var remaining = 0

    /**
     * Returns false and keeps the existing call when one is already waiting.
     */
    fun setPendingResult(options: PickerMessages.ImageOptions?, videoOptions: Any?, reply: PickerReply): Boolean =
        synchronized(lock) {
            if (pendingCall != null) return false
            pendingCall = PendingCall(options, reply)
            true
        }

    fun launchCameraIntent() {
        val file = File.createTempFile("camera", ".jpg", activity.cacheDir)
        // Saved before the camera starts, so a 2343 result reads the output path from prefs rather
        // than from the intent.
        prefs.edit().putString("camera", file.path).apply()
        // The URI's last segment is the file name, which CameraFileProvider opens in the cache
        // folder; the grant flags let the camera app write it.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://${activity.packageName}.picker/${file.name}"))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Only the value 2 adds the front-camera extras; any other value leaves the camera app's
        // default.
        if (cameraDevice == 2) intent.putExtra("android.intent.extras.CAMERA_FACING", 1).putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
        activity.startActivityForResult(intent, 2343)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode !in listOf(2342, 2343, 2346, 2347)) return
        val files = when {
            resultCode != Activity.RESULT_OK -> emptyList()
            requestCode == 2343 -> listOfNotNull(prefs.getString("camera", null))
            else -> {
                val clip = data?.clipData
                // Several items arrive in clipData and a single one in data; with neither, the
                // list is empty.
                val uris = if (clip != null) List(clip.itemCount) { clip.getItemAt(it).uri } else listOfNotNull(data?.data)
                // A null copy returns from onActivityResult at once, after copyToCache has
                // reported the failure.
                uris.map { copyToCache(it) ?: return }
            }
        }
        // Here remaining is 0 or below, so the decrement in finishWithPath ends the countdown at
        // once and the waiting call is answered.
        if (files.isEmpty()) return finishWithPath(null)
        // Set before any path is handed on. With 3 files, remaining is 3 and only the third
        // finishWithPath replies.
        synchronized(lock) { remaining = files.size }
        for (path in files) WebViewMessageHandler(0, this).onPathReady(path)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != 2345) return
        // An empty grantResults counts as a denial.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) launchCameraIntent()
        else finishWithError("camera_access_denied", "The user did not allow camera access.")
    }

    /** Adds [path] (if any) to the pick's paths; the last one answers the waiting call, or keeps them for later. */
    fun finishWithPath(path: String?) {
        // The return inside synchronized leaves finishWithPath while more paths are expected. The
        // slot and list are cleared under the lock, but the reply is sent after it.
        val (call, result) = synchronized(lock) {
            if (path != null) paths.add(path)
            if (--remaining > 0) return
            (pendingCall to paths.toList()).also { pendingCall = null; paths.clear() }
        }
        // With no waiting call, the paths are joined by newlines under "paths" for
        // PickerPlugin.pendingResult; an empty result is not saved.
        if (call != null) call.reply.success(result)
        else if (result.isNotEmpty()) prefs.edit().putString("paths", result.joinToString("\n")).apply()
    }

    fun handleError(message: String?) = finishWithError("picker_error", message)

    private fun finishWithError(code: String, message: String?) {
        // Clears the slot under the lock so a new pick can start; with no waiting call, the error
        // goes nowhere.
        val call = synchronized(lock) { pendingCall.also { pendingCall = null } }
        call?.reply?.error(PickerMessages.PickerError(code, message))
    }

    private fun copyToCache(uri: Uri): String? = try {
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.contentResolver.getType(uri))
        // The extension comes from the item's MIME type; when there is none, createTempFile uses
        // .tmp.
        val file = File.createTempFile("picked", if (ext != null) ".$ext" else null, activity.cacheDir)
        activity.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file.path
    } catch (e: Exception) {
        // Any failure, including a null stream, is reported through a WebApiHandlerAdapter over
        // this delegate before null is returned.
        WebApiHandlerAdapter(0, this).notifyFailure(e.toString())
        null
    }

    companion object {
        @JvmStatic
        fun finishWithAlreadyActiveError(reply: PickerReply) =
            reply.error(PickerMessages.PickerError("already_active", "Image picker is already active"))
    }
}
