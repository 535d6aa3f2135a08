/*
 * Shows the end of a confirmed QR sign-in. Any effect from the view model sets RESULT_OK and
 * finishes the activity. One close action is shared by the top bar content and the step's button,
 * so both take the same path.
 */
@file:JvmName("QrAuthSuccessScreen")

package ru.evtatia.sdk.auth.qrAuth.success.presentation

import android.app.Activity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.CloseClicked
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** The QR sign-in is confirmed; the top bar's back or close ends with RESULT_OK. */
@Composable
fun show(viewModel: SelectAccountViewModel, qrAuthConfig: Config.QrAuthConfig?) {
    val activity = LocalActivity.current
    // Every effect ends the activity with RESULT_OK. With no activity at hand, nothing happens.
    viewModel.effects.observe { activity?.apply { setResult(Activity.RESULT_OK); finish() } }
    // Close goes through the view model, so finishing happens only in the effect observer above.
    val close = { viewModel.handleAction(CloseClicked) }
    Column {
        @Suppress("UNCHECKED_CAST")
        (QrAuthSuccessScreenContent(close) as (Composer, Int) -> Unit)(currentComposer, 0)
        AuthStepScreen(stringResource(R.string.auth_qr_success_title), StepState(), ResourceMapper(LocalContext.current), stringResource(R.string.auth_close), close) {
            // With no QR config, the step shows only its title and button. Otherwise the service
            // name is formatted into the text.
            qrAuthConfig?.let { Text(stringResource(R.string.auth_qr_success_text, it.serviceName)) }
        }
    }
}
