/*
 * Asks the signed-in user to confirm a sign-in started elsewhere with the QR code. Confirm sends
 * ConfirmQrAuth with the route's process id, and decline sends DeclineQrAuth. The resulting effect
 * goes to one of the two finish callbacks, which are supplied by the caller.
 */
package ru.evtatia.sdk.auth.qrAuth.info.presentation

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.qrAuth.info.impl.ConfirmQrAuth
import ru.evtatia.sdk.auth.qrAuth.info.impl.DeclineQrAuth
import ru.evtatia.sdk.auth.qrAuth.info.impl.QrAuthFailed
import ru.evtatia.sdk.auth.qrAuth.navigation.QrAuthRoute
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.utils.AuthUtils2
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** Asks the signed-in user to confirm the sign-in another device started with the QR code. */
@Composable
internal fun QrAuthInfoScreen(
    viewModel: SelectAccountViewModel,
    params: QrAuthRoute.AuthInfo,
    config: Config,
    utils: AuthUtils2,
    onFinishWithFailure: (Failure?) -> Unit,
    onFinishWithSuccess: () -> Unit,
) {
    // The states are cast to StepState below. That holds for the info view model factory, which
    // only ever sets StepState.
    val state by viewModel.states.collectAsState()
    // Any effect that is not QrAuthFailed counts as success. A QrAuthFailed with a null failure
    // means the user declined.
    viewModel.effects.observe { if (it is QrAuthFailed) onFinishWithFailure(it.failure) else onFinishWithSuccess() }
    AuthStepScreen(stringResource(R.string.auth_qr_title), state as StepState, utils, stringResource(R.string.auth_qr_confirm), {
        // The process id comes from the route, which the nav host built from the activity's extra.
        viewModel.handleAction(ConfirmQrAuth(params.processId))
    }) {
        Text(stringResource(R.string.auth_qr_text))
        // Decline makes no server call in the info factory; it only sends QrAuthFailed(null).
        TextButton(onClick = { viewModel.handleAction(DeclineQrAuth) }) { Text(stringResource(R.string.auth_qr_decline)) }
    }
}
