/*
 * Connects a SelectAccountViewModel to the passport profile screen. User taps and activity results
 * become intent objects passed to `viewModel.accept`. Effects and notifications from the view
 * model are handed to `profileEventsEffect` and `notificationsEffect`, together with the sheet and
 * dialog holders, the launchers and the shared channel. The state flow is mapped to a
 * `SessionEvent` for `PassportProfileScreen`. Each sheet or dialog is composed only while its
 * holder is non-null or true, and the dismiss helpers reset that holder. Back navigation either
 * finishes the activity with the updated account or reports `BackPressed` to the view model.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package ru.evtatia.sdk.auth.passport.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.passport.AccessTokenRequested
import ru.evtatia.sdk.auth.passport.ActivityCanceled
import ru.evtatia.sdk.auth.passport.ProfileEmptyState
import ru.evtatia.sdk.auth.passport.ProfileErrorState
import ru.evtatia.sdk.auth.passport.ProfileInitialState
import ru.evtatia.sdk.auth.passport.ProfileLoadedState
import ru.evtatia.sdk.auth.passport.ProfileLoadingState
import ru.evtatia.sdk.auth.passport.ProfileState
import ru.evtatia.sdk.auth.passport.AuxClicked
import ru.evtatia.sdk.auth.passport.BackPressed
import ru.evtatia.sdk.auth.passport.CancelClicked
import ru.evtatia.sdk.auth.passport.DismissClicked
import ru.evtatia.sdk.auth.passport.EmailAccessTokenRequested
import ru.evtatia.sdk.auth.passport.FileChosen
import ru.evtatia.sdk.auth.passport.HelpClicked
import ru.evtatia.sdk.auth.passport.ImagePicked
import ru.evtatia.sdk.auth.passport.RetryClicked
import ru.evtatia.sdk.auth.passport.SignOutClicked
import ru.evtatia.sdk.auth.passport.SocialAccountSelected
import ru.evtatia.sdk.auth.passport.SocialLinkRequested
import ru.evtatia.sdk.auth.passport.SocialUnbindRequested
import ru.evtatia.sdk.auth.passport.SocialUnlinkRequested
import ru.evtatia.sdk.auth.passport.SupportClicked
import ru.evtatia.sdk.auth.passport.SocialSignedIn
import ru.evtatia.sdk.auth.passport.VkIdResult
import ru.evtatia.sdk.auth.passport.presentation.alertDialogs.CancelDialog
import ru.evtatia.sdk.auth.passport.presentation.alertDialogs.DismissDialog
import ru.evtatia.sdk.auth.passport.presentation.alertDialogs.RetryDialog
import ru.evtatia.sdk.auth.passport.presentation.alertDialogs.SocialBindDialog
import ru.evtatia.sdk.auth.passport.presentation.alertDialogs.SocialUnbindDialog
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.ActionSheet
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.ActionSheetState
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.EmailSheet
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.EmailSheetState
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.InfoBottomSheet
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.InfoSheetState
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.PhoneSheet
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.PhoneSheetState
import ru.evtatia.sdk.auth.socialAccounts.socialSignInCode
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.utils.AuthUtils2
import ru.evtatia.sdk.auth.utils.FileNameResolver
import ru.evtatia.sdk.guiCompose.theme.bottomSheets.hideSheet
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

/**
 * The route, config, remoteConfig, resultData, resourceMapper, navigationActions and onChangeName
 * all go to the effect handler. Only some of them are also used here: route for the back result,
 * remoteConfig for the bind dialog text, resourceMapper for state mapping and the service name,
 * and config for the social list and the access token.
 */
@Composable
internal fun PassportProfileController(
    viewModel: SelectAccountViewModel,
    route: AuthRoute.PassportProfile,
    config: Config,
    remoteConfig: RemoteConfig,
    resultData: ResultData,
    resourceMapper: AuthUtils2,
    navigationActions: AuthFlowListener,
    onChangeName: (String) -> Unit
) {
    val context = LocalContext.current
    val activity = LocalActivity.current

    // The channel is remembered, so one instance lives across recompositions. It is shared by the
    // effect handler, the notification handler, the screen and `InfoBottomSheet`. Built with no
    // capacity it is a rendezvous channel, so a send waits until a receiver takes it.
    val channel = remember { Channel<PassportProfileScreenEvent>() }
    // This flag decides whether `onAddAccount` sends `EmailAccessTokenRequested` or
    // `AccessTokenRequested`.
    val isEmailProcess = config.processType == Config.ProcessType.EMAIL

    // Launchers are registered unconditionally on every composition, as Compose activity-result
    // launchers need. They go to the effect handler, and each result returns here through its
    // `onResult` handler.
    val fileLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result -> onFileChosen(viewModel, context, result) }
    )
    val vkIdLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result -> onVkIdResult(context, viewModel, result) }
    )
    val imageLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result -> onImagePicked(viewModel, result) }
    )
    // `socialSignInCode` yields a provider and code pair, or null. A pair becomes
    // `SocialSignedIn`, and null becomes `ActivityCanceled`, so the view model always gets exactly
    // one intent per launch.
    val socialLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        viewModel.accept(socialSignInCode(result)?.let { (provider, code) -> SocialSignedIn(provider, code) } ?: ActivityCanceled)
    }

    // A null holder means the sheet is hidden, and a non-null value is both the visibility flag
    // and the sheet content. These use plain `remember`, so unlike the alert flags below they are
    // lost if the activity is recreated.
    val emailBottomSheet: MutableState<EmailSheetState?> = remember { mutableStateOf(null) }
    val phoneBottomSheet: MutableState<PhoneSheetState?> = remember { mutableStateOf(null) }
    val actionBottomSheet: MutableState<ActionSheetState?> = remember { mutableStateOf(null) }
    val optionsBottomSheet: MutableState<InfoSheetState?> = remember { mutableStateOf(null) }

    // Each sheet has its own SheetState, so hiding one sheet does not affect the others. The
    // dismiss helpers pair each state with its own holder.
    val emailSheetState = rememberModalBottomSheetState()
    val phoneSheetState = rememberModalBottomSheetState()
    val actionSheetState = rememberModalBottomSheetState()
    val optionsSheetState = rememberModalBottomSheetState()

    // `rememberSaveable` keeps these Boolean flags across activity recreation. All three factories
    // create the same `false` state.
    val cancelAlertState: MutableState<Boolean> = rememberSaveable { createBooleanState() }
    val retryAlertState: MutableState<Boolean> = rememberSaveable { createSheetVisibilityState() }
    val dismissAlertState: MutableState<Boolean> = rememberSaveable { createAlertState() }
    // A non-null provider shows the matching bind or unbind dialog for that provider.
    val socialBindAlertState: MutableState<OauthServiceProvider?> = remember { mutableStateOf(null) }
    val socialUnbindAlertState: MutableState<OauthServiceProvider?> = remember { mutableStateOf(null) }

    // This scope is tied to this composition and is passed to `hideSheet` when a sheet is
    // dismissed.
    val scope = rememberCoroutineScope()

    viewModel.effects.observe { effect ->
        profileEventsEffect(
            effect = effect,
            channel = channel,
            config = config,
            context = context,
            resourceMapper = resourceMapper,
            navigationActions = navigationActions,
            profileScreen = route,
            onChangeName = onChangeName,
            emailBottomSheet = emailBottomSheet,
            phoneBottomSheet = phoneBottomSheet,
            actionBottomSheet = actionBottomSheet,
            infoBottomSheet = optionsBottomSheet,
            cancelAlertState = cancelAlertState,
            retryAlertState = retryAlertState,
            dismissAlertState = dismissAlertState,
            socialBindAlertState = socialBindAlertState,
            socialUnbindAlertState = socialUnbindAlertState,
            activity = activity,
            resultData = resultData,
            viewModel = viewModel,
            remoteConfig = remoteConfig,
            fileLauncher = fileLauncher,
            vkLauncher = vkIdLauncher,
            imageLauncher = imageLauncher,
            socialLauncher = socialLauncher
        )
    }

    // Notifications are forwarded into the same channel the screen reads, so effect-driven and
    // notification-driven messages share one stream.
    viewModel.notifications.observe { notification ->
        notificationsEffect(
            notification = notification,
            notifications = channel,
            context = context
        )
    }

    // `SessionIdle` is shown until the first state arrives. The cast assumes every emitted state
    // is a ProfileState.
    val screenState = viewModel.state
        .observeFlowAsUiState(SessionIdle) { state ->
            mapToScreenState(resourceMapper, resultData, state as ProfileState)
        }

    // The configured social accounts are passed to the screen as the services it may offer to
    // unlink.
    val availableServices = config.availableSocialAccounts
    val onAuxClick = { onAuxAction(viewModel) }
    val onSupportClick = { onSupportClick(viewModel) }
    val onHelpClick = { onHelpClick(viewModel) }
    val onSignOutClick = { onSignOutClick(viewModel) }
    // Toolbar back and the system BackHandler both go through `onBackFinish`, so the two behave
    // the same.
    val onBackClick = { onBackFinish(activity, resultData, route, viewModel) }
    val onSocialSelected = { service: OauthServiceProvider, isLinked: Boolean ->
        onSocialLinkAction(
            viewModel,
            service,
            isLinked
        )
    }
    // The token is read only when the user taps, so a null `config.accessToken` fails at tap time,
    // not at composition.
    val onAddAccount = { onAccessTokenAction(viewModel, isEmailProcess, config) }

    PassportProfileScreen(
        screenState = screenState.value,
        notifications = channel,
        supportedUnlinkServices = availableServices,
        onAuxClick = onAuxClick,
        onSupportClick = onSupportClick,
        onHelpClick = onHelpClick,
        onSignOutClick = onSignOutClick,
        onBackClick = onBackClick,
        onSocialSelected = onSocialSelected,
        onAddAccount = onAddAccount
    )

    // The email sheet stays composed only while its holder is non-null. Dismissing it hides the
    // sheet and clears the holder through `dismissBottomSheet`.
    emailBottomSheet.value?.let { content ->
        EmailSheet(
            content = content,
            sheetState = emailSheetState,
            onDismiss = { dismissBottomSheet(emailSheetState, scope, emailBottomSheet) }
        )
    }
    phoneBottomSheet.value?.let { content ->
        PhoneSheet(
            content = content,
            sheetState = phoneSheetState,
            onDismiss = { dismissInfoSheet(phoneSheetState, scope, phoneBottomSheet) }
        )
    }
    actionBottomSheet.value?.let { content ->
        ActionSheet(
            content = content,
            sheetState = actionSheetState,
            onDismiss = { dismissActionSheet(actionSheetState, scope, actionBottomSheet) }
        )
    }
    // `InfoBottomSheet` also receives the shared channel, so it can consume or send screen events
    // itself.
    optionsBottomSheet.value?.let { content ->
        InfoBottomSheet(
            state = content,
            infoSheetState = optionsSheetState,
            channel = channel,
            onClose = { dismissOptionsSheet(optionsSheetState, scope, optionsBottomSheet) }
        )
    }

    // Confirming only sends `CancelClicked`. Here the flag is reset only by `onDismiss`, so any
    // other closing must come from the effect handler.
    if (cancelAlertState.value) {
        CancelDialog(
            onConfirm = { onCancelClick(viewModel = viewModel) },
            onDismiss = { hideSheetVisibility(cancelAlertState) }
        )
    }
    if (retryAlertState.value) {
        RetryDialog(
            onConfirm = { onRetryClick(viewModel = viewModel) },
            onDismiss = { hideEmailDialog(retryAlertState) }
        )
    }
    if (dismissAlertState.value) {
        DismissDialog(
            onConfirm = { onDismissAction(viewModel = viewModel) },
            onDismiss = { hidePhoneDialog(dismissAlertState) }
        )
    }
    socialBindAlertState.value?.let { content ->
        // Sber may have its own text in the remote config; otherwise the generic text with the service name is used
        val text = remoteConfig.sberIdUnboundDialogText.takeIf {
            // For any provider other than SBER, `takeIf` yields null and the elvis formats the
            // generic resource string with `resourceMapper.serviceName`. For SBER, a null remote
            // text also falls back to it.
            content == OauthServiceProvider.SBER
        } ?: stringResource(R.string.yoo_auth_social_unbound_dialog_text, resourceMapper.serviceName(content))

        // Confirming binds by sending `SocialAccountSelected` for the provider held in state.
        SocialBindDialog(
            message = text,
            onConfirm = { onSocialAccountSelected(viewModel, content) },
            onDismiss = { clearSocialErrorState(socialBindAlertState) }
        )
    }
    // Confirming sends `SocialUnbindRequested` for the provider held in state. Dismissing clears
    // the holder, which removes the dialog.
    socialUnbindAlertState.value?.let { content ->
        SocialUnbindDialog(
            content = content,
            onConfirm = { onSocialAccountUnbind(viewModel, content) },
            onDismiss = { clearAccountErrorState(socialUnbindAlertState) }
        )
    }

    // While this composable is in composition it intercepts system back, so the default activity
    // back behaviour does not run.
    BackHandler { onBackFinish(activity, resultData, route, viewModel) }
}

/**
 * A file counts as chosen only when the result is RESULT_OK and carries a data URI. RESULT_OK
 * without data is reported as `ActivityCanceled`. The display name comes from `FileNameResolver`
 * using the same URI.
 */
private fun onFileChosen(
    viewModel: SelectAccountViewModel,
    context: Context,
    result: ActivityResult
) {
    val uri = result.data?.data

    if (result.resultCode == Activity.RESULT_OK && uri != null) {
        viewModel.accept(
            FileChosen(
                uri = uri,
                name = FileNameResolver.resolve(context, uri)
            )
        )
    } else {
        viewModel.accept(ActivityCanceled)
    }
}

/**
 * This follows the same rule as `onFileChosen`: it needs RESULT_OK and a non-null URI, and
 * anything else becomes `ActivityCanceled`.
 */
private fun onImagePicked(viewModel: SelectAccountViewModel, result: ActivityResult) {
    val uri = result.data?.data
    if (result.resultCode == Activity.RESULT_OK && uri != null) {
        viewModel.accept(ImagePicked(uri))
    } else {
        viewModel.accept(ActivityCanceled)
    }
}

/**
 * Only the result code is checked. On RESULT_OK both extras may still be null and are passed on as
 * null. The JavaScript code is read from string resources on each result.
 */
private fun onVkIdResult(
    context: Context,
    viewModel: SelectAccountViewModel,
    result: ActivityResult
) {
    if (result.resultCode == Activity.RESULT_OK) {
        viewModel.accept(
            VkIdResult(
                silentToken = result.data?.getStringExtra("ru.evtatia.sdk.auth.VkIdSilentToken"),
                verifyingUserId = result.data?.getStringExtra("ru.evtatia.sdk.auth.VkIdUuid"),
                javaScriptCode = context.getString(R.string.yoo_auth_vk_id_js)
            )
        )
    } else {
        viewModel.accept(ActivityCanceled)
    }
}

/**
 * This is the confirm path of the bind dialog. It passes the provider the dialog was opened for.
 */
private fun onSocialAccountSelected(
    viewModel: SelectAccountViewModel,
    provider: OauthServiceProvider
) {
    viewModel.accept(SocialAccountSelected(provider))
}

/**
 * The `isLinked` flag picks the direction. For example, `(provider, false)` sends
 * `SocialLinkRequested(provider)`, while `(provider, true)` sends
 * `SocialUnlinkRequested(provider)`.
 */
private fun onSocialLinkAction(
    viewModel: SelectAccountViewModel,
    service: OauthServiceProvider,
    isLinked: Boolean
) {
    if (!isLinked) {
        viewModel.accept(SocialLinkRequested(service))
    } else {
        viewModel.accept(SocialUnlinkRequested(service))
    }
}

private fun onAccessTokenAction(
    viewModel: SelectAccountViewModel,
    isEmailProcess: Boolean,
    config: Config
) {
    // `requireNotNull` throws IllegalArgumentException when the config carries no access token.
    val accessToken = requireNotNull(config.accessToken)

    if (isEmailProcess) {
        viewModel.accept(EmailAccessTokenRequested(accessToken))
    } else {
        viewModel.accept(AccessTokenRequested(accessToken))
    }
}

/**
 * Error, empty, initial and loading states collapse to idle or failed events, and only a loaded
 * state carries the profile.
 */
private fun mapToScreenState(
    resourceMapper: AuthUtils2,
    resultData: ResultData,
    state: ProfileState
): SessionEvent = when (state) {
    is ProfileErrorState -> {
        // The raw error is turned into a displayable error by `resourceMapper` before it reaches
        // the screen.
        SessionFailed(error = resourceMapper.mapError(state.error))
    }

    is ProfileEmptyState,
    is ProfileInitialState,
    is ProfileLoadingState -> SessionIdle

    is ProfileLoadedState -> {
        // This is a side effect of mapping, so it runs again for each loaded state mapped. A
        // profile whose `email.title` is null sets `userHasEmail` to false, and any non-null title
        // sets it to true.
        resultData.userHasEmail = state.profile.email.title != null
        SessionLoaded(userProfile = state.profile)
    }
}

/**
 * This and the following click handlers each send one fixed intent object with no data.
 */
private fun onSupportClick(viewModel: SelectAccountViewModel) {
    viewModel.accept(SupportClicked)
}

private fun onHelpClick(viewModel: SelectAccountViewModel) {
    viewModel.accept(HelpClicked)
}

private fun onSignOutClick(viewModel: SelectAccountViewModel) {
    viewModel.accept(SignOutClicked)
}

private fun onAuxAction(viewModel: SelectAccountViewModel) {
    viewModel.accept(AuxClicked)
}

private fun onCancelClick(viewModel: SelectAccountViewModel) {
    viewModel.accept(CancelClicked)
}

private fun onRetryClick(viewModel: SelectAccountViewModel) {
    viewModel.accept(RetryClicked)
}

private fun onDismissAction(viewModel: SelectAccountViewModel) {
    viewModel.accept(DismissClicked)
}

private fun onSocialAccountUnbind(
    viewModel: SelectAccountViewModel,
    provider: OauthServiceProvider
) {
    viewModel.accept(SocialUnbindRequested(provider))
}

/**
 * This is the single back path for both the toolbar and the BackHandler.
 */
private fun onBackFinish(
    activity: Activity?,
    resultData: ResultData,
    profileScreen: AuthRoute.PassportProfile,
    viewModel: SelectAccountViewModel
) {
    finishWithAccountResult(activity, resultData, profileScreen, viewModel)
}

private fun finishWithAccountResult(
    activity: Activity?,
    resultData: ResultData,
    profileScreen: AuthRoute.PassportProfile,
    viewModel: SelectAccountViewModel
) {
    // With no activity, nothing happens, not even `BackPressed`.
    if (activity == null) return
    // Only when the account was updated does the caller get RESULT_OK with the route's account
    // under "userAccount". The result is set before `finish` so the caller receives it. Otherwise
    // the view model decides how back proceeds.
    if (resultData.userAccountWasUpdated) {
        activity.setResult(
            Activity.RESULT_OK,
            Intent().putExtra("userAccount", profileScreen.account)
        )
        activity.finish()
    } else {
        viewModel.accept(BackPressed)
    }
}

/**
 * The cancel, retry and dismiss dialogs each reset their own flag through one of these three
 * setters.
 */
private fun hideSheetVisibility(alertState: MutableState<Boolean>) {
    alertState.value = false
}

private fun hideEmailDialog(retryAlertState: MutableState<Boolean>) {
    retryAlertState.value = false
}

private fun hidePhoneDialog(dismissAlertState: MutableState<Boolean>) {
    dismissAlertState.value = false
}

/**
 * Setting the holder to null removes the sheet, since each sheet is composed only for a non-null
 * value. The four clear helpers are identical.
 */
private fun <T : Any> clearBottomSheetValue(content: MutableState<T?>) {
    content.value = null
}

private fun <T : Any> clearInfoSheetValue(content: MutableState<T?>) {
    content.value = null
}

private fun <T : Any> clearActionSheetValue(content: MutableState<T?>) {
    content.value = null
}

private fun <T : Any> clearOptionsSheetValue(content: MutableState<T?>) {
    content.value = null
}

/**
 * Clearing the provider hides the bind dialog, and the next helper does the same for the unbind
 * dialog.
 */
private fun clearSocialErrorState(socialBindAlertState: MutableState<OauthServiceProvider?>) {
    socialBindAlertState.value = null
}

private fun clearAccountErrorState(socialUnbindAlertState: MutableState<OauthServiceProvider?>) {
    socialUnbindAlertState.value = null
}

/**
 * Clearing the holder is passed to `hideSheet` as a callback, not done at once. So this call does
 * not itself remove the sheet from composition. The four dismiss helpers differ only in which
 * clear helper they call.
 */
private fun <T : Any> dismissBottomSheet(
    emailSheetState: SheetState,
    scope: CoroutineScope,
    emailBottomSheet: MutableState<T?>
) {
    emailSheetState.hideSheet(scope) {
        clearBottomSheetValue(emailBottomSheet)
    }
}

private fun <T : Any> dismissInfoSheet(
    phoneSheetState: SheetState,
    scope: CoroutineScope,
    phoneBottomSheet: MutableState<T?>
) {
    phoneSheetState.hideSheet(scope) {
        clearInfoSheetValue(phoneBottomSheet)
    }
}

private fun <T : Any> dismissActionSheet(
    actionSheetState: SheetState,
    scope: CoroutineScope,
    actionBottomSheet: MutableState<T?>
) {
    actionSheetState.hideSheet(scope) {
        clearActionSheetValue(actionBottomSheet)
    }
}

private fun <T : Any> dismissOptionsSheet(
    optionsSheetState: SheetState,
    scope: CoroutineScope,
    optionsBottomSheet: MutableState<T?>
) {
    optionsSheetState.hideSheet(scope) {
        clearOptionsSheetValue(optionsBottomSheet)
    }
}

/**
 * All three factories return a fresh `false` MutableState, which `rememberSaveable` can store
 * because a Boolean is saveable.
 */
private fun createBooleanState(): MutableState<Boolean> = mutableStateOf(false)

private fun createSheetVisibilityState(): MutableState<Boolean> = mutableStateOf(false)

private fun createAlertState(): MutableState<Boolean> = mutableStateOf(false)
