/*
 * Tests the Play Games sign-in path of MRGSGoogleSignIn under Robolectric, with PlayGamesService
 * scripted by each test to supply three defined achievements and a device player. game() starts
 * the rig, defines the achievements and builds an activity before each test. signIn() logs in and
 * waits for the first answer. Every callback (login, achievement call or list) appends to the
 * shared results list, so tests clear it or count its size before asserting. Achievement calls
 * follow a login, and without a signed-in player, listing answers NOT_LOGGED_IN.
 */
package games.my.mrgs.authentication.google.signin

import android.app.Activity
import com.google.android.gms.games.PlayGamesService
import com.google.android.gms.games.achievement.Achievement
import games.my.mrgs.MRGSError
import games.my.mrgs.MrgsTestRig
import games.my.mrgs.MrgsTestRig.await
import games.my.mrgs.authentication.MRGSAchievements.MRGSAchievement
import games.my.mrgs.authentication.MRGSAchievements.MRGSAchievementCallback
import games.my.mrgs.authentication.MRGSAchievements.MRGSAchievementListCallback
import games.my.mrgs.authentication.MRGSAchievements.MRGSShowAchievementsCallback
import games.my.mrgs.authentication.MRGSAuthenticationError
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.MRGSLoginCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleGamesSignInTest {
    private lateinit var activity: Activity
    /**
     * Holds each callback's value in arrival order: credentials or an error from login, an id or
     * an error from achievement calls, and the list from getList. Tests clear it between stages so
     * that single() sees only that stage's answer.
     */
    private val results = mutableListOf<Any>()

    /**
     * Runs before each test. The definitions give one plain achievement, one incremental
     * achievement with 10 steps and one hidden one; the first test later checks them as completion
     * 1.0, completion 0.4 and revealed.
     */
    @Before
    fun game() {
        MrgsTestRig.start()
        PlayGamesService.define("first_win", "First win", "Win once", 0, false)
        PlayGamesService.define("collector", "Collector", "Collect 10 cards", 10, false)
        PlayGamesService.define("secret", "Secret", "Find the room", 0, true)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * The wait ends on either callback, so the helper returns after success or failure alike, and
     * the caller reads results to tell which happened.
     */
    private fun signIn(): MRGSGoogleSignIn {
        // GAMES_SIGN_IN is the params' default.
        val signIn = MRGSGoogleSignIn.init(RuntimeEnvironment.getApplication(), MRGSGoogleSignInParams.init("client-42.apps"))
        signIn.login(activity, object : MRGSLoginCallback {
            override fun onSuccess(credentials: MRGSCredentials) { results += credentials }
            override fun onError(error: MRGSError) { results += error }
        })
        await { results.isNotEmpty() }
        return signIn
    }

    /**
     * Shared by all achievement calls: a success adds the id and a failure adds the error, so each
     * call puts exactly one item into results.
     */
    private val achievementCallback = object : MRGSAchievementCallback {
        override fun onSuccess(achievementId: String) { results += achievementId }
        override fun onError(achievementId: String, error: MRGSError) { results += error }
    }

    /**
     * Clears results first so the returned single() is this call's answer. The result is either
     * the achievement list or an MRGSError, and the caller casts it.
     */
    private fun list(signIn: MRGSGoogleSignIn): Any {
        results.clear()
        signIn.achievements!!.getList(true, object : MRGSAchievementListCallback {
            override fun onSuccess(achievements: List<MRGSAchievement>) { results.add(achievements) }
            override fun onError(error: MRGSError) { results += error }
        })
        await { results.isNotEmpty() }
        return results.single()
    }

    @Test
    fun playGamesLoginThenTheSignedInPlayersAchievements() {
        PlayGamesService.setDevicePlayer("g-1001", "Ann")
        val signIn = signIn()
        val credentials = results.single() as MRGSCredentials
        assertEquals("google_sign_in" to "g-1001", credentials.socialId to credentials.userId)
        assertTrue(credentials.accessToken!!.accessToken!!.isNotEmpty())
        assertTrue(signIn.isLoggedIn)

        val achievements = signIn.achievements!!
        achievements.unlock("first_win", achievementCallback)
        achievements.increment("collector", 4, achievementCallback)
        achievements.reveal("secret", achievementCallback)
        // A size of 4 means the login credentials plus one answer for each of the three calls, and
        // drop(1) skips the credentials. The expected order holds only if the answers arrive in
        // call order.
        await { results.size == 4 }
        assertEquals(listOf("first_win", "collector", "secret"), results.drop(1))

        @Suppress("UNCHECKED_CAST")
        val byId = (list(signIn) as List<MRGSAchievement>).associateBy { it.achievementId }
        // collector has 10 steps and was incremented by 4, so 4 / 10 = 0.4; the tolerance absorbs
        // floating-point rounding.
        assertEquals(1.0, byId.getValue("first_win").completionPercent, 0.0)
        assertEquals(0.4, byId.getValue("collector").completionPercent, 1e-9)
        assertEquals(Achievement.STATE_REVEALED, byId.getValue("secret").state)
        assertTrue(byId.getValue("collector").isIncremental)

        results.clear()
        achievements.showAll(object : MRGSShowAchievementsCallback {
            override fun onSuccess() { results += "shown" }
            override fun onError(error: MRGSError) { results += error }
        })
        await { results.isNotEmpty() }
        // showAll starts the achievements screen for a result from the signed-in activity, and the
        // test checks the request code of that launch.
        assertEquals(9003, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun noPlayGamesProfileCancelsAndAchievementsAnswerNotLoggedIn() {
        // A null id and name mean the device has no Play Games profile, so login ends in
        // USER_CANCELED and the player never becomes logged in.
        PlayGamesService.setDevicePlayer(null, null)
        val signIn = signIn()
        assertEquals(MRGSAuthenticationError.USER_CANCELED.code, (results.single() as MRGSError).errorCode)
        assertFalse(signIn.isLoggedIn)
        assertEquals(MRGSAuthenticationError.NOT_LOGGED_IN.code, (list(signIn) as MRGSError).errorCode)
    }

    @Test
    fun achievementCallsThatTheServiceRefusesEndInErrors() {
        PlayGamesService.setDevicePlayer("g-1002", "Bob")
        val signIn = signIn()
        results.clear()
        // first_win was defined with 0 steps and no_such was never defined, so the service refuses
        // both calls and each one answers with API_ERROR.
        signIn.achievements!!.setSteps("first_win", 3, achievementCallback)
        signIn.achievements!!.reveal("no_such", achievementCallback)
        await { results.size == 2 }
        assertTrue(results.all { it is MRGSError && it.errorCode == MRGSAuthenticationError.API_ERROR.code })
    }
}
