package ru.evtatia.sdk.auth.password.create.presentation

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.ui.compose.StepInputScreen
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel

/** The new account's password. */
@Composable
internal fun PasswordCreateScreen(
    viewModel: SelectAccountViewModel,
    params: AuthRoute.PasswordCreate,
    resultData: ResultData,
    remoteConfig: RemoteConfig,
    productType: Config.ProductType,
    utils: AuthUtils,
    router: AuthFlowListener,
) = StepInputScreen(viewModel, params, router, utils, stringResource(R.string.auth_password_create_title), stringResource(R.string.auth_password_create_label))
