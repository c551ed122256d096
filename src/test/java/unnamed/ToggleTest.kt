/*
 * Checks that toggle.isEnabled reports the window's keep-screen-on flag as read at each call:
 * false at start and true once the flag is added.
 */
package unnamed

import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import app.send
import app.start
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToggleTest {
    @Test
    fun onAndOff() {
        val app = start()
        assertEquals(listOf(false), app.send("toggle.isEnabled"))
        app.window.addFlags(FLAG_KEEP_SCREEN_ON)
        assertEquals(listOf(true), app.send("toggle.isEnabled"))
    }
}
