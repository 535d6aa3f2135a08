/*
 * Drives the account flow end to end under Robolectric by opening AccountEntryActivity with a
 * Config that carries an access token and the account as extras, then clicking and typing through
 * its Compose screens with ComposeScreen. Each test swaps the activity's static componentFactory
 * so that every SignInComponent it builds talks to this test's single SignInServer, which lets the
 * assertions read the on-screen texts and the server's state side by side. The fields are
 * initialised in order: the server, then an account registered on it, then a token from signing
 * that account in, and open needs all three. Social linking follows the intent the profile starts:
 * the test builds that activity from the same intent, drives it, and hands its result back to the
 * profile.
 */
package ru.evtatia.sdk.auth.router.account

import android.app.Activity
import android.content.Intent
import androidx.core.content.IntentCompat
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.evtatia.sdk.ComposeScreen
import ru.evtatia.sdk.auth.AccountEntryActivity
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.login.model.LoginProcessSuccess
import ru.evtatia.sdk.auth.socialAccounts.esia.EsiaActivity
import ru.evtatia.sdk.auth.socialAccounts.esia.stub.EsiaStandIn
import ru.evtatia.sdk.auth.socialAccounts.vkId.VkIdActivity
import ru.evtatia.sdk.auth.socialAccounts.vkId.stub.VkIdStandIn
import ru.evtatia.sdk.auth.stub.SignInComponent
import ru.evtatia.sdk.auth.stub.SignInServer

/** The account flow as the host app opens it: AccountEntryActivity's NavHost against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountFlowTest {
    /**
     * Captured before open overwrites the static factory, so restoreTheDefaultServer can put it
     * back after the test.
     */
    private val defaultFactory = AccountEntryActivity.componentFactory
    private val server = SignInServer()
    /**
     * The email and phone given here are what the email-change and recovery tests later expect to
     * see; the returned account is also passed to the activity as EXTRA_USER_ACCOUNT.
     */
    private val account = server.addAccount("gamer", "secret", email = "old@example.org", phone = "+79990000000")
    /**
     * Uses server and account, so it must come after both fields; the token therefore belongs to
     * this account.
     */
    private val token = signIn("gamer", "secret")

    /**
     * Runs the three login steps in order: start a process, send the login as identifier, then
     * send the password. The cast throws if the server answers with any step other than
     * LoginProcessSuccess, so a bad setup fails the test at once.
     */
    private fun signIn(login: String, password: String) = runBlocking {
        val id = server.startLogin().id
        server.enterIdentifier(id, login)
        (server.enterPassword(id, password) as LoginProcessSuccess).accessToken
    }

    /**
     * The factory is a static shared across tests, so without this reset a later test would keep
     * talking to this test's server.
     */
    @After
    fun restoreTheDefaultServer() {
        AccountEntryActivity.componentFactory = defaultFactory
    }

    /**
     * Launches through setup (create, start, resume), so the NavHost has composed its first screen
     * when this returns; social lists the providers the profile is allowed to offer.
     */
    private fun open(processType: Config.ProcessType, social: List<OauthServiceProvider> = emptyList()): AccountEntryActivity {
        // The lambda receives the activity and reads its config, and every component built from it
        // shares the one server.
        AccountEntryActivity.componentFactory = { SignInComponent(it, it.config, server) }
        // accessToken is the token signed in above, so every server call the flow makes acts on
        // this test's account.
        val config = Config(Config.ProductType.OTHER, processType, "+70000000000", "help@example.org", accessToken = token, availableSocialAccounts = social)
        return Robolectric.buildActivity(
            AccountEntryActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AccountEntryActivity::class.java)
                .putExtra(AccountEntryActivity.EXTRA_CONFIG, config).putExtra(AccountEntryActivity.EXTRA_USER_ACCOUNT, account),
        ).setup().get()
    }

    /** Links VK from the profile as the user does: the dialog, then the VK ID activity it starts, whose answer comes back. */
    private fun linkVk(activity: AccountEntryActivity, screen: ComposeScreen) {
        // The profile asks for confirmation first, and only "Yes" starts the VK ID activity.
        screen.click("Link VK")
        screen.click("Yes")
        // Lets the confirmed action reach the activity before the shadow is asked for the started
        // activity.
        screen.idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(VkIdActivity::class.java.name, started.intent.component!!.className)
        // Built from the exact intent the profile started, so it gets whatever extras the profile
        // put in; VkIdActivity.service must already be set by the caller.
        val vk = Robolectric.buildActivity(VkIdActivity::class.java, started.intent).setup().get()
        ComposeScreen { vk }.run { click("Continue with VK ID"); idle() }
        // Returns the VK activity's result code and intent to the profile as if the system
        // delivered them.
        shadowOf(activity).receiveResult(started.intent, shadowOf(vk).resultCode, shadowOf(vk).resultIntent)
    }

    @Test
    fun emailChangeFromThePassportProfileEndsWithTheUpdatedAccount() {
        val activity = open(Config.ProcessType.EMAIL)
        val screen = ComposeScreen { activity }
        // The texts list doubles as the failure message, so a failed check prints everything on
        // screen.
        assertTrue(screen.texts().toString(), "gamer" in screen.texts() && "Email: old@example.org" in screen.texts())

        screen.click("Add email or phone")
        screen.type("new@example.org")
        screen.click("Next")
        assertTrue(screen.texts().toString(), screen.texts().any { "new@example.org" in it })
        // The code the server generated for the new address; the !! fails the test if no code was
        // sent.
        screen.type(server.lastSentCode!!)
        screen.click("Next")

        // Both the updated email line and the success message must be on screen together.
        assertTrue(screen.texts().toString(), "Email: new@example.org" in screen.texts() && "Email changed" in screen.texts())
        // Back after a change finishes with RESULT_OK and the updated account under "userAccount",
        // unlike backWithoutAChangeCancels.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = IntentCompat.getParcelableExtra(shadowOf(activity).resultIntent, "userAccount", UserAccount::class.java)!!
        assertEquals("new@example.org", result.email)
    }

    @Test
    fun passwordChangeFromTheActionsChecksTheOldPasswordAndSetsTheNewOne() {
        val activity = open(Config.ProcessType.LOGIN)
        val screen = ComposeScreen { activity }
        screen.click("More actions")
        screen.click("Change password")
        screen.type("wrong")
        screen.click("Next")
        // One wrong password leaves two attempts, as the server reports it.
        assertTrue(screen.texts().toString(), "Wrong login or password. Attempts left: 2" in screen.texts())
        // Back dismisses the error and returns to the old-password field for a second try.
        activity.onBackPressedDispatcher.onBackPressed()
        screen.type("secret")
        screen.click("Next")
        // The index picks the field: 0 is the new password and 1 its confirmation, and both must
        // match.
        screen.type("newpass123", 0)
        screen.type("newpass123", 1)
        screen.click("Next")
        assertTrue(screen.texts().toString(), "Your password has been changed. Sign in again." in screen.texts())
        screen.click("Sign in")
        assertTrue(screen.texts().toString(), "gamer" in screen.texts())
        // Confirms on the server itself, outside the UI, that the new password now signs in.
        runBlocking {
            val id = server.startLogin().id
            server.enterIdentifier(id, "gamer")
            assertTrue(server.enterPassword(id, "newpass123") is LoginProcessSuccess)
        }
    }

    @Test
    fun backWithoutAChangeCancels() {
        val activity = open(Config.ProcessType.LOGIN)
        // Idling before and after back lets the first screen settle and then lets the finish take
        // effect.
        ComposeScreen { activity }.idle()
        activity.onBackPressedDispatcher.onBackPressed()
        ComposeScreen { activity }.idle()
        assertTrue(activity.isFinishing)
        // Nothing was changed, so the result is RESULT_CANCELED rather than RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun linkingVkGoesThroughVkIdAndShowsTheLink() {
        // Set before open so that the VK ID activity built in linkVk uses this service.
        VkIdActivity.service = VkIdStandIn()
        val activity = open(Config.ProcessType.LOGIN, listOf(OauthServiceProvider.VK))
        val screen = ComposeScreen { activity }
        linkVk(activity, screen)
        assertTrue(screen.texts().toString(), "Unlink VK" in screen.texts())
        // The server now lists VK, and only VK, as linked for this account.
        assertEquals(setOf(OauthServiceProvider.VK), runBlocking { server.socialAccounts.linkedAccounts(token) })
    }

    @Test
    fun aVkAccountThatAnotherAccountHoldsIsNotLinkedAndTheProfileSaysSo() {
        // One instance both binds VK to the twin below and serves the activity, so the profile
        // tries to link a VK account the twin already holds.
        val vkId = VkIdStandIn().also { VkIdActivity.service = it }
        server.addAccount("twin", "pw2")
        val twin = signIn("twin", "pw2")
        // The twin's token plus the silentToken from authorize binds VK to the twin before the
        // profile opens.
        runBlocking { server.socialAccounts.bind(twin, OauthServiceProvider.VK, vkId.authorize().silentToken) }
        val activity = open(Config.ProcessType.LOGIN, listOf(OauthServiceProvider.VK))
        val screen = ComposeScreen { activity }
        linkVk(activity, screen)
        // The button still offers "Link VK" and an error is shown, and the server keeps no link
        // for this account.
        assertTrue(screen.texts().toString(), "Link VK" in screen.texts() && "VK ID could not be linked." in screen.texts())
        assertEquals(emptySet<OauthServiceProvider>(), runBlocking { server.socialAccounts.linkedAccounts(token) })
    }

    @Test
    fun aWrongCodeEndsOnTheFailureScreenAndLeavesTheEmail() {
        val activity = open(Config.ProcessType.EMAIL)
        val screen = ComposeScreen { activity }
        screen.click("Add email or phone")
        screen.type("new@example.org")
        screen.click("Next")
        // Picks a code that differs from the one sent: "000000", or "111111" if "000000" happens
        // to be the sent code.
        screen.type("000000".takeIf { it != server.lastSentCode } ?: "111111")
        screen.click("Next")

        assertTrue(screen.texts().toString(), "Sign-in failed" in screen.texts())
        // The account read back with this token still has its old email, so a failed code changes
        // nothing.
        assertEquals("old@example.org", runBlocking { server.getAccount("", token) }.email)
    }

    @Test
    fun linkingEsiaBindsTheCodeOfItsSignInAndNoOtherCode() {
        EsiaActivity.service = EsiaStandIn()
        val activity = open(Config.ProcessType.LOGIN, listOf(OauthServiceProvider.ESIA))
        val screen = ComposeScreen { activity }
        screen.click("Link ESIA")
        screen.click("Yes")
        screen.idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        // A hand-made RESULT_OK carrying a code the ESIA service never issued; the profile must
        // not link it and keeps offering "Link ESIA".
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(EsiaActivity.EXTRA_CODE, "forged"))
        assertTrue(screen.texts().toString(), "Link ESIA" in screen.texts())

        screen.click("Link ESIA")
        screen.click("Yes")
        screen.idle()
        // The second attempt goes through the real activity, so its code comes from the service.
        val again = shadowOf(activity).nextStartedActivityForResult
        val esia = Robolectric.buildActivity(EsiaActivity::class.java, again.intent).setup().get()
        ComposeScreen { esia }.run { click("Sign in with Gosuslugi"); idle() }
        shadowOf(activity).receiveResult(again.intent, shadowOf(esia).resultCode, shadowOf(esia).resultIntent)
        assertTrue(screen.texts().toString(), "Unlink ESIA" in screen.texts())
        assertEquals(setOf(OauthServiceProvider.ESIA), runBlocking { server.socialAccounts.linkedAccounts(token) })
    }

    @Test
    fun aForgottenPasswordIsRecoveredByThePhoneTheChosenAccountAndItsEmailCode() {
        // A second account with the same phone makes the phone lookup return two accounts, so the
        // user must pick "gamer".
        server.addAccount("twin", "pw2", phone = "+79990000000")
        val activity = open(Config.ProcessType.LOGIN)
        val screen = ComposeScreen { activity }
        screen.click("More actions")
        screen.click("Change password")
        screen.click("Forgot the password?")
        screen.type("79990000000")
        screen.click("Next")
        screen.click("gamer")
        // The code goes to the chosen account's email, not to the phone that was typed.
        assertTrue(screen.texts().toString(), "Enter the code sent to old@example.org" in screen.texts())
        screen.type(server.lastSentCode!!)
        screen.click("Next")
        screen.type("recovered1", 0)
        screen.type("recovered1", 1)
        screen.click("Next")
        assertTrue(screen.texts().toString(), "Your password has been changed. Sign in again." in screen.texts())
        runBlocking {
            val id = server.startLogin().id
            server.enterIdentifier(id, "gamer")
            assertTrue(server.enterPassword(id, "recovered1") is LoginProcessSuccess)
        }
    }
}
