/*
 * Lays out the email-code step on the shared input screen. The title is formatted with the email
 * the code went to, the label with the code's length, and a help link is added as extra content.
 */
package ru.evtatia.sdk.auth.email.confirm.presentation

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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

/** The code sent to the email; help explains what to do when no email came. */
@Composable
internal fun EmailConfirmScreen(
    viewModel: SelectAccountViewModel,
    params: AuthRoute.EmailConfirm,
    resultData: ResultData,
    remoteConfig: RemoteConfig,
    utils: AuthUtils,
    productType: Config.ProductType,
    router: AuthFlowListener,
    confirmationHelpClick: () -> Unit,
) = StepInputScreen(viewModel, params, router, utils, stringResource(R.string.auth_email_confirm_title, params.email), stringResource(R.string.auth_code_label, params.secretLength)) {
    // The help link does not touch the view model; what happens on a tap is left to the caller's
    // confirmationHelpClick.
    TextButton(onClick = confirmationHelpClick) { Text(stringResource(R.string.auth_email_confirm_help_title)) }
}
