/*
 * Adapts a (String) -> Unit callback so that each entered code is forwarded to the view model as a
 * CodeChanged action.
 */
package ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui

import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.two_fa.emailConfirm.EmailConfirm

internal class ChangeCodeAction(private val viewModel: RuntimeViewModel) : (String) -> Unit {

    override fun invoke(code: String) {
        viewModel.handleAction(EmailConfirm.Action.CodeChanged(code))
    }
}
