/*
 * Drives the core channel through the started activity: initializing named apps, listing them,
 * toggling data collection and deleting one. It also checks that unknown names and a repeated
 * initialization reply with an error list headed IllegalStateException.
 */
package firebasecore

import app.send
import app.start
import appservices.ServiceApp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val app = start()
    private val options = CoreMessages.AppOptions("key", "id", "project")

    /**
     * The apps live in ServiceApp across tests, so each test starts by deleting whatever is left.
     */
    @Before
    fun clear() = ServiceApp.getApps().forEach { it.delete() }

    @Test
    fun initializeListSetAndDelete() {
        assertEquals(listOf(listOf("a", options)), app.send("core.initializeApp", "a", options))
        app.send("core.initializeApp", "b", options)
        val apps = (app.send("core.initializeCore") as List<*>)[0] as List<*>
        // initializeCore lists the named apps in creation order, followed by a [DEFAULT] app.
        assertEquals(listOf("a", "b", "[DEFAULT]"), apps.map { (it as List<*>)[0] })
        assertEquals(listOf(null), app.send("core.setDataCollection", "b", true))
        assertEquals(true, ServiceApp.getInstance("b").dataCollectionEnabled)
        assertEquals(listOf(null), app.send("core.deleteApp", "a"))
        assertEquals(listOf("b", "[DEFAULT]"), ServiceApp.getApps().map { it.name })
    }

    @Test
    fun unknownNameOrFailedInitRepliesError() {
        app.send("core.initializeApp", "c", options)
        // The third reply comes from initializing c a second time, which fails like the unknown
        // names.
        for (reply in listOf(
            app.send("core.deleteApp", "none"),
            app.send("core.setDataCollection", "none", true),
            app.send("core.initializeApp", "c", options)
        )) assertEquals("IllegalStateException", (reply as List<*>)[0])
    }
}
