/*
 * Drives AuthEntryActivity's sign-in screens under Robolectric against a SignInServer held by the
 * test. launch installs a global componentFactory over that server, so every activity built in a
 * test, relaunches included, shares its accounts, sent codes and links; @After puts the previous
 * factory back. Some tests call start, which replaces the activity's content with a NavHost
 * assembled here from the same route composables so they can read and drive nav. The others use
 * the screen the activity builds itself. ComposeScreen finds texts, fields and buttons by
 * semantics, and idling lets server work on other threads finish.
 */
package ru.evtatia.sdk.auth

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.core.content.IntentCompat
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlin.reflect.typeOf
import kotlinx.serialization.json.Json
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
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.account.model.UserAccount
import ru.evtatia.sdk.auth.api.account.socialAccount.model.BindSocialAccountResult
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.model.Account
import ru.evtatia.sdk.auth.api.model.ApplicationInfo
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AcceptTermsComposable
import ru.evtatia.sdk.auth.router.auth.AccountNullableNavType
import ru.evtatia.sdk.auth.router.auth.ApplicationInfoNavType
import ru.evtatia.sdk.auth.router.auth.AuthFinishingSuccessRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowRouter
import ru.evtatia.sdk.auth.router.auth.AuthLoadingComposable
import ru.evtatia.sdk.auth.router.auth.AuthProcessRouter
import ru.evtatia.sdk.auth.router.auth.BindSocialAccountResultNavType
import ru.evtatia.sdk.auth.router.auth.LoginEnterComposable
import ru.evtatia.sdk.auth.router.auth.PasswordEnterComposable
import ru.evtatia.sdk.auth.router.auth.PasswordFinishComposable
import ru.evtatia.sdk.auth.router.auth.WrappedOffsetDateTimeNavType
import ru.evtatia.sdk.auth.router.auth.WrappedOffsetDateTimeNullableNavType
import ru.evtatia.sdk.auth.stub.SignInComponent
import ru.evtatia.sdk.auth.stub.SignInServer
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.socialAccounts.esia.EsiaActivity
import ru.evtatia.sdk.auth.socialAccounts.esia.stub.EsiaStandIn
import ru.evtatia.sdk.two_fa.EntryPointActivity
import ru.evtatia.sdk.two_fa.EvtaTiaTwoFa
import ru.evtatia.sdk.two_fa.di.TwoFaComponent
import ru.evtatia.sdk.two_fa.stub.TwoFaServer

/** The login path of the sign-in graph (as buildAuthGraph registers it) against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignInFlowTest {
    /**
     * A var so a test can switch the process type before start; the component reads it through a
     * lazy and start reads it directly.
     */
    private var config = Config(Config.ProductType.OTHER, Config.ProcessType.LOGIN, "", "")
    private val defaultFactory = AuthEntryActivity.componentFactory
    private val server = SignInServer()
    /**
     * Initializers run in declaration order: launch installs the factory, then builds an activity
     * that already shows its own first screen.
     */
    private var activity = launch(config)
    private val component = SignInComponent(activity, lazy { config }, server)
    /**
     * Added through the component's server; the first test expects exactly this value on the
     * result.
     */
    private val account = component.server.addAccount("gamer", "secret", email = "gamer@example.org")

    /** Starts the sign-in activity as the host app does; its own NavHost talks to [server]. */
    private fun launch(config: Config): AuthEntryActivity {
        // Each activity built from here on gets a component over the same server and its own
        // config.
        AuthEntryActivity.componentFactory = { SignInComponent(it, it.config, server) }
        return Robolectric.buildActivity(
            AuthEntryActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), AuthEntryActivity::class.java).putExtra(AuthEntryActivity.EXTRA_CONFIG, config),
        ).setup().get()
    }

    @After
    fun restoreTheDefaultServer() {
        AuthEntryActivity.componentFactory = defaultFactory
    }

    /**
     * Assigned only inside start's composition, so tests that read it must call start first.
     */
    private lateinit var nav: NavHostController

    /**
     * Replaces the activity's content with this graph. The first screen shown comes from
     * AuthLoading, which in these tests leads to the login or, for EMAIL, to the terms.
     */
    private fun start() = activity.setContent {
        nav = rememberNavController()
        val router = AuthFlowRouter(nav, AuthProcessRouter(config.productType), activity)
        val utils = ResourceMapper(activity)
        val data = component.resultData
        val json = Json
        NavHost(nav, startDestination = AuthRoute.AuthLoading()) {
            composable<AuthRoute.AuthLoading> { AuthLoadingComposable(config, data, utils, router, component)(this, it) }
            // Each route property of a custom type needs its NavType in typeMap, or the route's
            // arguments cannot be written or read.
            composable<AuthRoute.LoginEnter>(typeMap = mapOf(typeOf<WrappedOffsetDateTime>() to WrappedOffsetDateTimeNavType(json))) {
                LoginEnterComposable(data, config, utils, router, nav, component)(this, it)
            }
            composable<AuthRoute.PasswordEnter>(
                typeMap = mapOf(typeOf<Account?>() to AccountNullableNavType(json), typeOf<WrappedOffsetDateTime>() to WrappedOffsetDateTimeNavType(json)),
            ) { PasswordEnterComposable(config, data, utils, router, component)(this, it) }
            composable<AuthRoute.PasswordFinish> { PasswordFinishComposable(config, router, component)(this, it) }
            composable<AuthRoute.AcceptTerms> { AcceptTermsComposable(config, utils, router, component)(this, it) }
            // Left empty because the test that reaches this route only checks the destination.
            composable<AuthRoute.EmailEnter>(typeMap = mapOf(typeOf<WrappedOffsetDateTime?>() to WrappedOffsetDateTimeNullableNavType(json))) {}
            composable<AuthRoute.AuthFinishingSuccess>(
                typeMap = mapOf(
                    typeOf<BindSocialAccountResult?>() to BindSocialAccountResultNavType(json),
                    typeOf<ApplicationInfo?>() to ApplicationInfoNavType(json),
                ),
            ) { AuthFinishingSuccessRoute(utils, router, activity, component).content(this, it) }
        }
    }

    /**
     * The lambda reads activity on each use, so screens follow any activity a test relaunches.
     */
    private val screen = ComposeScreen { activity }

    private fun idle() = screen.idle()

    private fun texts() = screen.texts()

    private fun type(text: String, field: Int = 0) = screen.type(text, field)

    private fun click(label: String) = screen.click(label)

    @Test
    fun loginAndPasswordSignInEndsWithTheTokenAndAccountOnTheResult() {
        start()
        // The message lists every text on screen when the check fails.
        assertTrue(texts().toString(), "Sign in" in texts())
        type("gamer")
        click("Next")
        assertTrue(texts().toString(), "gamer" in texts())
        type("secret")
        click("Next")
        // Lets the finishing step and its server calls complete before the result is read.
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(account, IntentCompat.getParcelableExtra(result, "userAccount", UserAccount::class.java))
        assertTrue(result.getStringExtra("accessToken")!!.isNotEmpty())
    }

    @Test
    fun aWrongPasswordStaysOnThePasswordStepWithTheAttemptsLeft() {
        start()
        // The email finds the same account as the login does.
        type("gamer@example.org")
        click("Next")
        type("guess")
        click("Next")
        // After one wrong guess, the expected text counts 2 attempts left.
        assertTrue(texts().toString(), "Wrong login or password. Attempts left: 2" in texts())
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun anEmailSignInStartsAnEnrollmentWhoseTermsLeadToTheEmailStep() {
        // Set before start so both the graph and the component see EMAIL.
        config = config.copy(processType = Config.ProcessType.EMAIL)
        start()
        click("Accept")
        idle()
        assertTrue(nav.currentBackStackEntry!!.destination.hasRoute(AuthRoute.EmailEnter::class))
    }

    @Test
    fun afterThePasswordIsSetSignInStartsOverFromTheFirstScreen() {
        start()
        idle()
        // Jumps straight to the last step of a password recovery instead of walking to it.
        nav.navigate(AuthRoute.PasswordFinish(ProcessType.PASSWORD_RECOVERY))
        click("Sign in")
        idle()
        // Counts only entries whose destination has a route; 2 means the first screen with
        // LoginEnter on top and nothing else below.
        assertEquals(2, nav.currentBackStack.value.count { it.destination.route != null })
        assertTrue(nav.currentBackStackEntry!!.destination.hasRoute(AuthRoute.LoginEnter::class))
    }

    @Test
    fun anotherAccountStartsOverWithOnlyTheFirstScreenBelowTheLogin() {
        start()
        click("Use another account")
        idle()
        assertEquals(2, nav.currentBackStack.value.count { it.destination.route != null })
        assertTrue(nav.currentBackStackEntry!!.destination.hasRoute(AuthRoute.LoginEnter::class))
    }

    @Test
    fun anEmailSignUpThroughTheActivityGoesFromTheTermsToANewAccountOnTheResult() {
        // A fresh activity on its own NavHost; start is not called, so nav stays unset in this
        // test.
        activity = launch(config.copy(processType = Config.ProcessType.EMAIL))
        click("Accept")
        type("new@example.org")
        click("Next")
        assertTrue(texts().toString(), "Enter the code sent to new@example.org" in texts())
        // The code the server sent last; if none was sent, the !! throws and fails the test.
        type(server.lastSentCode!!)
        click("Next")
        // Typed in formatted form; the next prompt expects it as +79001234567.
        type("(900) 123-45-67")
        click("Next")
        assertTrue(texts().toString(), "Enter the code sent to +79001234567" in texts())
        type(server.lastSentCode!!)
        click("Next")
        type("s3cret-pass")
        // field = 1 is the second SetText node, the confirmation; one changed letter makes the two
        // differ.
        type("s3cret-past", field = 1)
        click("Next")
        assertTrue(texts().toString(), "The passwords differ" in texts())
        type("s3cret-pass", field = 1)
        click("Next")
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val account = IntentCompat.getParcelableExtra(shadowOf(activity).resultIntent, "userAccount", UserAccount::class.java)!!
        assertEquals("new@example.org", account.email)
        assertEquals("+79001234567", account.phone)
    }

    @Test
    fun aPhoneSharedByTwoAccountsAsksWhichOneBeforeThePassword() {
        // Two accounts share one phone, so entering it matches both.
        server.addAccount("first", "pw1", phone = "+79990000000")
        server.addAccount("second", "pw2", phone = "+79990000000")
        activity = launch(config)
        type("+79990000000")
        click("Next")
        assertTrue(texts().toString(), "Choose an account" in texts())
        click("second")
        assertTrue(texts().toString(), "second" in texts() && "Password" in texts())
    }

    @Test
    fun backOnTheFirstScreenEndsTheSignInCanceled() {
        // No start here: the test uses the activity's own first screen from construction.
        assertTrue(texts().toString(), "Sign in" in texts())
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    /** Runs the sign-in that the activity started with ESIA (its loading step waits meanwhile) and hands its result back. */
    private fun signInWithEsia() {
        // A single looper pass, because ComposeScreen.idle keeps polling for up to 10 seconds
        // while the loading text stays on screen.
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the intent the activity started for a result; that intent builds the ESIA
        // activity.
        val started = shadowOf(activity).nextStartedActivityForResult
        val esia = Robolectric.buildActivity(EsiaActivity::class.java, started.intent).setup().get()
        ComposeScreen { esia }.run { click("Sign in with Gosuslugi"); idle() }
        // Delivers the ESIA activity's result code and intent to the waiting activity as if it had
        // returned.
        shadowOf(activity).receiveResult(started.intent, shadowOf(esia).resultCode, shadowOf(esia).resultIntent)
    }

    private fun oauthResult() = IntentCompat.getParcelableExtra(shadowOf(activity).resultIntent, "oauthResult", OauthResult::class.java)

    @Test
    fun anEsiaUserWithNoAccountRegistersOneThatTheNextEsiaSignInOpens() {
        // A static service, used by every EsiaActivity built in this test.
        EsiaActivity.service = EsiaStandIn()
        activity = launch(config.copy(processType = Config.ProcessType.LOGIN_ESIA))
        signInWithEsia()
        assertTrue(texts().toString(), "No account found" in texts())
        click("Create an account")
        type("esia@example.org")
        click("Next")
        type("s3cret-pass")
        type("s3cret-pass", field = 1)
        click("Next")
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The first run creates and links the account, so the second run on the same server
        // expects ALREADY_LINKED and the new email.
        assertEquals(OauthResult(OauthServiceProvider.ESIA, OauthResult.OauthLinkStatus.LINKED), oauthResult())

        activity = launch(config.copy(processType = Config.ProcessType.LOGIN_ESIA))
        signInWithEsia()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("esia@example.org", IntentCompat.getParcelableExtra(shadowOf(activity).resultIntent, "userAccount", UserAccount::class.java)!!.email)
        assertEquals(OauthResult(OauthServiceProvider.ESIA, OauthResult.OauthLinkStatus.ALREADY_LINKED), oauthResult())
    }

    @Test
    fun aSignUpPhoneWhoseAccountNeedsASecondFactorSignsInToItOnceTheTwoFaConfirms() {
        // Installs a two-factor server through the static component; the confirmation below reads
        // its lastSentCode.
        val twoFa = TwoFaServer().also { s -> EvtaTiaTwoFa.component = TwoFaComponent { s } }
        val owner = server.addAccount("secure", "pw", phone = "+79001234567", secondFactor = true)
        activity = launch(config.copy(processType = Config.ProcessType.EMAIL))
        click("Accept")
        type("second@example.org")
        click("Next")
        type(server.lastSentCode!!)
        click("Next")
        type("(900) 123-45-67")
        click("Next")
        // Entering a phone owned by a second-factor account starts EntryPointActivity for a result
        // instead of showing a next step.
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EntryPointActivity::class.java.name, started.intent.component!!.className)
        val confirm = Robolectric.buildActivity(EntryPointActivity::class.java, started.intent).setup().get()
        // Confirms with the code the two-factor server sent; the result is then handed back as for
        // ESIA.
        ComposeScreen { confirm }.run { type(twoFa.lastSentCode!!); click("Confirm"); idle() }
        shadowOf(activity).receiveResult(started.intent, shadowOf(confirm).resultCode, shadowOf(confirm).resultIntent)
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result carries the existing phone owner, not a new account.
        assertEquals(owner, IntentCompat.getParcelableExtra(shadowOf(activity).resultIntent, "userAccount", UserAccount::class.java))
    }
}
