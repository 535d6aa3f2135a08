/*
 * Tests the browser-tab login of MRGSMyGames against a local MyGamesLoginServer that the rig
 * routes requests to. startLogin() calls login from a game activity, builds the
 * CustomTabMainActivity that login launched, and returns it together with the page intent it
 * opened. browse() acts as the browser: it requests that page without following redirects and
 * turns the 302 Location into the app's deep link, which the screen then receives through
 * newIntent. The site's signIn decides which user the page approves; without it, the page
 * declines. Answers land in results, and each test waits on or counts that list.
 */
package games.my.mrgs.authentication.mygames

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import games.my.mrgs.MRGSError
import games.my.mrgs.MrgsTestRig
import games.my.mrgs.MrgsTestRig.await
import games.my.mrgs.authentication.MRGSAuthenticationError
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.MRGSLoginCallback
import games.my.mrgs.authentication.MRGSMyGamesAuthParams
import games.my.mrgs.authentication.internal.AuthUser
import games.my.mrgs.authentication.mygames.internal.ui.CustomTabMainActivity
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import mrgs.server.MyGamesLoginServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
class MRGSMyGamesTest {
    /**
     * One site per test instance. Its base URL becomes the params' host, and the rig's server
     * routes the same site, so both the page and the token exchange reach it.
     */
    private val site = MyGamesLoginServer()
    private val results = mutableListOf<Any>()
    private lateinit var myGames: MRGSMyGames

    @Before
    fun game() {
        MrgsTestRig.start()
        MrgsTestRig.server.useMyGamesLogin(site)
        val params = MRGSMyGamesAuthParams.init("client-7")
        params.host = site.baseUrl()
        myGames = MRGSMyGames.init(RuntimeEnvironment.getApplication(), params)
    }

    /** Starts a login; gives the login screen and the page URL that it opened in the browser tab. */
    private fun startLogin(): Pair<ActivityController<CustomTabMainActivity>, Intent> {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        myGames.login(game, object : MRGSLoginCallback {
            override fun onSuccess(credentials: MRGSCredentials) { results += credentials }
            override fun onError(error: MRGSError) { results += error }
        })
        // The intent the game started is replayed into a real CustomTabMainActivity. That screen
        // in turn starts the login page for a result, and that result's intent carries the page
        // URL.
        val screen = Robolectric.buildActivity(CustomTabMainActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        return screen to shadowOf(screen.get()).nextStartedActivityForResult.intent
    }

    /** What the browser does with the login page: follows it to the app's deep link. */
    private fun browse(page: Intent): Intent {
        val connection = URL(page.dataString).openConnection() as HttpURLConnection
        // The Location header is the app's deep link, not a page a connection could fetch, so the
        // redirect must be read rather than followed.
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location")))
        // single() requires exactly one activity to resolve the link, and that activity must be
        // the login screen, so the manifest's intent filter is checked along the way.
        val target = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(link, 0).single().activityInfo
        assertEquals(CustomTabMainActivity::class.java.name, target.name)
        return link
    }

    @Test
    fun loginPageRedirectIsExchangedForTheMyGamesUser() {
        site.signIn("777", JSONObject().put("first_name", "Ann").put("last_name", "Lee"))
        val (screen, page) = startLogin()
        assertEquals("client-7", page.data!!.getQueryParameter("client_id"))
        screen.newIntent(browse(page))
        await { results.isNotEmpty() }
        val credentials = results.single() as MRGSCredentials
        val user = credentials.user as AuthUser
        assertEquals(listOf("mygames", "777", "Ann", "Lee"), listOf(credentials.socialId, user.userId, user.firstName, user.lastName))
        // expirationDate is in seconds, so it is compared with the current time divided by 1000.
        assertTrue(credentials.accessToken!!.expirationDate > System.currentTimeMillis() / 1000L)
        assertTrue(screen.get().isFinishing)

        results.clear()
        // Each callback adds subscribed when it is non-null, else the error. The test expects true
        // for the signed-in user and false for the other, and compares as a set so the order of
        // the two answers does not matter.
        myGames.isSubscribed("en", "777", null) { subscribed, error -> results += subscribed ?: error }
        myGames.isSubscribed("en", "888", null) { subscribed, error -> results += subscribed ?: error }
        await { results.size == 2 }
        assertEquals(setOf(true, false), results.toSet())
    }

    @Test
    fun aSessionTokenIsExchangedOnlyOnce() {
        site.signIn("777", JSONObject())
        val (screen, page) = startLogin()
        val deepLink = browse(page)
        screen.newIntent(deepLink)
        await { results.isNotEmpty() }
        results.clear()
        // Replays the very same deep link into a second login. Its session token was already
        // exchanged, so the site refuses it with the error text checked below.
        startLogin().first.newIntent(deepLink)
        await { results.isNotEmpty() }
        assertEquals("session token already used", (results.single() as MRGSError).errorText)
    }

    @Test
    fun closingTheTabCancelsUnlessTheRedirectFollowsAtOnce() {
        site.signIn("777", JSONObject())
        val (late, latePage) = startLogin()
        // The tab reports a cancel, but the redirect arrives straight after it, so the login still
        // ends in credentials.
        shadowOf(late.get()).receiveResult(latePage, Activity.RESULT_CANCELED, null)
        late.newIntent(browse(latePage))
        await { results.isNotEmpty() }
        assertTrue(results.single() is MRGSCredentials)

        results.clear()
        val (closed, page) = startLogin()
        shadowOf(closed.get()).receiveResult(page, Activity.RESULT_CANCELED, null)
        // This time no redirect follows the cancel. Advancing the main looper by 150 ms lets the
        // cancel take effect, which ends in USER_CANCELED and finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        assertEquals(MRGSAuthenticationError.USER_CANCELED.code, (results.single() as MRGSError).errorCode)
        assertTrue(closed.get().isFinishing)
    }

    @Test
    fun aDeclinedLoginEndsWithThePagesError() {
        // No site.signIn precedes this login, so the page's redirect carries an access_denied
        // error. The test reads results right after newIntent, without waiting, so the error is
        // already delivered by then.
        val (screen, page) = startLogin()
        screen.newIntent(browse(page))
        assertTrue((results.single() as MRGSError).errorText.contains("access_denied"))
    }
}
