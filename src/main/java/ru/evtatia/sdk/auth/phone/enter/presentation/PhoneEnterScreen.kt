/*
 * Runs the phone-number step of a login or sign-up: the route start, the view model's effects and
 * its failures each get a suspend lambda, and the composable draws the field. The route lambda
 * sends PhoneEnterStarted with the offered countries, a country and the prefilled phone. The
 * effects lambda turns each effect into navigation, a flag that opens a picker or sheet, a notice,
 * or the launch of the two-factor confirmation. Notices from effects and from failures both go
 * through one channel of ButtonAction. The screen reads that channel and shows only the latest
 * text.
 */
package ru.evtatia.sdk.auth.phone.enter.presentation

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.OauthResult
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.phone.enter.PhoneEnterStarted
import ru.evtatia.sdk.auth.phone.enter.impl.CancelStep
import ru.evtatia.sdk.auth.phone.enter.impl.OpenIdentification
import ru.evtatia.sdk.auth.phone.enter.impl.ShowCountryPicker
import ru.evtatia.sdk.auth.phone.enter.impl.ShowFailure
import ru.evtatia.sdk.auth.phone.enter.impl.ShowIdentificationSheet
import ru.evtatia.sdk.auth.phone.enter.impl.StartConfirmation
import ru.evtatia.sdk.auth.router.AuthRoute.PhoneEnter
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.ui.compose.AuthStepScreen
import ru.evtatia.sdk.auth.ui.compose.NextStep
import ru.evtatia.sdk.auth.ui.compose.StepState
import ru.evtatia.sdk.auth.ui.compose.onNextStep
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.auth.waitConfirm.presentation.WaitConfirmState
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.two_fa.Config as TwoFaConfig
import ru.evtatia.sdk.two_fa.api.ProcessType as TwoFaProcessType

/** What the phone screen shows: nothing to enter yet, or a country with the phone typed so far. */
sealed interface PhoneEnterViewState
/**
 * With this state and the country selector on, the screen draws no field and no Next label, only
 * the notice and the text buttons.
 */
data object PhoneEnterEmptyState : PhoneEnterViewState
/**
 * A null phone shows as an empty field.
 */
data class PhoneEnterReadyState(val countryCallingCode: CountryCallingCode, val phone: String?, val isValid: Boolean) : PhoneEnterViewState

/** A notice for the screen, sent through the channel that the screen and the sheets share. */
data class ButtonAction(val text: String)

/** Starts the two-factor confirmation of the screen's process, a login's or else a sign-up's. */
class PhoneEnterCallbacks(private val viewModel: SelectAccountViewModel, private val route: PhoneEnter) {
    /**
     * Only a LOGIN route maps to the two-factor LOGIN type; any other process type, password
     * recovery included, is confirmed as REGISTRATION.
     */
    fun startConfirmation(launcher: ManagedActivityResultLauncher<TwoFaConfig, ActivityResult>, processId: String) =
        launcher.launch(TwoFaConfig(processId, if (route.processType == ProcessType.LOGIN) TwoFaProcessType.LOGIN else TwoFaProcessType.REGISTRATION))
}

/** Handles the view model's effects: the next step, the pickers and sheets, notices, confirmation. */
internal fun ObserveEffectsCoroutine(
    channel: Channel<ButtonAction>,
    resourceMapper: AuthUtils,
    navigationActions: AuthFlowListener,
    showIdentificationInfo: () -> Unit,
    countryCodePickerVisible: MutableState<Boolean>,
    selectedCountry: MutableState<CountryCallingCode?>,
    identificationInfoVisible: MutableState<Boolean>,
    waitConfirmState: MutableState<WaitConfirmState?>,
    resultData: ResultData,
    phoneEnter: PhoneEnter,
    callbacks: PhoneEnterCallbacks,
    activityLauncher: ManagedActivityResultLauncher<TwoFaConfig, ActivityResult>,
    context: Context,
    config: Config,
): suspend (Any) -> Unit = { effect ->
    when (effect) {
        is NextStep -> navigationActions.onNextStep(effect, phoneEnter)
        // This only ever sets the flag to true; nothing in this lambda hides the picker again.
        // Effects that match no branch are dropped.
        ShowCountryPicker -> countryCodePickerVisible.value = true
        // Leaves the step through the flow listener instead of going to a next route.
        CancelStep -> navigationActions.onCancel()
        is ShowFailure -> channel.send(ButtonAction(resourceMapper.map(effect.failure)))
        // Like the picker, this only sets the flag; the sheet is drawn by whoever reads it.
        ShowIdentificationSheet -> identificationInfoVisible.value = true
        // Unlike the sheet, this is a direct call and needs no state.
        OpenIdentification -> showIdentificationInfo()
        is StartConfirmation -> {
            // Sets the waiting text before the launch, so it is in place while the confirmation
            // activity runs.
            waitConfirmState.value = WaitConfirmState(context.getString(R.string.auth_wait_confirm))
            // The route's process type, not the effect, picks the two-factor type.
            callbacks.startConfirmation(activityLauncher, effect.processId)
        }
    }
}

/** A failed action becomes a notice on the screen. */
internal fun ObserveResultCoroutine(channel: Channel<ButtonAction>, context: Context): suspend (Throwable) -> Unit = {
    channel.send(ButtonAction(context.getString(R.string.auth_error_technical)))
}

/** Starts the step with the route's countries and the prefilled country and phone. */
internal fun ObserveRouteCoroutine(
    phoneEnter: PhoneEnter,
    viewModel: SelectAccountViewModel,
    resultData: ResultData,
    countryCode: CountryCallingCode?,
    prefilledPhone: Lazy<String?>,
): suspend CoroutineScope.() -> Unit = {
    val country = (countryCode ?: phoneEnter.prefilledCountryCallingCode)?.countryCode
    viewModel.handleAction(PhoneEnterStarted(phoneEnter.countryCallingCodes, country, prefilledPhone.value))
}

/** The phone step: the country's calling code, the number, the privacy note and help. */
@Composable
internal fun PhoneEnterScreen(
    state: PhoneEnterViewState,
    channel: Channel<ButtonAction>,
    config: Config,
    processType: ProcessType,
    oauthLinkStatus: OauthResult.OauthLinkStatus?,
    showCountrySelector: Boolean,
    onBack: () -> Unit,
    onBackClick: () -> Unit,
    onPhoneSubmit: (String) -> Unit,
    onShowInfoSheet: () -> Unit,
    onAuxTokenSubmit: (String) -> Unit,
) {
    // Holds only the last notice received and starts as null, so no notice shows until the channel
    // delivers one.
    var notice by remember { mutableStateOf<String?>(null) }
    // Keyed on the channel, so a new channel instance restarts the loop. Each received action
    // overwrites the previous text, and the loop ends only when the channel is closed or the
    // screen leaves composition.
    LaunchedEffect(channel) { for (action in channel) notice = action.text }
    // PhoneEnterEmptyState casts to null here.
    val ready = state as? PhoneEnterReadyState
    // Keyed on the state's phone: a new phone from the view model resets the field to it. Typing
    // does not change that key, so edits survive recomposition.
    var phone by remember(ready?.phone) { mutableStateOf(ready?.phone.orEmpty()) }
    // With no calling codes offered, the whole number is typed, its country code included.
    val canType = ready != null || !showCountrySelector
    // When nothing can be typed, no Next label is passed. Next submits the local field text, not
    // the phone held in the state.
    AuthStepScreen(stringResource(R.string.auth_phone_title), StepState(), ResourceMapper(LocalContext.current), if (canType) stringResource(R.string.auth_next) else null, {
        onPhoneSubmit(phone)
    }) {
        // For example, an empty state with the selector on draws no field, while an empty state
        // with the selector off draws a bare field with no prefix.
        if (canType) {
            // The calling code is only a label beside the field, so with the selector on the
            // submitted text is the number without it. A calling code of 7 shows as "+7".
            if (ready != null && showCountrySelector) Text("+" + ready.countryCallingCode.callingCode)
            // Each keystroke changes only the local text; the view model hears nothing until Next
            // or help is pressed.
            OutlinedTextField(phone, { phone = it }, label = { Text(stringResource(R.string.auth_phone_label)) })
        }
        // The latest notice stays on screen until the next one replaces it.
        notice?.let { Text(it) }
        TextButton(onClick = onShowInfoSheet) { Text(stringResource(R.string.auth_privacy_title)) }
        // Passes whatever is typed at that moment, even an empty string.
        TextButton(onClick = { onAuxTokenSubmit(phone) }) { Text(stringResource(R.string.auth_phone_help)) }
        // Close calls onBackClick; onBack is not used in this composable.
        TextButton(onClick = onBackClick) { Text(stringResource(R.string.auth_close)) }
    }
}
