/*
 * Shows the step for a social sign-in with no linked account. It displays the server's process
 * error mapped to text, a main button that registers and a text button that logs in, both for the
 * route's process id. The view model's loading and failure state drives the step. Each NextStep
 * effect it sends is routed onward together with this route.
 */
package ru.evtatia.sdk.auth.oauth.notFound.presentation

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.oauth.notFound.impl.LoginClicked
import ru.evtatia.sdk.auth.oauth.notFound.impl.RegisterClicked
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.NextStep
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.ui.compose.onNextStep
import ru.evtatia.sdk.auth.utils.AuthUtils2
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** The social account is linked to no account: create one, or sign in to link it. */
@Composable
internal fun OauthNotFoundScreen(
    viewModel: SelectAccountViewModel,
    arguments: AuthRoute.OauthNotFound,
    remoteConfig: RemoteConfig?,
    sharedUtils: AuthUtils2,
    router: AuthFlowListener,
) {
    val state by viewModel.states.collectAsState()
    // Every effect is cast to NextStep, the only effect the not-found factory's view model sends.
    viewModel.effects.observe { router.onNextStep(it as NextStep, arguments) }
    AuthStepScreen(stringResource(R.string.auth_oauth_not_found_title), state as StepState, sharedUtils, stringResource(R.string.auth_oauth_register), {
        viewModel.handleAction(RegisterClicked(arguments.processId))
    }) {
        // FeatureFailure wraps the route's processError so the shared mapper turns it into the
        // message shown.
        Text(sharedUtils.map(FeatureFailure(arguments.processError)))
        TextButton(onClick = { viewModel.handleAction(LoginClicked(arguments.processId)) }) { Text(stringResource(R.string.auth_login_title)) }
    }
}
