package ru.evtatia.sdk.auth.socialAccounts

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.ui.compose.Submitted
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** A social service's sign-in: each action asks the service, whose answer becomes the effect. */
open class SocialSignInViewModelFactory(private val authorize: suspend () -> Any) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(StepState()) { _, _ ->
        setState(StepState(loading = true))
        try {
            sendEffect(authorize())
            setState(StepState())
        } catch (e: Exception) {
            setState(StepState(failure = TechnicalFailure(e.message)))
        }
    } as T
}

/** A social sign-in screen: the service's top bar (a compiled composable lambda), then its sign-in button. */
@Composable
fun SocialSignInScreen(viewModel: SelectAccountViewModel, topBar: Any, title: String, action: String, onResult: (Any) -> Unit) {
    viewModel.effects.observe { onResult(it) }
    val state = viewModel.states.collectAsState().value as StepState
    Column {
        @Suppress("UNCHECKED_CAST")
        (topBar as (Composer, Int) -> Unit)(currentComposer, 0)
        AuthStepScreen(title, state, ResourceMapper(LocalContext.current), action, { viewModel.handleAction(Submitted) })
    }
}
