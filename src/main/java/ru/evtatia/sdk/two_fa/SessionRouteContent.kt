package ru.evtatia.sdk.two_fa

import S1.B0_2
import S1.l0_2
import S1.p0_2
import ru.evtatia.sdk.two_fa.domain.SessionType
import ru.evtatia.sdk.two_fa.entryPoint.impl.EntryPointInteractor
import ru.evtatia.sdk.two_fa.utils.ErrorMessageMapper

internal class SessionRouteContent(
    internal val config: Config,
    internal val entryPointInteractor: EntryPointInteractor,
    internal val resourceMapper: ErrorMessageMapper,
    internal val sessionQueue: MutableList<SessionType>,
    internal val navController: l0_2,
    internal val onConfirmSuccess: () -> Unit,
    internal val onConfirmClosed: () -> Unit
)

/**
 * New options are appended, then up to two entries are taken from the front. For example, with an
 * empty queue and options [PHONE_CALL, SMS], the route is PhoneCall(SMS) and the queue ends empty.
 */
internal fun openNextSession(
    sessionQueue: MutableList<SessionType>,
    navController: l0_2,
    onClose: () -> Unit,
    sessionOptions: List<SessionType>
) {
    if (sessionOptions.isNotEmpty()) {
        sessionQueue.addAll(sessionOptions)
        // The queue is non-empty right after addAll, so UNKNOWN_ENUM can only be reached through
        // sessionAfterNext.
        val nextSession = if (sessionQueue.isNotEmpty()) sessionQueue.removeAt(0) else SessionType.UNKNOWN_ENUM
        val sessionAfterNext = if (sessionQueue.isNotEmpty()) sessionQueue.removeAt(0) else SessionType.UNKNOWN_ENUM
        val route: Any = when (nextSession) {
            SessionType.SMS -> Route.SmsConfirm
            SessionType.EMAIL -> Route.EmailConfirm
            SessionType.PHONE_CALL -> Route.PhoneCall(sessionAfterNext)
            else -> throw IllegalArgumentException("this SessionType not supported")
        }
        navController.E(route) {
            navigateAndPopUpToStart(navController, this)
        }
    } else {
        runOnClose(onClose)
    }
}

private fun navigateAndPopUpToStart(
    navController: l0_2,
    navOptions: p0_2
) {
    navOptions.d(navController.q().s()) { popUpToInclusive(this) }
}

private fun popUpToInclusive(popUpTo: B0_2) {
    popUpTo.c(true)
}

internal fun runOnClose(function: () -> Unit) {
    function()
}
