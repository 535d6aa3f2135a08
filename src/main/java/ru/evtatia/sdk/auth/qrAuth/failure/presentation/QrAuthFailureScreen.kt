/*
 * Shows the end of a QR sign-in that was not confirmed. Any effect from the view model sets
 * RESULT_CANCELED and finishes the activity. The route's failure fills the step's error, and a
 * null failure, meaning the user declined, shows the declined text instead.
 */
@file:JvmName("QrAuthFailureScreen")

package ru.evtatia.sdk.auth.qrAuth.failure.presentation

import android.app.Activity
import androidx.activity.compose.LocalActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.qrAuth.navigation.QrAuthRoute
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.CloseClicked
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** The QR sign-in was not confirmed: why (none when the user declined); close ends with RESULT_CANCELED. */
@Composable
fun show(viewModel: SelectAccountViewModel, route: QrAuthRoute.AuthFailure) {
    val activity = LocalActivity.current
    // Every effect, not just the one from close, ends the activity. With no activity at hand,
    // nothing happens.
    viewModel.effects.observe { activity?.apply { setResult(Activity.RESULT_CANCELED); finish() } }
    val utils = ResourceMapper(LocalContext.current)
    // Close does not finish directly; it goes through the view model and comes back as the effect
    // observed above.
    AuthStepScreen(stringResource(R.string.auth_qr_failure_title), StepState(failure = route.failure), utils, stringResource(R.string.auth_close), {
        viewModel.handleAction(CloseClicked)
    }) {
        // Shows the declined text only when there is no failure; a real failure is shown through
        // StepState.
        if (route.failure == null) Text(stringResource(R.string.auth_qr_declined))
    }
}
