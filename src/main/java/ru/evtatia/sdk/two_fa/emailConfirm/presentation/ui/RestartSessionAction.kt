/*
 * A no-argument callback that sends the RestartSession action to the view model each time it runs.
 */
package ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui

import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.two_fa.emailConfirm.EmailConfirm

internal class RestartSessionAction(private val viewModel: RuntimeViewModel) : () -> Unit {

    override fun invoke() {
        viewModel.handleAction(EmailConfirm.Action.RestartSession)
    }
}
