/*
 * Checks AuthFlowRouter, which turns server process steps into navigation on a NavHostController
 * and finishes AuthEntryActivity when cancel has no screen to go back to. The test builds its own
 * controller with three destinations that draw nothing, starting at AuthLoading, and registers the
 * NavTypes that the LoginEnter and AuthFinishingFailure arguments need. The router gets this
 * controller, an AuthProcessRouter and the activity, so the tests read the back stack and the
 * activity's result directly.
 */
package ru.evtatia.sdk.auth.router.auth

import android.app.Activity
import android.content.Intent
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.navigation.toRoute
import kotlin.reflect.typeOf
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.AuthEntryActivity
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.deserializer.WrappedOffsetDateTime
import ru.evtatia.sdk.auth.api.login.model.LoginProcessEnterIdentifier
import ru.evtatia.sdk.auth.api.login.model.LoginProcessFailure
import ru.evtatia.sdk.auth.api.model.ErrorContactTechnicalSupport
import ru.evtatia.sdk.auth.api.model.ProcessError
import ru.evtatia.sdk.auth.router.AuthRoute

@RunWith(RobolectricTestRunner::class)
class AuthFlowRouterTest {
    private val at = OffsetDateTime.parse("2026-12-17T12:00:00Z")
    /**
     * The activity only supplies the context and receives the finish; its Config has empty contact
     * strings.
     */
    private val activity = Robolectric.buildActivity(
        AuthEntryActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), AuthEntryActivity::class.java)
            .putExtra(AuthEntryActivity.EXTRA_CONFIG, Config(Config.ProductType.OTHER, Config.ProcessType.LOGIN, "", "")),
    ).setup().get()
    /**
     * ComposeNavigator must be added before the graph is assigned, since composable destinations
     * need it.
     */
    private val nav = NavHostController(activity).apply {
        navigatorProvider.addNavigator(ComposeNavigator())
        graph = createGraph(startDestination = AuthRoute.AuthLoading()) {
            composable<AuthRoute.AuthLoading> {}
            // Without this typeMap entry, type-safe navigation cannot encode the
            // WrappedOffsetDateTime argument and fails when LoginEnter is navigated to.
            composable<AuthRoute.LoginEnter>(typeMap = mapOf(typeOf<WrappedOffsetDateTime>() to WrappedOffsetDateTimeNavType(Json))) {}
            composable<AuthRoute.AuthFinishingFailure>(typeMap = mapOf(typeOf<ProcessError>() to ProcessErrorNavType(Json))) {}
        }
    }
    private val router = AuthFlowRouter(nav, AuthProcessRouter(Config.ProductType.OTHER), activity)

    @Test
    fun aServerStepOpensItsScreenWithTheArgumentsAndBackStepsBackToTheFirstScreenOnly() {
        // The second argument is the route the step came from.
        router.onAuthResult(LoginProcessEnterIdentifier("p1", at), AuthRoute.AuthLoading())
        // toRoute decodes the stored arguments, so equality shows that the id, process type and
        // time came through navigation intact.
        val login = nav.currentBackStackEntry!!.toRoute<AuthRoute.LoginEnter>()
        assertEquals(AuthRoute.LoginEnter("p1", ProcessType.LOGIN, WrappedOffsetDateTime(at)), login)
        // The failure is pushed on top of LoginEnter, because that screen stays on the back stack
        // by default.
        router.onAuthResult(LoginProcessFailure("p1", ErrorContactTechnicalSupport), login)
        router.onCancel()
        assertTrue(nav.currentBackStackEntry!!.destination.hasRoute(AuthRoute.LoginEnter::class))
        // Cancel on LoginEnter does not return to AuthLoading; it ends the activity with
        // RESULT_CANCELED.
        router.onCancel()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun aScreenNotKeptOnTheBackStackIsReplaced() {
        // isAddedToBackStack = false marks this screen to be replaced by the next step instead of
        // kept under it.
        val login = AuthRoute.LoginEnter("p1", ProcessType.LOGIN, WrappedOffsetDateTime(at), isAddedToBackStack = false)
        nav.navigate(login)
        router.onAuthResult(LoginProcessFailure("p1", ErrorContactTechnicalSupport), login)
        assertEquals(ErrorContactTechnicalSupport, nav.currentBackStackEntry!!.toRoute<AuthRoute.AuthFinishingFailure>().processError)
        // Route strings are fully qualified and carry argument templates. The chain keeps the
        // class name only, so "…AuthRoute.AuthFinishingFailure/{processError}" becomes
        // "AuthFinishingFailure". mapNotNull skips entries without a route, and LoginEnter is no
        // longer listed.
        assertEquals(listOf("AuthLoading", "AuthFinishingFailure"), nav.currentBackStack.value.mapNotNull { it.destination.route?.substringAfterLast('.')?.substringBefore('?')?.substringBefore('/') })
    }

    @Test
    fun cancelOnTheFirstScreenEndsTheFlowCanceled() {
        // With nothing navigated yet, cancel on the start destination finishes at once.
        router.onCancel()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
