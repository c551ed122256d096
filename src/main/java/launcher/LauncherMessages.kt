package launcher

import errors.ErrorLists

object LauncherMessages {
    interface LauncherApi

    /** How the in-app web view loads the page. */
    class PrimaryOptions(val enableJavaScript: Boolean, val enableDomStorage: Boolean, val headers: Map<String, String>)

    /** How the in-app browser shows the page. */
    class ExtraOptions(val showTitle: Boolean)

    class MissingActivityError : ErrorLists.CodedError("NO_ACTIVITY", "Launching a URL requires a foreground activity.")

    @JvmStatic
    fun wrapError(t: Throwable): ArrayList<Any?> = ErrorLists.wrapError(t)
}
