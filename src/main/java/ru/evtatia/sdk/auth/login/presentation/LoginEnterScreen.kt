/*
 * Shows the login field and submits it with the route's process id and expiry. The returned
 * NextStep is routed on from this route, and the screen also offers a switch to another account
 * through logoutClicked.
 */
package ru.evtatia.sdk.auth.login.presentation

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.login.impl.SubmitLogin
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.InputChanged
import ru.evtatia.sdk.auth.ui.compose.NextStep
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.ui.compose.onNextStep
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** The login step: the user's phone, email or nickname; after a recovery it says the password changed. */
@Composable
internal fun LoginEnterScreen(
    viewModel: SelectAccountViewModel,
    data: AuthRoute.LoginEnter,
    resultData: ResultData,
    config: Config,
    authUtils: AuthUtils,
    navigator: AuthFlowListener,
    logoutClicked: () -> Unit,
) {
    val state by viewModel.states.collectAsState()
    // Effects must be NextStep; data is passed as the route that the next step follows.
    viewModel.effects.observe { navigator.onNextStep(it as NextStep, data) }
    val step = state as StepState
    AuthStepScreen(stringResource(R.string.auth_login_title), step, authUtils, stringResource(R.string.auth_next), {
        // expireAt.value is read when the button is clicked, so each submit uses its value at that
        // moment.
        viewModel.handleAction(SubmitLogin(data.processId, data.expireAt.value))
    }) {
        if (data.passwordRecoverySuccess) Text(stringResource(R.string.auth_password_recovered))
        // The field shows the view model's input, so every keystroke must go through InputChanged,
        // which also clears any failure.
        OutlinedTextField(step.input, { viewModel.handleAction(InputChanged(it)) }, label = { Text(stringResource(R.string.auth_login_label)) })
        // logoutClicked is left to the caller, and the view model is not told about it.
        TextButton(onClick = logoutClicked) { Text(stringResource(R.string.auth_other_account)) }
    }
}
