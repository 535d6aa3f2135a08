package ru.evtatia.sdk.auth.ui.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.AuthProcess
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.utils.ResourceMapper

/** A sign-in step's screen state: the user's input, a request under way, and the last failure. */
data class StepState(val input: String = "", val loading: Boolean = false, val failure: Failure? = null)

/** Action: the user changed the step's input. */
data class InputChanged(val text: String)

/** Action: the user submitted the step (or the step starts on its own). */
data object Submitted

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
