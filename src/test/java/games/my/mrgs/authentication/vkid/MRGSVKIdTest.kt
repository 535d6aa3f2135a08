/*
 * Tests MRGSVKId with no VK app signed in, along with the silent-token exchange by the rig's
 * server. exchange() has the server issue a silent token for a user on "device-1", wraps it in
 * SilentAuthInfo with the given uuid, and trades it through VkClientAuthLib's exchanger, which
 * returns Success or Error. The sheet test opens the login through openLoginSheet and cancels its
 * dialog.
 */
package games.my.mrgs.authentication.vkid

import android.widget.LinearLayout
import android.widget.TextView
import com.vk.auth.main.SilentAuthSource
import com.vk.auth.main.SilentTokenExchanger
import com.vk.auth.main.VkClientAuthLib
import com.vk.dto.common.id.UserId
import com.vk.silentauth.SilentAuthInfo
import games.my.mrgs.MRGSError
import games.my.mrgs.MrgsTestRig
import games.my.mrgs.MrgsTestRig.await
import games.my.mrgs.authentication.MRGSAuthenticationError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The game's VK ID login with no VK app signed in on the device, and the game's server's exchange of silent tokens. */
@RunWith(RobolectricTestRunner::class)
class MRGSVKIdTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A silent token that VK issued for [userId] on the device [uuid], as the SDK trades it. */
    private fun exchange(userId: Long, uuid: String): SilentTokenExchanger.Result {
        // The token is always issued for "device-1", whatever uuid is passed, so only a call whose
        // user and uuid match that issue is expected to succeed.
        val token = MrgsTestRig.server.issueVkSilentToken(userId, "device-1")
        val info = SilentAuthInfo(UserId(userId), uuid, token, 0, "Ann", null, null, null, "Lee", null, null)
        return VkClientAuthLib.silentTokenExchanger.exchangeSilentToken(info, null, SilentAuthSource.FAST_LOGIN)
    }

    @Test
    fun silentTokenIsExchangedOnceForTheUsersAccessToken() {
        MrgsTestRig.start()
        val success = exchange(77, "device-1") as SilentTokenExchanger.Result.Success
        assertEquals(77L, success.userId)
        assertTrue(success.accessToken.isNotEmpty())
        val refused = exchange(78, "other-device")
        // The refused exchange for another user and device carries the module's
        // mrgs_vkid_authorize_error string as its message.
        assertEquals(app.getString(R.string.mrgs_vkid_authorize_error), (refused as SilentTokenExchanger.Result.Error).message)
    }

    @Test
    fun withNoVkAppSignedInTheSheetSaysSoAndClosingItCancelsTheLogin() {
        MrgsTestRig.start()
        val results = mutableListOf<Any>()
        val (screen, sheet) = openLoginSheet(results)
        val content = sheet.requireView() as LinearLayout
        await { (content.getChildAt(0) as TextView).text.isNotEmpty() }
        // With no account, the sheet holds only the text child and no account button.
        assertEquals(1, content.childCount)
        assertEquals("No VK account is signed in on this device.", (content.getChildAt(0) as TextView).text.toString())
        // Cancelling the dialog ends the login with USER_CANCELED and finishes the proxy screen.
        sheet.requireDialog().cancel()
        await { results.isNotEmpty() }
        assertEquals(MRGSAuthenticationError.USER_CANCELED.code, (results.single() as MRGSError).errorCode)
        assertTrue(screen.get().isFinishing)
    }
}
