/*
 * Tests MRGSVKId login when the VK app is installed and signed in on the device. Before each test,
 * VkAppLogin registers one account that has a password and has granted "friends" on a sign-in API,
 * sets up a mini-app API for the same user, installs the VK package, and only then starts the rig.
 * continueInVkApp opens the login sheet through openLoginSheet, presses the account button and
 * answers the intent that reached the VK app. signedInUser waits for the credentials and unwraps
 * them. refused() probes whether the VK API still accepts a token, which lets tests observe a
 * revoke or logout taking effect on VK's side.
 */
package games.my.mrgs.authentication.vkid

import android.app.Activity
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.client.R as VkR
import com.vk.auth.main.answerInVkApp
import com.vk.auth.main.installSignInHost
import com.vk.auth.oauth.standin.VkIdAppStandIn
import com.vk.auth.ui.password.askpassword.VkAskPasswordActivity
import com.vk.dto.common.id.UserId
import com.vk.superapp.api.core.SuperappApiCore
import com.vk.superapp.api.standin.MiniAppApiServer
import games.my.mrgs.MRGSError
import games.my.mrgs.MrgsTestRig
import games.my.mrgs.MrgsTestRig.await
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSAuthentication
import games.my.mrgs.authentication.MRGSAuthenticationError
import games.my.mrgs.authentication.MRGSAvatarCallback
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.MRGSLoginCallback
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.internal.AuthToken
import games.my.mrgs.authentication.internal.AuthUser
import games.my.mrgs.authentication.vkid.internal.ui.VkFastLoginProxyActivity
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The game's VK ID login, from its calls, with the VK app on the device signed in as Ann (77; its stand-in plays its
 * side): her account on the login's sheet, Continue, and the VK app confirms; the game's server exchanges the token.
 * One login a process (each class its own), as the kit starts once a process.
 */
abstract class VkAppLogin {
    protected val app = RuntimeEnvironment.getApplication()
    /**
     * The user id and phone match both the registered sign-in account and the signed-in VK app.
     * The names feed the sheet's "Continue as" label and the user fields that the tests compare.
     */
    protected val vk = MiniAppApiServer(UserId(77), "+79001234567").apply { firstName = "Ann"; lastName = "Lee" }
    protected val results = mutableListOf<Any>()

    /** The device and VK: the VK app installed, and the VK API (on this machine), where Ann has a password and granted the game "friends". */
    @Before
    fun device() {
        // The password registered here is the one the password test must submit. The grant makes
        // "friends" the scope list that comes back on the token.
        val signInApi = SignInApiServer().apply {
            register(SignInApiServer.Account(UserId(77), "79001234567", "ann@example.org", "right-pass"))
            grant(UserId(77), listOf("friends"))
        }
        installSignInHost(app, signInApi, vk)
        // The photo URL points at the superapp API host so that getUserAvatar has an image to
        // fetch; the sign-in test expects its width to be 100.
        vk.photo100 = "http://${System.getProperty("superapp.api.host")}/photo/77.png"
        // Installing the package lets the kit find the VK app. The rig starts only after the hosts
        // and the package are in place.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = VK_APP })
        MrgsTestRig.start()
    }

    /** The game's login as Ann, the VK app's session being [partial] or not: Continue on the sheet, and the VK app confirms. */
    protected fun continueInVkApp(partial: Boolean): ActivityController<VkFastLoginProxyActivity> {
        // The VK app is registered under its package name, so whatever the kit sends there is
        // answered as this user. partial decides whether a password screen follows the
        // confirmation.
        val vkApp = VkIdAppStandIn(77, "Ann", "Lee", "+79001234567", partial = partial).also { VkIdAppStandIn.signedIn[VK_APP] = it }
        val (screen, sheet) = openLoginSheet(results)
        val content = sheet.requireView() as LinearLayout
        // The sheet fills in asynchronously, with text at index 0 and the account button at index
        // 1, so the wait lasts until a second child exists.
        await { content.childCount > 1 }
        val account = content.getChildAt(1) as Button
        assertEquals("Continue as Ann Lee", account.text.toString())
        account.performClick()
        await { shadowOf(app).peekNextStartedActivity() != null }
        // answerInVkApp hands the started intent to the VK app's answer. The result's host must be
        // the VK package, which confirms that the kit addressed the VK app.
        assertEquals(VK_APP, answerInVkApp(shadowOf(app).nextStartedActivity) { vkApp.answer(it)!! }.host)
        return screen
    }

    /** Whether the VK API refuses [token]: a call signed with it, made by the kit's API manager. */
    protected fun refused(token: String) =
        (runCatching { SuperappApiCore.apiManager.call("auth.getAppScopes", emptyMap(), token) }.exceptionOrNull() as? VKApiExecutionException)?.code == 5

    /**
     * Waits for the first answer and expects it to be credentials carrying an AuthUser; an error
     * in results makes the cast fail.
     */
    protected fun signedInUser(): AuthUser {
        await { results.isNotEmpty() }
        return (results.single() as MRGSCredentials).user as AuthUser
    }

    private companion object {
        /**
         * The same name is used both for the installed package and as the signedIn key, so the two
         * always agree.
         */
        const val VK_APP = "com.vkontakte.android"
    }
}

/**
 * Each scenario is a subclass of its own with a single login, so every subclass starts the kit
 * afresh.
 */
@RunWith(RobolectricTestRunner::class)
class MRGSVKIdSignInTest : VkAppLogin() {
    @Test
    fun theVkAppsAccountSignsTheGameInUntilItsTokenExpires() {
        val screen = continueInVkApp(partial = false)
        val user = signedInUser()
        val credentials = results.single() as MRGSCredentials
        assertEquals(listOf("vkid", "77", "Ann", "Lee"), listOf(credentials.socialId, credentials.userId, user.firstName, user.lastName))
        assertEquals(listOf("friends"), (credentials.accessToken as AuthToken).grantedScopes)
        assertTrue(screen.get().isFinishing)
        val answers = mutableListOf<Any?>()
        // Three asynchronous queries put the token string, the user id and the avatar width into
        // answers. The comparison uses a set because their arrival order is not fixed.
        MRGSVKId.getInstance().getAccessToken { token: MRGSAccessToken?, error -> answers += token?.accessToken ?: error }
        MRGSVKId.getInstance().getCurrentUser(object : MRGSAuthentication.UserCallback {
            override fun onSuccess(user: MRGSUser?) { answers += user?.userId }
            override fun onError(error: MRGSError) { answers += error }
        })
        MRGSVKId.getInstance().getUserAvatar(user, object : MRGSAvatarCallback {
            override fun onSuccess(bitmap: Bitmap) { answers += bitmap.width }
            override fun onError(error: MRGSError) { answers += error }
        })
        await { answers.size == 3 }
        assertEquals(setOf(credentials.accessToken!!.accessToken, "77", 100), answers.toSet())

        val loggedOut = mutableListOf<String>()
        MRGSVKId.getInstance().setOnExternalLogoutListener { loggedOut += it }
        // Revoking on VK's side makes the next call fail with an expired-token API error. The kit
        // then logs out and reports "vkid" to the external logout listener.
        vk.revoke(credentials.accessToken!!.accessToken!!)
        val expired = mutableListOf<MRGSError>()
        MRGSVKId.getInstance().getCurrentUser(object : MRGSAuthentication.UserCallback {
            override fun onSuccess(user: MRGSUser?) = Unit
            override fun onError(error: MRGSError) { expired += error }
        })
        await { expired.isNotEmpty() && loggedOut.isNotEmpty() }
        assertEquals(MRGSAuthenticationError.API_ERROR.code, expired.single().errorCode)
        assertTrue(expired.single().errorText, expired.single().errorText.contains("access_token has expired"))
        assertEquals(listOf("vkid"), loggedOut)
        assertFalse(MRGSVKId.getInstance().isLoggedIn)
        // The logout's request ended the token's session; once refused there, with nobody signed in, it logs out no one.
        await { refused(credentials.accessToken!!.accessToken!!) }
        assertEquals(listOf("vkid"), loggedOut)
    }
}

@RunWith(RobolectricTestRunner::class)
class MRGSVKIdPasswordTest : VkAppLogin() {
    @Test
    fun aPartialSessionSignsInWithTheRightPasswordOnlyAndLogoutEndsIt() {
        continueInVkApp(partial = true)
        // Because the session is partial, after the VK app confirms, the kit opens
        // VkAskPasswordActivity instead of delivering credentials.
        await { shadowOf(app).peekNextStartedActivity()?.component?.className == VkAskPasswordActivity::class.java.name }
        val screen = Robolectric.buildActivity(VkAskPasswordActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val askPassword = screen.get()
        assertNull(ShadowToast.getLatestToast())
        fun submit(password: String) {
            askPassword.findViewById<EditText>(VkR.id.password).setText(password)
            askPassword.findViewById<View>(VkR.id.next).performClick()
        }
        // A wrong password shows the error text on the screen and delivers nothing to results.
        submit("wrong")
        await { askPassword.findViewById<TextView>(VkR.id.error_view).text.toString() == "Wrong password" }
        assertTrue(results.isEmpty())
        submit("right-pass")
        // The screen closes a moment after the answer; closed, it hands the extended token on.
        await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150)); askPassword.isFinishing }
        // The finishing screen is driven through pause, stop and destroy before the credentials
        // are read.
        screen.pause().stop().destroy()
        assertEquals("77", signedInUser().userId)
        assertTrue(MRGSVKId.getInstance().isLoggedIn)
        val oldToken = (results.single() as MRGSCredentials).accessToken!!.accessToken!!
        // While the user is logged in, the token the login delivered is still accepted by the VK
        // API.
        assertFalse(refused(oldToken))

        MRGSVKId.getInstance().logout()
        // logout ends the token's session on VK's side, so the test waits until the API refuses
        // the token.
        await { refused(oldToken) }
        assertFalse(MRGSVKId.getInstance().isLoggedIn)
        val tokens = mutableListOf<Any?>()
        MRGSVKId.getInstance().getAccessToken { token: MRGSAccessToken?, error -> tokens += token ?: error }
        // Once logged out, getAccessToken answers NOT_LOGGED_IN right away, so single() can be
        // read without waiting.
        assertEquals(MRGSAuthenticationError.NOT_LOGGED_IN.code, (tokens.single() as MRGSError).errorCode)
    }
}

/** The game's MRGSVKId.login from its activity, each answer going to [results]: the proxy screen and its sheet. */
internal fun openLoginSheet(results: MutableList<Any>): Pair<ActivityController<VkFastLoginProxyActivity>, BottomSheetDialogFragment> {
    // The proxy's sheet is found by its fragment tag "MRGSVKIdLogin"; if that fragment is missing,
    // the cast throws.
    val game = Robolectric.buildActivity(Activity::class.java).setup().get()
    MRGSVKId.getInstance().login(game, object : MRGSLoginCallback {
        override fun onSuccess(credentials: MRGSCredentials) { results += credentials }
        override fun onError(error: MRGSError) { results += error }
    })
    val screen = Robolectric.buildActivity(VkFastLoginProxyActivity::class.java, shadowOf(game).nextStartedActivity).setup()
    return screen to screen.get().supportFragmentManager.findFragmentByTag("MRGSVKIdLogin") as BottomSheetDialogFragment
}
