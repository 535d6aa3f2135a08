/*
 * Holds the entry route's dependencies and drives the session queue. openNextSession appends newly
 * offered session types and removes the head of the queue. It then navigates to that session's
 * screen, clearing the back stack through the start destination. When the queue is empty, it runs
 * onClose instead.
 */
package ru.evtatia.sdk.two_fa

import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import ru.evtatia.sdk.two_fa.domain.SessionType
import ru.evtatia.sdk.two_fa.entryPoint.impl.EntryPointInteractor
import ru.evtatia.sdk.two_fa.utils.ErrorMessageMapper

/**
 * sessionQueue is the list that TwoFaNavHost remembers, so sessions removed here stay removed for
 * later calls from any screen.
 */
internal class SessionRouteContent(
    internal val config: Config,
    internal val entryPointInteractor: EntryPointInteractor,
    internal val resourceMapper: ErrorMessageMapper,
    internal val sessionQueue: MutableList<SessionType>,
    internal val navController: NavHostController,
    internal val onConfirmSuccess: () -> Unit,
    internal val onConfirmClosed: () -> Unit
)

internal fun openNextSession(
    sessionQueue: MutableList<SessionType>,
    navController: NavHostController,
    onClose: () -> Unit,
    sessionOptions: List<SessionType>
) {
    sessionQueue.addAll(sessionOptions)
    if (sessionQueue.isNotEmpty()) {
        // The queue is non-empty in this branch, so UNKNOWN_ENUM can only be reached through
        // sessionAfterNext.
        val nextSession = if (sessionQueue.isNotEmpty()) sessionQueue.removeAt(0) else SessionType.UNKNOWN_ENUM
        // For example, the queue [PHONE_CALL, SMS, EMAIL] gives nextSession PHONE_CALL and
        // sessionAfterNext SMS, leaving [EMAIL]. When the head is SMS or EMAIL, nothing more is
        // removed.
        val sessionAfterNext = if (nextSession == SessionType.PHONE_CALL && sessionQueue.isNotEmpty()) sessionQueue.removeAt(0) else SessionType.UNKNOWN_ENUM
        // A type other than SMS, EMAIL or PHONE_CALL throws, and by then it has already been
        // removed from the queue.
        val route: Any = when (nextSession) {
            SessionType.SMS -> Route.SmsConfirm
            SessionType.EMAIL -> Route.EmailConfirm
            SessionType.PHONE_CALL -> Route.PhoneCall(sessionAfterNext)
            else -> throw IllegalArgumentException("this SessionType not supported")
        }
        navController.navigate(route) {
            navigateAndPopUpToStart(navController, this)
        }
    } else {
        runOnClose(onClose)
    }
}

private fun navigateAndPopUpToStart(
    navController: NavHostController,
    navOptions: NavOptionsBuilder
) {
    // An inclusive pop of the start destination removes the entry screen and any earlier session
    // screens, so Back leaves the flow instead of returning to a finished step.
    navOptions.popUpTo(navController.graph.startDestinationId) { popUpToInclusive(this) }
}

private fun popUpToInclusive(popUpTo: PopUpToBuilder) {
    popUpTo.inclusive = true
}

internal fun runOnClose(function: () -> Unit) {
    function()
}
