/*
 * Shows the social sign-in failure step: a fixed technical error text under a title, with a close
 * button that sends CloseClicked to the view model. Whatever effect the view model then emits is
 * answered by going back. So the close reaches the router only through the view model, never
 * straight from the button.
 */
@file:JvmName("OauthFailureScreen")

package ru.evtatia.sdk.auth.oauth.failure.presentation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.CloseClicked
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** The social sign-in failed; close ends the sign-in. */
@Composable
fun OauthFailureContent(viewModel: SelectAccountViewModel, router: AuthFlowListener) {
    viewModel.effects.observe { router.onBack() }
    AuthStepScreen(stringResource(R.string.auth_oauth_failure_title), StepState(), ResourceMapper(LocalContext.current), stringResource(R.string.auth_close), {
        viewModel.handleAction(CloseClicked)
    }) {
        Text(stringResource(R.string.auth_error_technical))
    }
}
