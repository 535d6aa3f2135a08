/*
 * Hosts the two-factor flow in a Compose NavHost that starts at Route.EntryPoint. The graph has
 * one destination for each confirmation screen plus a help screen. The sessions chosen on the
 * entry screen fill a remembered queue through openNextSession. The SMS and email screens continue
 * that queue once confirmed. The phone-call screen is given the queue, the nav controller and
 * onConfirmSuccess so it can continue the flow itself. Transitions slide horizontally over 250 ms,
 * and forward navigation has no enter animation except on the help screen.
 */
package ru.evtatia.sdk.two_fa

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import ru.evtatia.sdk.two_fa.analytics.AnalyticsLogger
import ru.evtatia.sdk.two_fa.domain.SessionType
import ru.evtatia.sdk.two_fa.emailConfirm.impl.EmailConfirmInteractor
import ru.evtatia.sdk.two_fa.entryPoint.impl.EntryPointInteractor
import ru.evtatia.sdk.two_fa.entryPoint.presentation.ui.EntryPointScreen
import ru.evtatia.sdk.two_fa.phoneCall.impl.PhoneCallInteractor
import ru.evtatia.sdk.two_fa.smsConfirm.impl.SmsConfirmInteractor
import ru.evtatia.sdk.two_fa.utils.ErrorMessageMapper

/**
 * In the forward pair, the new screen starts at +width (the right edge) and the old one leaves to
 * -width. enterBackward and exitBackward use the opposite signs, so popping moves the screens the
 * other way.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.enterForward(): EnterTransition {
    return slideInHorizontally(tween(250)) { it }
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.exitForward(): ExitTransition {
    return slideOutHorizontally(tween(250)) { -it }
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.enterBackward(): EnterTransition {
    return slideInHorizontally(tween(250)) { -it }
}

private fun AnimatedContentTransitionScope<NavBackStackEntry>.exitBackward(): ExitTransition {
    return slideOutHorizontally(tween(250)) { it }
}

/**
 * This is the host's default enterTransition, so on forward navigation only the outgoing screen
 * visibly slides away.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.enterNone(): EnterTransition {
    return EnterTransition.None
}

/**
 * The first callback receives the sessions offered by the entry screen and starts the queue, with
 * onConfirmSuccess as the action for an empty queue. The second callback closes the whole flow.
 */
@Composable
internal fun SessionRouteContent.renderSessionRoute(
    scope: AnimatedContentScope,
    navBackStackEntry: NavBackStackEntry
) = EntryPointScreen(
    config,
    entryPointInteractor,
    resourceMapper,
    { sessions -> openNextSession(sessionQueue, navController, onConfirmSuccess, sessions) },
    { runOnClose(onConfirmClosed) }
)

@Composable
fun TwoFaNavHost(
    entryPointInteractor: EntryPointInteractor,
    smsConfirmInteractor: SmsConfirmInteractor,
    phoneCallInteractor: PhoneCallInteractor,
    emailConfirmInteractor: EmailConfirmInteractor,
    config: Config,
    resourceMapper: ErrorMessageMapper,
    logger: AnalyticsLogger?,
    onConfirmSuccess: () -> Unit,
    onConfirmClosed: () -> Unit
) {
    val navController = rememberNavController()
    // remember keeps a single queue across recompositions, so sessions taken by openNextSession
    // are not offered again on a later call.
    val sessionQueue = remember { mutableListOf<SessionType>() }

    NavHost(
        navController = navController,
        startDestination = Route.EntryPoint,
        enterTransition = { enterNone() },
        exitTransition = { exitForward() },
        popEnterTransition = { enterBackward() },
        popExitTransition = { exitBackward() }
    ) {
        buildNavGraph(
            config = config,
            entryPointInteractor = entryPointInteractor,
            resourceMapper = resourceMapper,
            sessionQueue = sessionQueue,
            navController = navController,
            onConfirmSuccess = onConfirmSuccess,
            onConfirmClosed = onConfirmClosed,
            smsConfirmInteractor = smsConfirmInteractor,
            logger = logger,
            emailConfirmInteractor = emailConfirmInteractor,
            phoneCallInteractor = phoneCallInteractor,
            navGraphBuilder = this
        )
    }
}

fun buildNavGraph(
    config: Config,
    entryPointInteractor: EntryPointInteractor,
    resourceMapper: ErrorMessageMapper,
    sessionQueue: MutableList<SessionType>,
    navController: NavHostController,
    onConfirmSuccess: () -> Unit,
    onConfirmClosed: () -> Unit,
    smsConfirmInteractor: SmsConfirmInteractor,
    logger: AnalyticsLogger?,
    emailConfirmInteractor: EmailConfirmInteractor,
    phoneCallInteractor: PhoneCallInteractor,
    navGraphBuilder: NavGraphBuilder
) {
    // A single instance is built for each graph build and reused by the entry destination whenever
    // it is composed.
    val sessionRouteContent = SessionRouteContent(config, entryPointInteractor, resourceMapper, sessionQueue, navController, onConfirmSuccess, onConfirmClosed)
    // A confirmed SMS or email session goes on with the sessions still queued; an empty queue ends the flow.
    val onSessionConfirmed = { openNextSession(sessionQueue, navController, onConfirmSuccess, emptyList()) }

    navGraphBuilder.composable<Route.EntryPoint> { backStackEntry ->
        sessionRouteContent.renderSessionRoute(this, backStackEntry)
    }

    navGraphBuilder.composable<Route.SmsConfirm> {
        with(
            SmsConfirmContent(
                config,
                smsConfirmInteractor,
                resourceMapper,
                logger,
                onConfirmClosed,
                onSessionConfirmed,
                navController
            )
        ) {
            renderSmsConfirm()
        }
    }

    navGraphBuilder.composable<Route.EmailConfirm> {
        with(
            EmailConfirmContent(logger, config, emailConfirmInteractor, resourceMapper, navController, onConfirmClosed, onSessionConfirmed)
        ) {
            renderEmailConfirm()
        }
    }

    // Unlike the SMS and email screens, this screen receives onConfirmSuccess and sessionQueue
    // directly instead of onSessionConfirmed, together with navController.
    navGraphBuilder.composable<Route.PhoneCall> {
        with(
            PhoneCallContent(
                config,
                phoneCallInteractor,
                resourceMapper,
                logger,
                onConfirmClosed,
                onConfirmSuccess,
                sessionQueue,
                navController,
            )
        ) {
            renderPhoneCall()
        }
    }

    // These override the host defaults, so the help screen slides in from the right both when
    // pushed and when returned to, and slides out to the right when popped.
    navGraphBuilder.composable<Route.ConfirmationHelp>(
        enterTransition = { enterForward() },
        popEnterTransition = { enterForward() },
        popExitTransition = { exitBackward() },
    ) {
        with(
            ConfirmationHelpContent(
                config = config,
                navController = navController
            )
        ) {
            // Only config and navController are passed, so the help screen takes no part in the
            // session queue or the confirm callbacks.
            renderConfirmationHelp()
        }
    }
}
