/*
 * Renders the password-creation form as a Compose column: a scrolling area with the new-password
 * field, a submit helper, a rule hint, the repeat field and a loading spinner, followed by a
 * SubmitSection that does not scroll. Text and visibility live in MutableState holders owned by
 * the caller. Each edit or toggle writes the holder first and then calls the matching callback, so
 * the field redraws from the holder on the next recomposition. While state.isLoading is true, both
 * fields and the primary button are disabled. Submitting masks both passwords before handing the
 * first field's text to onSubmit.
 */
package ru.evtatia.sdk.auth.password.create.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kotlin.Unit
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.AuthResources
import ru.evtatia.sdk.auth.ui.compose.PasswordField
import theme.AppTheme

/**
 * Keeps no state of its own; every holder and callback comes from the caller, and renderContent
 * reads them fresh on each recomposition.
 */
class PasswordCreateScreenContent(
    val state: PasswordCreateState,
    val processType: ProcessType,
    val productType: Config.ProductType,
    val sessionState: MutableState<SessionState.Password?>,
    val hasHint: Boolean,
    val remoteConfig: RemoteConfig,
    val onRecoveryClick: () -> Unit,
    val onCompleted: (Result<*>?) -> Unit,
    val passwordText: MutableState<String>,
    val onPasswordChanged: (String) -> Unit,
    val passwordVisible: MutableState<Boolean>,
    val onVisibilityToggle: () -> Unit,
    val repeatPasswordText: MutableState<String>,
    val repeatPasswordVisible: MutableState<Boolean>,
    val onSubmit: (String) -> Unit,
    val onRepeatPasswordChanged: (String) -> Unit
) {

    @Composable
    fun renderContent(padding: PaddingValues) {
        // The outer column fills the given padding, so the weighted inner column can claim
        // whatever height SubmitSection leaves.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top
        ) {
            // weight(1f) gives the scrolling area all the height left after SubmitSection, so that
            // section stays at the bottom while the fields scroll above it.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top
            ) {
                // The supporting hint is dropped when state.isLabelHidden is set, and input is
                // disabled while a request is loading.
                PasswordField(
                    value = passwordText.value,
                    onValueChange = { password ->
                        handlePasswordInput(onPasswordChanged, passwordText, password)
                    },
                    modifier = Modifier.padding(start = AppTheme.dimens.inner, end = AppTheme.dimens.inner, top = AppTheme.dimens.inner),
                    label = stringResource(id = AuthResources.auth_password_create_label),
                    supportingText = if (state.isLabelHidden) null else stringResource(id = AuthResources.auth_password_create_hint),
                    isEnabled = !state.isLoading,
                    isPasswordVisible = passwordVisible.value,
                    onIconButtonClick = { toggleVisibility(onVisibilityToggle, passwordVisible) }
                )

                // A local function, so it can be passed to SubmitHelper as a reference. Both
                // visibility flags are reset first, which leaves the passwords masked once submit
                // happens. Only the first field's text reaches onSubmit; the repeat text is not
                // passed.
                fun submit() {
                    passwordVisible.value = false
                    repeatPasswordVisible.value = false
                    onSubmit(passwordText.value)
                }

                // Receives a false enable flag while loading, so its primary button is off for the
                // duration of a request.
                SubmitHelper(
                    productType = productType,
                    isPrimaryButtonEnabled = !state.isLoading,
                    onSubmitClick = ::submit
                )
                // The three rule flags are computed in PasswordCreateState; this view only
                // forwards them.
                PasswordHint(state.hasMinLength, state.hasDigits, state.hasLetters)

                PasswordField(
                    value = repeatPasswordText.value,
                    onValueChange = { password ->
                        handleRepeatInput(onRepeatPasswordChanged, repeatPasswordText, password)
                    },
                    modifier = Modifier.padding(start = AppTheme.dimens.inner, end = AppTheme.dimens.inner, top = AppTheme.dimens.spaceL),
                    label = stringResource(id = AuthResources.auth_password_repeat_label),
                    supportingText = when {
                        // The hidden flag wins over everything, so no text shows even when the
                        // repeat field holds input.
                        state.isRepeatLabelHidden -> null
                        // Empty input shows the repeat prompt. Any other text, for example "abc"
                        // with the flag false, shows the mismatch message, and this branch never
                        // compares against the first field.
                        repeatPasswordText.value.isEmpty() -> stringResource(
                            id = AuthResources.auth_password_repeat_hint
                        )

                        else -> stringResource(id = AuthResources.auth_password_mismatch_error)
                    },
                    isEnabled = !state.isLoading,
                    isPasswordVisible = repeatPasswordVisible.value,
                    onIconButtonClick = {
                        toggleRepeatVisibility(
                            onVisibilityToggle,
                            repeatPasswordVisible
                        )
                    }
                )

                // The spinner is added only while loading, centred inside the scrolling column
                // below the repeat field.
                if (state.isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .padding(AppTheme.dimens.spaceM)
                            .align(Alignment.CenterHorizontally),
                        color = AppTheme.colors.theme.tint
                    )
                }
            }
            // Sits outside the scrolling column and receives the remaining constructor values
            // unchanged.
            SubmitSection(
                state,
                processType,
                productType,
                sessionState,
                hasHint,
                remoteConfig,
                onRecoveryClick,
                onCompleted
            )
        }
    }

    /**
     * Each helper writes the holder before calling the callback, so code run from the callback
     * reads the updated value.
     */
    private companion object {
        private fun toggleVisibility(
            onVisibilityToggle: () -> Unit,
            passwordVisible: MutableState<Boolean>
        ) {
            passwordVisible.value = !passwordVisible.value
            onVisibilityToggle()
        }

        private fun handlePasswordInput(
            onPasswordChanged: (String) -> Unit,
            passwordText: MutableState<String>,
            password: String
        ) {
            passwordText.value = password
            onPasswordChanged(password)
        }

        /**
         * Flips the repeat field's flag but notifies the same onVisibilityToggle callback that the
         * first field uses.
         */
        private fun toggleRepeatVisibility(
            onVisibilityToggle: () -> Unit,
            passwordVisible: MutableState<Boolean>
        ) {
            passwordVisible.value = !passwordVisible.value
            onVisibilityToggle()
        }

        /**
         * Same shape as handlePasswordInput; here the callback passed in is
         * onRepeatPasswordChanged from the repeat field.
         */
        private fun handleRepeatInput(
            onPasswordChanged: (String) -> Unit,
            passwordText: MutableState<String>,
            password: String
        ) {
            passwordText.value = password
            onPasswordChanged(password)
        }
    }
}
