/*
 * Shows the ended sign-in's message, plus the support phone and email when the view model's state
 * is true. Any effect from the view model closes the flow.
 */
@file:JvmName("AuthFinishingFailureScreen")

package ru.evtatia.sdk.auth.finishing.failure.presentation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.CloseClicked
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** Why sign-in ended; with support contacts when the error says to contact support. Close starts over. */
@Composable
fun AuthFinishingFailureContent(viewModel: SelectAccountViewModel, supportPhone: String, supportEmail: String, message: String, router: AuthFlowListener) {
    // Because the state is compared with `== true`, any value other than Boolean true, including
    // null, hides the support contacts.
    val contactSupport by viewModel.states.collectAsState()
    viewModel.effects.observe { router.onClose() }
    AuthStepScreen(stringResource(R.string.auth_failure_title), StepState(), ResourceMapper(LocalContext.current), stringResource(R.string.auth_close), {
        // The button only sends CloseClicked; leaving the flow happens through the effect observed
        // above.
        viewModel.handleAction(CloseClicked)
    }) {
        Text(message)
        if (contactSupport == true) Text(stringResource(R.string.auth_support_contacts, supportPhone, supportEmail))
    }
}
