package ru.evtatia.sdk.auth.socialAccounts.esia.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.socialAccounts.esia.EsiaCode
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.ui.compose.Submitted
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** ESIA sign-in: the top bar with back, then the button that asks ESIA for the code. */
@Composable
fun EsiaScreen(viewModel: SelectAccountViewModel, onSignedIn: (String) -> Unit, onBack: () -> Unit) {
    viewModel.effects.observe { onSignedIn((it as EsiaCode).code) }
    val state = viewModel.states.collectAsState().value as StepState
    Column {
        @Suppress("UNCHECKED_CAST")
        (EsiaScreenContent(onBack) as (Composer, Int) -> Unit)(currentComposer, 0)
        AuthStepScreen(stringResource(R.string.auth_esia_title), state, ResourceMapper(LocalContext.current), stringResource(R.string.auth_esia_sign_in), {
            viewModel.handleAction(Submitted)
        })
    }
}
