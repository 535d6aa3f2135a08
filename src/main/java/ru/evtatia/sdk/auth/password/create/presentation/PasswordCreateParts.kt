package ru.evtatia.sdk.auth.password.create.presentation

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.api.ProcessType
import theme.AppTheme

/** The password step's state: the rules the password meets, whether the repeat matches, a request under way, a failure text. */
data class PasswordCreateState(
    val password: String = "",
    val repeat: String = "",
    val isLoading: Boolean = false,
    val errorText: String? = null,
) {
    val hasMinLength get() = password.length >= MIN_LENGTH
    val hasDigits get() = password.any { it.isDigit() }
    val hasLetters get() = password.any { it.isLetter() }
    val isValid get() = hasMinLength && hasDigits && hasLetters && repeat == password

    /** The hint under the first field goes once the password meets every rule. */
    val isLabelHidden get() = hasMinLength && hasDigits && hasLetters

    /** The repeat's hint or mismatch text goes once the two match. */
    val isRepeatLabelHidden get() = repeat.isNotEmpty() && repeat == password

    companion object {
        const val MIN_LENGTH = 8
    }
}

/** A password set in this screen's session, kept for the step that follows. */
sealed interface SessionState {
    data class Password(val value: String) : SessionState
}

@Composable
fun SubmitHelper(productType: Config.ProductType, isPrimaryButtonEnabled: Boolean, onSubmitClick: () -> Unit) {
    Button(onClick = onSubmitClick, enabled = isPrimaryButtonEnabled, modifier = Modifier.padding(AppTheme.dimens.inner)) { Text(stringResource(R.string.auth_next)) }
}

/** Which rules the password meets so far. */
@Composable
fun PasswordHint(hasMinLength: Boolean, hasDigits: Boolean, hasLetters: Boolean) {
    listOf(hasMinLength to R.string.auth_password_rule_length, hasDigits to R.string.auth_password_rule_digits, hasLetters to R.string.auth_password_rule_letters)
        .forEach { (met, text) -> Text((if (met) "✓ " else "• ") + stringResource(text), Modifier.padding(start = AppTheme.dimens.inner)) }
}

/** Below the fields: the failure, and (with a hint) the way to password recovery. */
@Composable
fun SubmitSection(
    state: PasswordCreateState,
    processType: ProcessType,
    productType: Config.ProductType,
    sessionState: MutableState<SessionState.Password?>,
    hasHint: Boolean,
    remoteConfig: RemoteConfig,
    onRecoveryClick: () -> Unit,
    onCompleted: (Result<*>?) -> Unit,
) {
    state.errorText?.let { Text(it, Modifier.padding(AppTheme.dimens.inner), color = MaterialTheme.colorScheme.error) }
    if (hasHint) TextButton(onClick = onRecoveryClick) { Text(stringResource(R.string.auth_password_forgot)) }
}
