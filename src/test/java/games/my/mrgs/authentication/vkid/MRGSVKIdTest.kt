package games.my.mrgs.authentication.vkid

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.vk.auth.api.models.AuthResult
import com.vk.auth.api.standin.SignInApiServer
import com.vk.auth.main.AuthLib
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.SilentTokenExchanger
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.main.installSignInHost
import com.vk.dto.common.id.UserId
import com.vk.silentauth.SilentAuthInfo
import com.vk.superapp.api.standin.MiniAppApiServer
import games.my.mrgs.MRGSError
import games.my.mrgs.MrgsTestRig
import games.my.mrgs.MrgsTestRig.await
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSAuthentication
import games.my.mrgs.authentication.MRGSAuthenticationError
import games.my.mrgs.authentication.MRGSCredentials
import games.my.mrgs.authentication.MRGSLoginCallback
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.internal.AuthToken
import games.my.mrgs.authentication.internal.AuthUser
import games.my.mrgs.authentication.vkid.internal.ui.VkFastLoginProxyActivity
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
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MRGSVKIdTest {
    private val app = RuntimeEnvironment.getApplication()
    private val vk = MiniAppApiServer(UserId(77), "+79001234567")
    private val results = mutableListOf<Any>()
    private val callback = object : MRGSLoginCallback {
        override fun onSuccess(credentials: MRGSCredentials) { results += credentials }
        override fun onError(error: MRGSError) { results += error }
    }

    /** The game's host: the VK API (on this machine) and its sign-in API bridge, as a host gives them. */
    private fun host() {
        vk.setProfile(77, "Ann", "Lee", "ann77")
        installSignInHost(app, SignInApiServer().apply { grant(UserId(77), listOf("friends")) }, vk)
    }

    @Before
    fun game() {
        host()
    }

    /** What VK fast login does once the user picks an account: the silent token is traded through the SDK. */
    private fun exchange(userId: Long): SilentTokenExchanger.Result {
        val token = MrgsTestRig.server.issueVkSilentToken(userId, "device-1")
        val info = SilentAuthInfo(UserId(userId), "device-1", token, 0, "Ann", null, null, null, "Lee", null, null)
        return VkClientAuthLib.silentTokenExchanger.exchangeSilentToken(info, null, SilentAuthSource.FAST_LOGIN)
    }

    private fun startLogin(): ActivityController<VkFastLoginProxyActivity> {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        MRGSVKId.getInstance().login(game, callback)
        return Robolectric.buildActivity(VkFastLoginProxyActivity::class.java, shadowOf(game).nextStartedActivity).setup()
    }

    @Test
    fun silentTokenIsExchangedOnceForTheUsersAccessToken() {
        MrgsTestRig.start()
        val success = exchange(77) as SilentTokenExchanger.Result.Success
        assertEquals(77L, success.userId)
        assertTrue(success.accessToken.isNotEmpty())
        val token = MrgsTestRig.server.issueVkSilentToken(78, "device-1")
        val info = SilentAuthInfo(UserId(78), "other-device", token, 0, "Bob", null, null, null, "Roe", null, null)
        val refused = VkClientAuthLib.silentTokenExchanger.exchangeSilentToken(info, null, SilentAuthSource.FAST_LOGIN)
        assertEquals(app.getString(R.string.mrgs_vkid_authorize_error), (refused as SilentTokenExchanger.Result.Error).message)
    }

    @Test
    fun loginGivesTheVkUsersCredentialsAndLogoutEndsTheSession() {
        MrgsTestRig.start()
        val screen = startLogin()
        val success = exchange(77) as SilentTokenExchanger.Result.Success
        AuthLib.handleAuthResult(AuthResult(success.accessToken, "", UserId(success.userId)))
        await { results.isNotEmpty() }
        val credentials = results.single() as MRGSCredentials
        val user = credentials.user as AuthUser
        assertEquals(listOf("vkid", "77", "Ann", "Lee"), listOf(credentials.socialId, credentials.userId, user.firstName, user.lastName))
        assertEquals(success.accessToken, credentials.accessToken!!.accessToken)
        assertEquals(listOf("friends"), (credentials.accessToken as AuthToken).grantedScopes)
        assertTrue(screen.get().isFinishing)
        assertTrue(MRGSVKId.getInstance().isLoggedIn)

        MRGSVKId.getInstance().logout()
        assertFalse(MRGSVKId.getInstance().isLoggedIn)
        val tokens = mutableListOf<Any?>()
        MRGSVKId.getInstance().getAccessToken { token: MRGSAccessToken?, error -> tokens += token ?: error }
        assertEquals(MRGSAuthenticationError.NOT_LOGGED_IN.code, (tokens.single() as MRGSError).errorCode)
    }

    @Test
    fun aRefusedTokenSignsTheUserOutAndTellsTheGame() {
        MrgsTestRig.start()
        startLogin()
        val success = exchange(77) as SilentTokenExchanger.Result.Success
        AuthLib.handleAuthResult(AuthResult(success.accessToken, "", UserId(success.userId)))
        await { results.isNotEmpty() }
        val loggedOut = mutableListOf<String>()
        MRGSVKId.getInstance().setOnExternalLogoutListener { loggedOut += it }
        vk.revoke(success.accessToken)
        val answers = mutableListOf<Any?>()
        MRGSVKId.getInstance().getCurrentUser(object : MRGSAuthentication.UserCallback {
            override fun onSuccess(user: MRGSUser?) { answers += user }
            override fun onError(error: MRGSError) { answers += error }
        })
        await { answers.isNotEmpty() && loggedOut.isNotEmpty() }
        val error = answers.single() as MRGSError
        assertEquals(MRGSAuthenticationError.API_ERROR.code, error.errorCode)
        assertTrue(error.errorText, error.errorText.contains("access_token has expired"))
        assertEquals(listOf("vkid"), loggedOut)
        assertFalse(MRGSVKId.getInstance().isLoggedIn)
    }

    @Test
    fun closingTheSheetCancelsTheLogin() {
        MrgsTestRig.start()
        val screen = startLogin()
        val sheet = screen.get().supportFragmentManager.findFragmentByTag("MRGSVKIdLogin") as BottomSheetDialogFragment
        sheet.requireDialog().cancel()
        await { results.isNotEmpty() }
        assertEquals(MRGSAuthenticationError.USER_CANCELED.code, (results.single() as MRGSError).errorCode)
        assertTrue(screen.get().isFinishing)
    }
}
