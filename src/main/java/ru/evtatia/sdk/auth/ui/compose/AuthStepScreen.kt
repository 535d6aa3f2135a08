package ru.evtatia.sdk.auth.ui.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.model.TechnicalFailure
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** A sign-in step's screen state: the user's input, a request under way, and the last failure. */
data class StepState(val input: String = "", val loading: Boolean = false, val failure: Failure? = null)

/** Action: the user changed the step's input. */
data class InputChanged(val text: String)

/** Action: the user submitted the step (or the step starts on its own). */
data object Submitted

/** Action: the user submitted the input of the step shown for [route]. */
data class SubmitStep(val route: AuthRoute)

/** Effect: the server answered with the process's next step. */
data class NextStep(val process: AuthProcess)

/** A sign-in step's screen: title, the step's fields, the failure text and the submit button. */
@Composable
internal fun AuthStepScreen(
    title: String,
    state: StepState,
    utils: ResourceMapper,
    submitText: String?,
    onSubmit: () -> Unit,
    fields: @Composable ColumnScope.() -> Unit = {},
) {
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(title, style = MaterialTheme.typography.headlineSmall)
        fields()
        state.failure?.let { Text(utils.map(it), color = MaterialTheme.colorScheme.error) }
        if (state.loading) {
            Text(stringResource(R.string.auth_wait))
        } else if (submitText != null) {
            Button(onClick = onSubmit) { Text(submitText) }
        }
    }
}

/** Hands the server's next step to the router, registration steps apart. */
internal fun AuthFlowListener.onNextStep(step: NextStep, current: AuthRoute) {
    val process = step.process
    if (process is RegistrationProcess) onRegistrationResult(process, current) else onAuthResult(process, current)
}

/**
 * A one-field sign-in step's view model: [InputChanged] edits the input, [SubmitStep] sends the
 * trimmed input to the server and hands its answer on as [NextStep].
 */
open class StepViewModelFactory(
    private val onSubmit: (() -> Unit)?,
    private val submit: suspend (route: AuthRoute, input: String) -> AuthProcess,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SelectAccountViewModel(StepState()) { state, action ->
        state as StepState
        when (action) {
            is InputChanged -> setState(state.copy(input = action.text, failure = null))
            is SubmitStep -> {
                onSubmit?.invoke()
                setState(state.copy(loading = true))
                try {
                    sendEffect(NextStep(submit(action.route, state.input.trim())))
                    setState(state)
                } catch (e: Exception) {
                    setState(state.copy(failure = TechnicalFailure(e.message)))
                }
            }
        }
    } as T
}

/** A one-field sign-in step: the field, then the server's answer goes to the router. */
@Composable
internal fun StepInputScreen(
    viewModel: SelectAccountViewModel,
    route: AuthRoute,
    navigator: AuthFlowListener,
    utils: ResourceMapper,
    title: String,
    label: String,
    extra: @Composable ColumnScope.() -> Unit = {},
) {
    val state by viewModel.states.collectAsState()
    viewModel.effects.observe { navigator.onNextStep(it as NextStep, route) }
    val step = state as StepState
    AuthStepScreen(title, step, utils, stringResource(R.string.auth_next), { viewModel.handleAction(SubmitStep(route)) }) {
        OutlinedTextField(step.input, { viewModel.handleAction(InputChanged(it)) }, label = { Text(label) })
        extra()
    }
}
