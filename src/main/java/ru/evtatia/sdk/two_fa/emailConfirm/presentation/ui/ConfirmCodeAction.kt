/*
 * A no-argument callback that dispatches the ConfirmCode action to the view model each time it is
 * invoked.
 */
package ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui

import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.two_fa.emailConfirm.EmailConfirm

internal class ConfirmCodeAction(private val viewModel: RuntimeViewModel) : () -> Unit {

    override fun invoke() {
        viewModel.handleAction(EmailConfirm.Action.ConfirmCode)
    }
}
