/*
 * Starts the in-app browser activity for a URL. open copies the URL, the page-loading options and
 * the title flag into the intent's extras, turning the headers into a Bundle with headersToBundle,
 * and launches the intent from the given activity.
 */
package launcher

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle

class LauncherApiImpl(val context: Context, val activity: Activity?) : LauncherMessages.LauncherApi {
    /**
     * Starts [BrowserActivity] on [url]; replies whether it started. There is no custom-tab service
     * here, so [allowCustomTab] has no other browser to choose.
     */
    fun open(
        url: String?,
        allowCustomTab: Boolean?,
        primary: LauncherMessages.PrimaryOptions?,
        extra: LauncherMessages.ExtraOptions?,
    ): Boolean {
        // primary and extra must not be null, because the !! calls throw NullPointerException
        // before any intent is started.
        val intent = Intent(context, BrowserActivity::class.java).putExtra(BrowserActivity.URL, url)
            .putExtra(BrowserActivity.HEADERS, headersToBundle(primary!!.headers))
            .putExtra(BrowserActivity.JAVASCRIPT, primary.enableJavaScript)
            .putExtra(BrowserActivity.DOM_STORAGE, primary.enableDomStorage)
            .putExtra(BrowserActivity.SHOW_TITLE, extra!!.showTitle)
        // A null activity throws MissingActivityError out of open, because only
        // ActivityNotFoundException is caught here and answered with false.
        return try {
            (activity ?: throw LauncherMessages.MissingActivityError()).startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    companion object {
        @JvmStatic
        fun headersToBundle(headers: Map<String, String>?): Bundle =
            Bundle().apply { headers?.forEach { (k, v) -> putString(k, v) } }
    }
}
