/*
 * Shows the password-entry step inside AuthStepScreen: one masked field, a submit button and a
 * recovery button. Typing sends PasswordChanged. Submit sends CheckExpiration, so the password
 * goes to the server only after the process is found to be in time by server time. Every
 * ShowNextStep effect is wrapped in NextStep and passed to the navigator with this route.
 */
package ru.evtatia.sdk.auth.password.enter.presentation

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.password.enter.CheckExpiration
import ru.evtatia.sdk.auth.password.enter.PasswordChanged
import ru.evtatia.sdk.auth.password.enter.ShowNextStep
import ru.evtatia.sdk.auth.password.enter.StartRecovery
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.NextStep
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.ui.compose.onNextStep
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** The password step for the account the login found, with the way to recover a forgotten password. */
@Composable
internal fun PasswordEnterScreen(
    viewModel: SelectAccountViewModel,
    data: AuthRoute.PasswordEnter,
    config: Config,
    forceLogin: Boolean,
    authUtils: AuthUtils,
    navigator: AuthFlowListener,
) {
    val state by viewModel.states.collectAsState()
    // The cast holds because ShowNextStep is the only effect the enter factory sends.
    viewModel.effects.observe { navigator.onNextStep(NextStep((it as ShowNextStep).process), data) }
    val step = state as StepState
    // The title is the found account's login, or the generic password title when there is no
    // account.
    AuthStepScreen(data.account?.login ?: stringResource(R.string.auth_password_title), step, authUtils, stringResource(R.string.auth_next), {
        // The password sent is step.input from the view model state, so what is submitted is
        // whatever the reducer last stored.
        viewModel.handleAction(CheckExpiration(step.input, data.processType, data.processId, data.expireAt.value))
    }) {
        // The field shows step.input, so each keystroke goes through the reducer before it
        // appears.
        OutlinedTextField(
            step.input,
            { viewModel.handleAction(PasswordChanged(it)) },
            label = { Text(stringResource(R.string.auth_password_title)) },
            visualTransformation = PasswordVisualTransformation(),
        )
        // Recovery starts from the same process id the password was being entered for.
        TextButton(onClick = { viewModel.handleAction(StartRecovery(data.processId)) }) { Text(stringResource(R.string.auth_password_forgot)) }
    }
}
