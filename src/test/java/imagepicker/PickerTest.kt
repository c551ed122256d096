/*
 * Drives the image picker channels through the started activity and answers the activities it
 * starts through the Robolectric shadow. The helpers send requests without waiting and collect
 * every reply; answer delivers a result to the next started activity and returns its request code,
 * action, type and extra keys, so each check pins which intent the options chose. Tests cover
 * picker intents, the camera and its permission, error replies, scaling of picked images and
 * recovering a result that arrived with no request pending.
 */
package imagepicker

import android.app.Activity.RESULT_OK
import android.content.ClipData
import android.content.Intent
import android.content.Intent.ACTION_GET_CONTENT as GET
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore.ACTION_PICK_IMAGES as PICK
import android.provider.MediaStore.EXTRA_PICK_IMAGES_MAX as MAX
import app.channel.WebApiHandlerAdapter
import app.send
import app.start
import imagepicker.PickerMessages.MediaRequest as Req
import imagepicker.PickerMessages.MediaSelectionOptions as Sel
import imagepicker.PickerMessages.SourceSpecification as Src
import imagepicker.PickerMessages.SourceType.GALLERY
import imagepicker.PickerMessages.SourceType.CAMERA
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PickerTest {
    private val a = start()
    private val replies = ArrayList<Any?>()
    /**
     * Unlike send, this does not wait; a reply is added only once the picker's result is
     * delivered.
     */
    private fun pick(ch: String, vararg args: Any?) = a.messenger.send(ch, arrayListOf(*args)) { replies.add(it) }
    private fun images(s: Src, o: Sel) = pick("picker.pickImages", s, null, o)
    private fun media(r: Req, o: Sel) = pick("picker.pickMedia", r, o)
    /**
     * The code defaults to 0, a cancelled result, after which the picker replies with an empty
     * list.
     */
    private fun answer(code: Int = 0, data: Intent? = null) = shadowOf(a).nextStartedActivityForResult.let {
        shadowOf(a).receiveResult(it.intent, code, data)
        listOf(it.requestCode, it.intent.action, it.intent.type, it.intent.extras?.keySet())
    }
    /**
     * The first item of each reply: the result list on success or the error code on failure.
     */
    private fun firsts() = replies.map { (it as List<*>)[0] }
    private fun check(vararg want: Any?) = assertEquals(want.toList(), answer())
    /** A picked image that a content provider serves, as a gallery app's are. */
    private fun png(n: Int = 1): Uri = Uri.parse("content://app.channel.picker/$n.png").also {
        // Writes a 40 by 20 PNG into the cache dir under the name the URI ends with.
        File(a.cacheDir, "$n.png").outputStream().use { out ->
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        }
    }
    /**
     * Answers the permission request made with code 2345, granting it with 0 or denying it with
     * -1.
     */
    private fun permit(result: Int) = shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", 2345, RESULT_OK,
        Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf<String>())
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result)))

    @Test fun startsPickers() {
        // The first option picks several images (code 2346, with a limit or allow-multiple extra);
        // the second chooses the photo picker over GET_CONTENT.
        images(Src(GALLERY), Sel(false, true))
        check(2342, PICK, "image/*", null)
        images(Src(GALLERY), Sel(false, false))
        check(2342, GET, "image/*", null)
        images(Src(GALLERY), Sel(true, true))
        check(2346, PICK, "image/*", setOf(MAX))
        images(Src(GALLERY), Sel(true, false))
        check(2346, GET, "image/*", setOf(Intent.EXTRA_ALLOW_MULTIPLE))
        media(Req(null), Sel(true, true))
        check(2347, PICK, null, setOf(MAX))
        media(Req(null), Sel(true, false))
        check(2347, GET, "*/*", setOf(Intent.EXTRA_MIME_TYPES, Intent.EXTRA_ALLOW_MULTIPLE))
        // Each of the six cancelled pickers replied with an empty list.
        assertEquals(List(6) { arrayListOf(emptyList<String>()) }, replies)
    }

    @Test fun camera() {
        // The first camera request is denied; the second, for the front camera, is granted and
        // starts a capture whose intent carries three extras.
        images(Src(CAMERA), Sel(false, false))
        permit(-1)
        images(Src(CAMERA, PickerMessages.SourceCamera.FRONT), Sel(false, false))
        permit(0)
        val extras = answer(RESULT_OK)[3] as Set<*>
        // The capture's output path is kept in the image_picker preferences, and the successful
        // capture replies with that same path.
        val path = a.getSharedPreferences("image_picker", 0).getString("camera", null)
        assertEquals(listOf(2345, 3, "camera_access_denied", listOf(path)), listOf(shadowOf(a).lastRequestedPermission.requestCode, extras.size) + firsts())
    }

    @Test fun errors() {
        // The media request below arrives while this one is pending, so it is refused with
        // already_active.
        images(Src(GALLERY), Sel(false, true))
        media(Req(null), Sel(false, true))
        // Failing the current delegate answers the pending image request with picker_error.
        WebApiHandlerAdapter(0, a.picker.currentDelegate()).notifyFailure("unreadable")
        // Once the activity is finishing, both new requests reply no_activity.
        a.finish()
        images(Src(GALLERY), Sel(false, true))
        media(Req(null), Sel(false, true))
        assertEquals(listOf("already_active", "picker_error", "no_activity", "no_activity"), firsts())
    }

    @Test fun resizesPickedImages() {
        // With 10.0 as the first image option, each 40 by 20 image comes back 10 by 5, keeping its
        // aspect ratio.
        media(Req(PickerMessages.ImageOptions(10.0, null, 100)), Sel(true, true))
        // Two images arrive as clip data, the way a multiple pick returns them.
        answer(RESULT_OK, Intent().also { it.clipData = ClipData.newRawUri(null, png()).apply { addItem(ClipData.Item(png(2))) } })
        val paths = (replies[0] as List<*>)[0] as List<*>
        val sizes = paths.map { BitmapFactory.decodeFile(it as String).run { listOf(width, height) } }
        // The test expects no files starting with picked next to the scaled results.
        val originals = File(paths[0] as String).parentFile!!.list()!!.count { it.startsWith("picked") }
        assertEquals(listOf(listOf(10, 5), listOf(10, 5), 0), sizes + originals)
    }

    @Test fun lostResult() {
        // The result reaches the delegate with no request pending, so it can only be fetched
        // through lostResult.
        a.picker.currentDelegate()!!.onActivityResult(2342, RESULT_OK, Intent().setData(png()))
        val path = ((a.send("picker.lostResult") as List<*>)[0] as List<*>)[0] as String
        // A lost result is handed over once: its file exists, and a second call replies with null.
        assertEquals(listOf(true, arrayListOf(null)), listOf(File(path).exists(), a.send("picker.lostResult")))
    }
}
