/*
 * Shows the password-creation step: a title, then PasswordCreateScreenContent fed from
 * PasswordCreateState. Field edits become PasswordChanged and RepeatChanged actions, and submit
 * becomes SubmitPassword with this route. Effects from the view model go to the router. Here the
 * recovery hint is off, and the recovery, completion and visibility callbacks do nothing.
 */
package ru.evtatia.sdk.auth.password.create.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.password.create.impl.PasswordChanged
import ru.evtatia.sdk.auth.password.create.impl.RepeatChanged
import ru.evtatia.sdk.auth.password.create.impl.SubmitPassword
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.ui.compose.NextStep
import ru.evtatia.sdk.auth.ui.compose.onNextStep
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import theme.AppTheme

/** The new account's password, typed twice, with the rules it must meet. */
@Composable
internal fun PasswordCreateScreen(
    viewModel: SelectAccountViewModel,
    params: AuthRoute.PasswordCreate,
    resultData: ResultData,
    remoteConfig: RemoteConfig,
    productType: Config.ProductType,
    utils: AuthUtils,
    router: AuthFlowListener,
) {
    // The cast holds only for a view model built by PasswordCreateViewModelFactory; any other
    // state type throws ClassCastException.
    val state = viewModel.states.collectAsState().value as PasswordCreateState
    // Every effect is cast to NextStep, the only effect that factory sends, and is routed together
    // with this screen's params.
    viewModel.effects.observe { router.onNextStep(it as NextStep, params) }
    Column {
        Text(stringResource(R.string.auth_password_create_title), Modifier.padding(AppTheme.dimens.inner), style = MaterialTheme.typography.headlineSmall)
        // The remembered text and visibility holders take their values on first composition only;
        // remember has no keys, so later state changes do not reset them.
        PasswordCreateScreenContent(
            state = state,
            processType = params.processType,
            productType = productType,
            sessionState = remember { mutableStateOf(null) },
            hasHint = false,
            remoteConfig = remoteConfig,
            onRecoveryClick = {},
            onCompleted = {},
            passwordText = remember { mutableStateOf(state.password) },
            onPasswordChanged = { viewModel.handleAction(PasswordChanged(it)) },
            passwordVisible = remember { mutableStateOf(false) },
            onVisibilityToggle = {},
            repeatPasswordText = remember { mutableStateOf(state.repeat) },
            repeatPasswordVisible = remember { mutableStateOf(false) },
            onSubmit = { viewModel.handleAction(SubmitPassword(params)) },
            onRepeatPasswordChanged = { viewModel.handleAction(RepeatChanged(it)) },
        ).renderContent(PaddingValues())
    }
}
