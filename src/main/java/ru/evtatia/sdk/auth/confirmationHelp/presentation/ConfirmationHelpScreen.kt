/*
 * Shows a static help text with an optional button. The button does not call the router: it sends
 * BackClicked to the view model, and any effect the view model then emits cancels the flow.
 */
@file:JvmName("ConfirmationHelpScreen")

package ru.evtatia.sdk.auth.confirmationHelp.presentation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.BackClicked
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** What to do when no code came; the button (when the config shows it) goes back to the code. */
@Composable
fun ConfirmationHelpContent(viewModel: SelectAccountViewModel, help: AuthRoute.ConfirmationHelp, actionVisible: Boolean, router: AuthFlowListener) {
    // Every effect cancels the flow through router.onCancel(), whatever its value.
    viewModel.effects.observe { router.onCancel() }
    // When actionVisible is false, null is passed as the button label.
    AuthStepScreen(help.title, StepState(), ResourceMapper(LocalContext.current), if (actionVisible) stringResource(R.string.auth_help_back) else null, {
        viewModel.handleAction(BackClicked)
    }) {
        Text(help.text)
    }
}
