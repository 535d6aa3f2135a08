package ru.evtatia.sdk.auth.ui.compose

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import ru.evtatia.sdk.auth.R

/** A password input, masked unless [isPasswordVisible]; the trailing button toggles that. */
@Composable
fun PasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    label: String,
    supportingText: String?,
    isEnabled: Boolean,
    isPasswordVisible: Boolean,
    onIconButtonClick: () -> Unit,
) = OutlinedTextField(
    value, onValueChange, modifier, enabled = isEnabled,
    label = { Text(label) },
    supportingText = supportingText?.let { { Text(it) } },
    visualTransformation = if (isPasswordVisible) VisualTransformation.None else PasswordVisualTransformation(),
    trailingIcon = { TextButton(onClick = onIconButtonClick) { Text(stringResource(if (isPasswordVisible) R.string.auth_password_hide else R.string.auth_password_show)) } },
)
