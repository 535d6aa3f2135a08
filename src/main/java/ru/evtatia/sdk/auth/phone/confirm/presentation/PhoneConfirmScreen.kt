/*
 * Shows the SMS-code step through StepInputScreen, with the phone number formatted into the title
 * and the code length into the field label. A help button is added below and calls helpClicked.
 */
package ru.evtatia.sdk.auth.phone.confirm.presentation

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.ui.compose.StepInputScreen
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.march.SelectAccountViewModel

/** The code sent by SMS to the phone; help explains what to do when no code came. */
@Composable
internal fun PhoneConfirmScreen(
    viewModel: SelectAccountViewModel,
    data: AuthRoute.PhoneConfirm,
    resultData: ResultData,
    productType: Config.ProductType,
    authUtils: AuthUtils,
    navigator: AuthFlowListener,
    helpClicked: () -> Unit,
) = StepInputScreen(viewModel, data, navigator, authUtils, stringResource(R.string.auth_phone_confirm_title, data.phone), stringResource(R.string.auth_code_label, data.secretLength)) {
    // The button only calls back; what help shows is the caller's choice.
    TextButton(onClick = helpClicked) { Text(stringResource(R.string.auth_confirmation_help_title)) }
}
