/*
 * Drives the phone-entry step of sign-in by connecting a SelectAccountViewModel to
 * PhoneEnterScreen and to four optional bottom sheets. Effects from the view model are turned into
 * local mutable states: picker visibility, selected country, identification-info visibility and
 * the wait-confirm state. Each of these decides whether its sheet is composed in this pass. User
 * input becomes actions passed to handleAction, and every sheet closer gives hideSheet a lambda
 * that resets the matching state or sends the matching action. A result from the confirmation
 * activity is routed back either as ConfirmResultReceived or as a flow cancel. A LaunchedEffect
 * starts route observation using the prefilled country code and a lazily resolved phone.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package ru.evtatia.sdk.auth.phone.enter.presentation

import android.app.Activity
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.filterIsInstance
import resultcontracts.ConfirmationContract
import ru.evtatia.sdk.auth.AuthResources
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.OauthResult
import ru.evtatia.sdk.auth.PhoneIdentifier
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.InfoBottomSheet
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.InfoSheetState
import ru.evtatia.sdk.auth.phone.countries.impl.CountryPickerModel
import ru.evtatia.sdk.auth.phone.countries.presentation.CountryPickerBottomSheet
import ru.evtatia.sdk.auth.phone.enter.BackPressed
import ru.evtatia.sdk.auth.phone.enter.ConfirmResultReceived
import ru.evtatia.sdk.auth.phone.enter.CountryChangedState
import ru.evtatia.sdk.auth.phone.enter.CountryInputState
import ru.evtatia.sdk.auth.phone.enter.CountryOnlyState
import ru.evtatia.sdk.auth.phone.enter.CountryPickerDismissed
import ru.evtatia.sdk.auth.phone.enter.CountrySelected
import ru.evtatia.sdk.auth.phone.enter.IdentificationInfoClosed
import ru.evtatia.sdk.auth.phone.enter.IdleState
import ru.evtatia.sdk.auth.phone.enter.PhoneEnterState
import ru.evtatia.sdk.auth.phone.enter.PhoneHelpClicked
import ru.evtatia.sdk.auth.phone.enter.PhoneSubmitted
import ru.evtatia.sdk.auth.router.AuthRoute.PhoneEnter
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.ui.compose.IdentificationInfoBottomSheet
import ru.evtatia.sdk.auth.utils.AuthUtils
import ru.evtatia.sdk.auth.waitConfirm.presentation.WaitConfirmBottomSheet
import ru.evtatia.sdk.auth.waitConfirm.presentation.WaitConfirmState
import ru.evtatia.sdk.guiCompose.theme.bottomSheets.hideSheet
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

/**
 * Starts hidden; it is wrapped in rememberSaveable, so the flag is restored after the activity is
 * recreated.
 */
private fun createVisibilityState(): MutableState<Boolean> = mutableStateOf(value = false)

/**
 * The route's own prefilled phone wins, and the configured identifier's phone is only a fallback.
 * The result is null when both are absent.
 */
private fun resolvePrefilledPhone(phoneEnter: PhoneEnter, phoneIdentifier: PhoneIdentifier?): String? {
    return phoneEnter.prefilledPhone ?: phoneIdentifier?.phone
}

/**
 * Making infoSheetState non-null is what causes the InfoBottomSheet block further down to be
 * composed.
 */
private fun showInfoSheet(context: Context, infoSheetState: MutableState<InfoSheetState?>) = run {
    val message = context.getString(AuthResources.privacyAgreementBase)
    infoSheetState.value = InfoSheetState(message)
}

/**
 * The state is cleared inside the hideSheet lambda, and a null state drops the sheet from
 * composition.
 */
private fun hideInfoSheet(
    sheetState: SheetState,
    scope: CoroutineScope,
    infoSheetState: MutableState<InfoSheetState?>
) = sheetState.hideSheet(scope) { infoSheetState.clear() }

/**
 * The visibility flag and the CountryPickerDismissed action are both handled inside the hideSheet
 * lambda, not before the hide is requested.
 */
private fun dismissCountryPicker(
    sheetState: SheetState,
    scope: CoroutineScope,
    viewModel: SelectAccountViewModel,
    countryPickerVisible: MutableState<Boolean>
) = sheetState.hideSheet(scope) {
    viewModel.onCountryPickerDismissed(countryPickerVisible)
}

/**
 * Like dismissCountryPicker, but the lambda sends CountrySelected with the chosen code instead of
 * a dismissal.
 */
private fun selectCountry(
    sheetState: SheetState,
    scope: CoroutineScope,
    viewModel: SelectAccountViewModel,
    countryPickerVisible: MutableState<Boolean>,
    newCountry: CountryCallingCode
) = sheetState.hideSheet(scope) {
    viewModel.onCountrySelected(newCountry, countryPickerVisible)
}

/**
 * Setting null removes the info sheet on the next recomposition.
 */
private fun MutableState<InfoSheetState?>.clear() = run { value = null }

private fun SelectAccountViewModel.onBackRequested() {
    handleAction(BackPressed)
}

/**
 * Clearing the flag stops the picker block from composing, and the view model is told separately
 * so its own state can react.
 */
private fun SelectAccountViewModel.onCountryPickerDismissed(
    countryPickerVisible: MutableState<Boolean>
) {
    countryPickerVisible.value = false
    handleAction(CountryPickerDismissed)
}

private fun SelectAccountViewModel.onAuxTokenSubmitted(token: String) {
    handleAction(PhoneHelpClicked)
}

private fun SelectAccountViewModel.onCountrySelected(
    code: CountryCallingCode,
    countryPickerVisible: MutableState<Boolean>
) {
    countryPickerVisible.value = false
    handleAction(CountrySelected(code))
}

/**
 * Copies processId, processType and expireAt from the route into PhoneSubmitted. A route with no
 * expireAt gives a null expireTime.
 */
private fun SelectAccountViewModel.onPhoneSubmitted(phoneEnter: PhoneEnter, input: String) {
    val processType = phoneEnter.processType
    val processId = phoneEnter.processId
    val expireTime = phoneEnter.expireAt?.value
    handleAction(PhoneSubmitted(processId, input, expireTime, processType))
}

/**
 * Only RESULT_OK produces ConfirmResultReceived for this process. Any other result code cancels
 * the whole flow only when this route is not on the back stack; otherwise navigation is left as it
 * is.
 */
private fun SelectAccountViewModel.onActivityResultReceived(
    viewModel: SelectAccountViewModel,
    phoneEnter: PhoneEnter,
    navigationActions: AuthFlowListener,
    result: ActivityResult
) {
    if (result.resultCode == Activity.RESULT_OK) {
        viewModel.handleAction(ConfirmResultReceived(phoneEnter.processId))
    } else if (!phoneEnter.isAddedToBackStack) {
        navigationActions.onCancel()
    }
}

/**
 * Each domain state maps to a ready view state, except IdleState. CountryInputState keeps the
 * phone but marks it invalid, CountryOnlyState has no phone yet counts as valid, and
 * CountryChangedState drops the phone, marks it invalid and takes the code from country.code.
 */
private fun PhoneEnterState.toViewState(): PhoneEnterViewState {
    return when (this) {
        is CountryInputState -> PhoneEnterReadyState(
            countryCallingCode = countryCallingCode,
            phone = phone,
            isValid = false
        )

        is CountryOnlyState -> PhoneEnterReadyState(
            countryCallingCode = countryCallingCode,
            phone = null,
            isValid = true
        )

        is CountryChangedState -> PhoneEnterReadyState(
            countryCallingCode = country.code,
            phone = null,
            isValid = false
        )

        // The screen starts from this same empty state as the initial value, so idle and
        // not-yet-emitted look alike.
        IdleState -> PhoneEnterEmptyState
    }
}

private fun MutableState<Boolean>.dismissIdentificationInfo() {
    value = false
}

private fun SelectAccountViewModel.onIdentificationInfoClosed() {
    handleAction(IdentificationInfoClosed)
}

/**
 * Both clear extensions take a MutableState receiver and would erase to the same JVM signature, so
 * this one needs a distinct JVM name.
 */
@JvmName("clearWaitConfirmState")
private fun MutableState<WaitConfirmState?>.clear() {
    value = null
}

/**
 * Mirrors hideInfoSheet: once the wait-confirm state is null, the wait-confirm block stops
 * composing.
 */
private fun hideWaitConfirmSheet(
    sheetState: SheetState,
    scope: CoroutineScope,
    waitConfirmState: MutableState<WaitConfirmState?>
) = sheetState.hideSheet(scope) { waitConfirmState.clear() }

@Composable
internal fun PhoneEnterController(
    viewModel: SelectAccountViewModel,
    route: PhoneEnter,
    config: Config,
    status: OauthResult.OauthLinkStatus?,
    resourceMapper: AuthUtils,
    resultData: ResultData,
    navigationActions: AuthFlowListener,
    showIdentificationInfo: () -> Unit
) {
    val context = LocalContext.current
    // One channel is shared by the screen, the info sheet and both observers. It is remembered so
    // every consumer keeps the same instance across recompositions.
    val channel = remember { Channel<ButtonAction>() }
    val scope = rememberCoroutineScope()
    val prefilledPhoneIdentifier = config.prefilledData?.phone
    val countryCode = prefilledPhoneIdentifier?.countryCode
    // Keyed on route and identifier, so the provider lambda is rebuilt only when one of them
    // changes.
    val prefilledPhoneProvider = remember(route, prefilledPhoneIdentifier) {
        { resolvePrefilledPhone(route, prefilledPhoneIdentifier) }
    }
    // A new Lazy is built on every composition, only the initializer is remembered
    val prefilledPhone = lazy(prefilledPhoneProvider)

    // This is the only visibility state that survives recreation; the picker, info and
    // wait-confirm states below use plain remember and reset.
    val identificationInfoVisible = rememberSaveable { createVisibilityState() }
    val countryPickerVisible = remember { mutableStateOf(value = false) }
    val infoSheetState = remember { mutableStateOf<InfoSheetState?>(null) }
    val waitConfirmState = remember { mutableStateOf<WaitConfirmState?>(null) }
    // Defaults to the route's first calling code, and is null when the route lists none.
    val selectedCountry = remember { mutableStateOf(route.countryCallingCodes.firstOrNull()) }

    val countryPickerSheetState = rememberModalBottomSheetState()
    val infoSheetSheetState = rememberModalBottomSheetState()
    val waitConfirmSheetState = rememberModalBottomSheetState()

    val confirmContract = ConfirmationContract()
    val activityLauncher = rememberLauncherForActivityResult(confirmContract) { result ->
        viewModel.onActivityResultReceived(viewModel, route, navigationActions, result)
    }
    val callbacks = PhoneEnterCallbacks(viewModel, route)

    // The effect observer receives the mutable states, the activity launcher and the callbacks,
    // which is how view-model effects open sheets, change the selected country or start the
    // confirmation activity.
    viewModel.effects
        .observe(
            ObserveEffectsCoroutine(
                channel = channel,
                resourceMapper = resourceMapper,
                navigationActions = navigationActions,
                showIdentificationInfo = showIdentificationInfo,
                countryCodePickerVisible = countryPickerVisible,
                selectedCountry = selectedCountry,
                identificationInfoVisible = identificationInfoVisible,
                waitConfirmState = waitConfirmState,
                resultData = resultData,
                phoneEnter = route,
                callbacks = callbacks,
                activityLauncher = activityLauncher,
                context = context,
                config = config
            )
        )

    // Exceptions go through the same channel as effects, so the screen and the info sheet see
    // error output in one stream.
    viewModel.exceptions
        .observe(ObserveResultCoroutine(channel = channel, context = context))

    // States of other types are filtered out; until the first PhoneEnterState arrives, the screen
    // renders PhoneEnterEmptyState.
    val screenViewState by viewModel.states.filterIsInstance<PhoneEnterState>()
        .observeFlowAsUiState(
            initial = PhoneEnterEmptyState,
            mapToUiState = PhoneEnterState::toViewState
        )
    // The country selector is offered only when the route carries at least one calling code.
    val showCountrySelector = route.countryCallingCodes.isNotEmpty()
    val processType = route.processType

    // These lambdas are remembered against their captured dependencies, so the screen receives the
    // same references across recompositions.
    val onBack = remember(navigationActions) { navigationActions::onCancel }
    val onBackClick = remember(viewModel) { viewModel::onBackRequested }
    val onPhoneSubmit = remember(viewModel, route) {
        { input: String -> viewModel.onPhoneSubmitted(route, input) }
    }
    val onShowInfoSheet = remember(context) { { showInfoSheet(context, infoSheetState) } }
    val onAuxToken = remember(viewModel) {
        { token: String -> viewModel.onAuxTokenSubmitted(token) }
    }

    PhoneEnterScreen(
        state = screenViewState,
        channel = channel,
        config = config,
        processType = processType,
        oauthLinkStatus = status,
        showCountrySelector = showCountrySelector,
        onBack = onBack,
        onBackClick = onBackClick,
        onPhoneSubmit = onPhoneSubmit,
        onShowInfoSheet = onShowInfoSheet,
        onAuxTokenSubmit = onAuxToken
    )

    // Precondition: selectedCountry must be non-null whenever the picker becomes visible, because
    // requireNotNull below throws IllegalArgumentException otherwise.
    if (countryPickerVisible.value) {
        val pickerState = CountryPickerModel(countryCallingCodes = route.countryCallingCodes)
        val countryCodes = route.countryCallingCodes
        val selectedCountryCode = requireNotNull(selectedCountry.value)
        // The selection and dismissal handlers both close the sheet through hideSheet. The view
        // model is notified only from inside that lambda.
        val onCountrySelected =
            remember(countryPickerSheetState, scope, viewModel) {
                { country: CountryCallingCode ->
                    selectCountry(
                        countryPickerSheetState,
                        scope,
                        viewModel,
                        countryPickerVisible,
                        country
                    )
                }
            }
        val onPickerDismiss =
            remember(countryPickerSheetState, scope, viewModel) {
                {
                    dismissCountryPicker(
                        countryPickerSheetState,
                        scope,
                        viewModel,
                        countryPickerVisible
                    )
                }
            }
        CountryPickerBottomSheet(
            state = pickerState,
            countryCodes = countryCodes,
            selectedCountry = selectedCountryCode,
            onSelect = onCountrySelected,
            sheetState = countryPickerSheetState,
            onDismiss = onPickerDismiss
        )
    }

    // The info sheet exists only while infoSheetState holds a value, which showInfoSheet sets and
    // hideInfoSheet clears.
    infoSheetState.value?.let { state ->
        val onClose =
            remember(infoSheetSheetState, scope) {
                { hideInfoSheet(infoSheetSheetState, scope, infoSheetState) }
            }
        InfoBottomSheet(
            state = state,
            infoSheetState = infoSheetSheetState,
            channel = channel,
            onClose = onClose
        )
    }

    // Closing the sheet and dismissing it are separate paths: onClosed reports
    // IdentificationInfoClosed to the view model, while onDismiss only lowers the local flag.
    if (identificationInfoVisible.value) {
        val onIdentificationInfoClosed =
            remember(viewModel) { { viewModel.onIdentificationInfoClosed() } }
        val onDismissIdentificationInfo =
            remember(identificationInfoVisible) {
                { identificationInfoVisible.dismissIdentificationInfo() }
            }
        IdentificationInfoBottomSheet(
            resourceMapper = resourceMapper,
            processType = processType,
            onClosed = onIdentificationInfoClosed,
            onDismiss = onDismissIdentificationInfo
        )
    }

    // The wait-confirm sheet is composed only while the effect observer has stored a
    // WaitConfirmState, and its dismissal clears that state.
    waitConfirmState.value?.let { state ->
        val onWaitConfirmClose =
            remember(waitConfirmSheetState, scope) {
                {
                    hideWaitConfirmSheet(
                        sheetState = waitConfirmSheetState,
                        scope = scope,
                        waitConfirmState = waitConfirmState
                    )
                }
            }
        WaitConfirmBottomSheet(
            state = state,
            sheetState = waitConfirmSheetState,
            onDismiss = onWaitConfirmClose
        )
    }

    // Keyed on Unit, so it runs once while the controller stays in composition. A different route
    // on a later recomposition does not restart it, and it keeps the values it first captured.
    LaunchedEffect(
        key1 = Unit,
        block = ObserveRouteCoroutine(
            phoneEnter = route,
            viewModel = viewModel,
            resultData = resultData,
            countryCode = countryCode,
            prefilledPhone = prefilledPhone
        )
    )
}
