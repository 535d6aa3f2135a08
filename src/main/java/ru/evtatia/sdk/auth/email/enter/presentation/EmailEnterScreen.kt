package ru.evtatia.sdk.auth.email.enter.presentation

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.ui.compose.StepInputScreen
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel

/** The email step of an enrollment or registration. */
@Composable
internal fun EmailEnterScreen(
    viewModel: SelectAccountViewModel,
    params: AuthRoute.EmailEnter,
    config: Config,
    remoteConfig: RemoteConfig,
    utils: AuthUtils,
    router: AuthFlowListener,
) = StepInputScreen(viewModel, params, router, utils, stringResource(R.string.auth_email_title), stringResource(R.string.auth_email_label))
