/*
 * Checks the custom-tab helpers against Robolectric's package manager. findBrowserPackage picks a
 * browser only when some activity answers a browsable http view intent, and launchCustomTab starts
 * the given URI for a result in the package it is handed. installBrowser registers such an
 * activity, so the steps of the first test depend on their order: no browser, then one browser,
 * then the system feature that turns the choice off again.
 */
package games.my.mrgs.internal

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import games.my.mrgs.MrgsTestRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomTabHelpersTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun installBrowser(packageName: String) {
        // The activity is registered for a browsable view of an http URI, which the assertions
        // below show is how findBrowserPackage finds it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.fromParts("http", "", null)).addCategory(Intent.CATEGORY_BROWSABLE)
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "Main" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(intent, info)
    }

    @Test
    fun browserIsChosenOnlyWhereOneIsInstalled() {
        assertNull(findBrowserPackage(app))
        installBrowser("org.example.browser")
        // With one browser installed, the helper returns the system-choice marker rather than the
        // browser's own package name.
        assertEquals("games.my.mrgs.BROWSER_SYSTEM_CHOICE", findBrowserPackage(app))
        shadowOf(app.packageManager).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true)
        assertNull(findBrowserPackage(app))
    }

    @Test
    fun customTabOpensTheUriInTheChosenBrowserOrLetsTheSystemChoose() {
        MrgsTestRig.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val uri = Uri.parse("https://example.org/pay")
        assertTrue(launchCustomTab(activity, uri, 7, "org.example.browser"))
        val chosen = shadowOf(activity).nextStartedActivityForResult
        assertEquals(uri to "org.example.browser", chosen.intent.data to chosen.intent.`package`)
        assertEquals(7, chosen.requestCode)
        launchCustomTab(activity, uri, 7, "games.my.mrgs.BROWSER_SYSTEM_CHOICE")
        // Passing the marker leaves the tab intent with no package, so Android picks the handler.
        assertNull(shadowOf(activity).nextStartedActivityForResult.intent.`package`)
        assertEquals("mygms-" + app.packageName, defaultDeeplinkScheme)
    }
}
