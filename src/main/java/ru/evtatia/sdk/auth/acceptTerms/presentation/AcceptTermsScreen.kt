/*
 * Renders the accept-terms step inside AuthStepScreen. The view model's state drives the shared
 * step layout, and the button sends AcceptTerms with the route's processId. Each NextStep effect
 * is handed to the router together with the current route.
 */
package ru.evtatia.sdk.auth.acceptTerms.presentation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.acceptTerms.impl.AcceptTerms
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.NextStep
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.ui.compose.onNextStep
import ru.evtatia.sdk.auth.utils.AuthUtils2
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** The terms of a new account, with the button that accepts them. */
@Composable
internal fun AcceptTermsScreen(
    viewModel: SelectAccountViewModel,
    arguments: AuthRoute.AcceptTerms,
    config: Config,
    sharedUtils: AuthUtils2,
    router: AuthFlowListener,
) {
    // collectAsState recomposes the screen on each new state.
    val state by viewModel.states.collectAsState()
    // Every effect is cast to NextStep, so this screen expects no other effect type.
    viewModel.effects.observe { router.onNextStep(it as NextStep, arguments) }
    // The cast assumes a StepState view model, as AcceptTermsViewModelFactory builds; the title,
    // the button text and the click handler follow it.
    AuthStepScreen(stringResource(R.string.auth_terms_title), state as StepState, sharedUtils, stringResource(R.string.auth_terms_accept), {
        // The process id comes from the route arguments, not from the state.
        viewModel.handleAction(AcceptTerms(arguments.processId))
    }) {
        // The terms text fills the step's content slot.
        Text(stringResource(R.string.auth_terms_text))
    }
}
