/*
 * Tests MyGamesSupportActivity as MGSupport.show starts it. show records the intent on the game
 * activity, and the test builds the widget from that intent. The web fragment in
 * fragment_container holds a WebView, and its last loaded URL shows how the widget signed in or
 * which script it ran. Errors passed to show's callback collect in errors, and setUp gives each
 * test a fresh SDK initialized with host support.test.
 */
package games.my.support.internal.ui.support

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import games.my.support.CodeProvider
import games.my.support.MGException
import games.my.support.MGSupport
import games.my.support.MGSupportErrors
import games.my.support.MGSupportParams
import games.my.support.MGSupportWidgetConfig
import games.my.support.MGSupportWidgetPage
import games.my.support.R
import games.my.support.awaitMain
import games.my.support.freshSupport
import games.my.support.internal.ui.support.fragment.SupportWebFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MyGamesSupportActivityTest {
    private lateinit var support: MGSupport
    private val errors = mutableListOf<MGException>()
    /**
     * JUnit makes a new test instance for each test, so every test gets its own game activity.
     */
    private val game = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before
    fun setUp() {
        support = freshSupport()
        support.initialize(RuntimeEnvironment.getApplication(), "project", MGSupportParams().apply { host = "support.test" })
    }

    /** MGSupport.show, then the activity it starts. */
    private fun show(config: MGSupportWidgetConfig = MGSupportWidgetConfig()): ActivityController<MyGamesSupportActivity> {
        support.show(game, config) { errors += it }
        val intent = shadowOf(game).nextStartedActivity
        return Robolectric.buildActivity(MyGamesSupportActivity::class.java, intent).setup()
    }

    private fun webView(activity: Activity): WebView {
        val fragment = (activity as MyGamesSupportActivity).supportFragmentManager.findFragmentById(R.id.fragment_container)
        return (fragment as SupportWebFragment).webView!!
    }

    @Test
    fun showOpensTheWidgetSignedInWithTheProvidersCode() {
        // The code contains a space, which must appear percent-encoded in the sign-in URL.
        support.registerProvider(CodeProvider("a b"))
        val activity = show(MGSupportWidgetConfig().apply { page = MGSupportWidgetPage.makeCustomPath("/tickets") }).get()
        val web = shadowOf(webView(activity))
        awaitMain { web.lastLoadedUrl != null }
        // https is added to the bare host, the code and the redirect path are percent-encoded, and
        // the OS name and version follow.
        assertEquals(
            "https://support.test/api/auth?code=a%20b&redirect=%2Ftickets&os=Android&os_version=${Build.VERSION.RELEASE}",
            web.lastLoadedUrl
        )
        assertTrue(errors.isEmpty())
    }

    @Test
    fun aGivenAuthCodeNeedsNoProvider() {
        val activity = show(MGSupportWidgetConfig().apply { authCode = "given" }).get()
        val web = shadowOf(webView(activity))
        awaitMain { web.lastLoadedUrl != null }
        // An auth code set on the config is used as it is, with no provider, and the default page
        // redirects to /.
        assertTrue(web.lastLoadedUrl!!.startsWith("https://support.test/api/auth?code=given&redirect=%2F&"))
    }

    @Test
    fun noCodeReachesTheCallerAsAnErrorAndClosesTheWidget() {
        // With no provider registered, the error says so and the widget finishes.
        val activity = show().get()
        awaitMain { errors.isNotEmpty() }
        assertEquals(MGSupportErrors.INTERNAL_ERROR.code, errors[0].code)
        assertTrue(errors[0].message!!.contains("credential provider was added"))
        assertTrue(activity.isFinishing)

        // A provider that supplies a null code gives a different message, and this widget finishes
        // too.
        support.registerProvider(CodeProvider(null))
        val second = show().get()
        awaitMain { errors.size == 2 }
        assertEquals("Couldn't get auth code.", errors[1].message)
        assertTrue(second.isFinishing)
    }

    @Test
    fun badParamsAreReportedWithTheirCode() {
        support.show(game) { errors += it }
        val intent = shadowOf(game).nextStartedActivity
        // Removing the config from the params bundle makes the widget report invalid params and
        // finish.
        intent.getBundleExtra("params")!!.remove("support.widget_config")
        val activity = Robolectric.buildActivity(MyGamesSupportActivity::class.java, intent).setup().get()
        awaitMain { errors.isNotEmpty() }
        assertEquals(MGSupportErrors.INVALID_PARAMS.code, errors[0].code)
        assertEquals("WidgetConfig is null.", errors[0].message)
        assertTrue(activity.isFinishing)

        // An intent with no params at all finishes the widget before any fragment is added.
        val bare = Robolectric.buildActivity(MyGamesSupportActivity::class.java, Intent()).setup().get()
        assertTrue(bare.isFinishing)
        assertNull(bare.supportFragmentManager.findFragmentById(R.id.fragment_container))
    }

    @Test
    fun downloadsReachTheWidgetScript() {
        val activity = show(MGSupportWidgetConfig().apply { authCode = "c" }).get()
        val web = webView(activity)
        awaitMain { shadowOf(web).lastLoadedUrl != null }

        // The widget script is later told attachment_id 77, the number at the end of this URL.
        shadowOf(web).downloadListener.onDownloadStart("https://support.test/files/77", "ua", null, "image/png", 10)
        val downloader = shadowOf(activity).nextStartedActivity
        // The download starts another activity, which the test must build from its intent before
        // the start event reaches the page.
        Robolectric.buildActivity(Class.forName(downloader.component!!.className) as Class<Activity>, downloader).setup()
        awaitMain { shadowOf(web).lastLoadedUrl!!.contains("start") }
        assertEquals("javascript:dispatchMrgsEvent('file_download', {\"type\": \"start\", \"attachment_id\": 77})", shadowOf(web).lastLoadedUrl)

        // A completion broadcast that carries no download id ends in a fail event with
        // attachment_id -1.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        awaitMain { shadowOf(web).lastLoadedUrl!!.contains("fail") }
        assertEquals("javascript:dispatchMrgsEvent('file_download', {\"type\": \"fail\", \"attachment_id\": -1})", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun backGoesBackInTheWidgetBeforeClosingIt() {
        val activity = show(MGSupportWidgetConfig().apply { authCode = "c" }).get()
        val web = webView(activity)
        awaitMain { shadowOf(web).lastLoadedUrl != null }
        shadowOf(web).pushEntryToHistory("https://support.test/")
        shadowOf(web).pushEntryToHistory("https://support.test/ticket/1")

        // The first back press goes back in the page and leaves the widget open; the second
        // finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(1, shadowOf(web).goBackInvocations)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
