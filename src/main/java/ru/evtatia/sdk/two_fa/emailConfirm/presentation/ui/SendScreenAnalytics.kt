/*
 * A suspending callback with a scope receiver that dispatches SendAnalyticsForScreen to the view
 * model. It always uses the REGISTRATION process type, so screen analytics are reported as
 * registration.
 */
package ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui

import kotlinx.coroutines.CoroutineScope
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.two_fa.api.ProcessType
import ru.evtatia.sdk.two_fa.emailConfirm.EmailConfirm

internal class SendScreenAnalytics(private val viewModel: RuntimeViewModel) {

    suspend operator fun CoroutineScope.invoke() {
        viewModel.handleAction(
            EmailConfirm.Action.SendAnalyticsForScreen(
                ProcessType.REGISTRATION,
            )
        )
    }
}
