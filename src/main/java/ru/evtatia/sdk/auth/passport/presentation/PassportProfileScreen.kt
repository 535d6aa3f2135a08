/*
 * Renders the passport profile and turns the profile view model's output into UI. The screen draws
 * a session state with the login, email, phone and a link or unlink button per supported provider,
 * and shows the latest notice from a channel. profileEventsEffect maps each view model effect to
 * navigation, a bottom sheet, a dialog flag or an activity launch; the sheets it opens send change
 * events back to the view model. notificationsEffect turns each profile message into notice text
 * and sends it down the channel the screen reads.
 */
package ru.evtatia.sdk.auth.passport.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.passport.AccessTokenRequested
import ru.evtatia.sdk.auth.passport.EmailAccessTokenRequested
import ru.evtatia.sdk.auth.passport.PasswordChangeRequested
import ru.evtatia.sdk.auth.passport.impl.*
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.ActionSheetState
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.EmailSheetState
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.InfoSheetState
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.PhoneSheetState
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.socialAccounts.socialSignInIntent
import ru.evtatia.sdk.auth.socialAccounts.vkId.VkIdActivity
import ru.evtatia.sdk.auth.router.auth.AuthFlowListener
import ru.evtatia.sdk.auth.utils.AuthUtils2
import ru.evtatia.sdk.march.SelectAccountViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe

/** What the profile screen shows: waiting, the loaded profile, or why loading failed. */
sealed interface SessionEvent
/**
 * Shown as a wait text until a profile or error arrives.
 */
data object SessionIdle : SessionEvent
data class SessionLoaded(val userProfile: UserProfile) : SessionEvent
/**
 * error is already display text, shown as is in the error colour.
 */
data class SessionFailed(val error: String) : SessionEvent

/** A notice for the profile screen. */
sealed interface PassportProfileScreenEvent
data class ShowNotice(val text: String) : PassportProfileScreenEvent

/** The profile: login, email, phone, the social accounts that may be linked, and its actions. */
@Composable
internal fun PassportProfileScreen(
    screenState: SessionEvent,
    notifications: Channel<PassportProfileScreenEvent>,
    supportedUnlinkServices: List<OauthServiceProvider>,
    onAuxClick: () -> Unit,
    onSupportClick: () -> Unit,
    onHelpClick: () -> Unit,
    onSignOutClick: () -> Unit,
    onBackClick: () -> Unit,
    onSocialSelected: (OauthServiceProvider, Boolean) -> Unit,
    onAddAccount: () -> Unit,
) {
    // Remembered across recompositions; only the latest notice is kept, each new one replacing the
    // last.
    val notice = remember { mutableStateOf<String?>(null) }
    // Every event is cast to ShowNotice, its only subtype.
    notifications.observe { notice.value = (it as ShowNotice).text }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        TextButton(onClick = onBackClick) { Text(stringResource(R.string.auth_back)) }
        Text(stringResource(R.string.auth_profile_title), style = MaterialTheme.typography.headlineSmall)
        notice.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        when (screenState) {
            SessionIdle -> Text(stringResource(R.string.auth_wait))
            is SessionFailed -> Text(screenState.error, color = MaterialTheme.colorScheme.error)
            is SessionLoaded -> with(screenState.userProfile) {
                Text(account.login)
                // A missing email or phone shows as a dash.
                Text(stringResource(R.string.auth_profile_email, email.title ?: "—"))
                Text(stringResource(R.string.auth_profile_phone, phone.title ?: "—"))
                TextButton(onClick = onAddAccount) { Text(stringResource(R.string.auth_profile_add)) }
                TextButton(onClick = onAuxClick) { Text(stringResource(R.string.auth_profile_more)) }
                // Only providers in supportedUnlinkServices get a button, linked or not; a linked
                // provider missing from this list gets none.
                supportedUnlinkServices.forEach { service ->
                    val isLinked = service in linked
                    // isLinked is captured per button, so the callback learns whether the provider
                    // it shows is to be unlinked or linked.
                    TextButton(onClick = { onSocialSelected(service, isLinked) }) {
                        Text(stringResource(if (isLinked) R.string.auth_profile_unlink else R.string.auth_profile_link, service.name))
                    }
                }
            }
        }
        // Support, help and sign-out sit outside the when, so they show in every state, including
        // while waiting or after a failure.
        TextButton(onClick = onSupportClick) { Text(stringResource(R.string.auth_profile_support)) }
        TextButton(onClick = onHelpClick) { Text(stringResource(R.string.auth_profile_help)) }
        TextButton(onClick = onSignOutClick) { Text(stringResource(R.string.auth_profile_sign_out)) }
    }
}

/** Turns a view model effect into navigation, a sheet or a dialog. */
internal fun profileEventsEffect(
    effect: Any,
    channel: Channel<PassportProfileScreenEvent>,
    config: Config,
    context: Context,
    resourceMapper: AuthUtils2,
    navigationActions: AuthFlowListener,
    profileScreen: AuthRoute.PassportProfile,
    onChangeName: (String) -> Unit,
    emailBottomSheet: MutableState<EmailSheetState?>,
    phoneBottomSheet: MutableState<PhoneSheetState?>,
    actionBottomSheet: MutableState<ActionSheetState?>,
    infoBottomSheet: MutableState<InfoSheetState?>,
    cancelAlertState: MutableState<Boolean>,
    retryAlertState: MutableState<Boolean>,
    dismissAlertState: MutableState<Boolean>,
    socialBindAlertState: MutableState<OauthServiceProvider?>,
    socialUnbindAlertState: MutableState<OauthServiceProvider?>,
    activity: Activity?,
    resultData: ResultData,
    viewModel: SelectAccountViewModel,
    remoteConfig: RemoteConfig,
    fileLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    vkLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    imageLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    socialLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    // Any value that is not one of these effects matches no branch and is ignored.
    when (effect) {
        is ShowProcess -> navigationActions.onAuthResult(effect.process, profileScreen)
        is ShowActions -> actionBottomSheet.value = ActionSheetState(
            listOf(
                context.getString(R.string.auth_profile_change_email) to {
                    // userHasEmail is read when this entry is tapped; the access token is read
                    // only on confirming, and requireNotNull throws if the config has none.
                    emailBottomSheet.value = EmailSheetState(resultData.userHasEmail) { viewModel.accept(EmailAccessTokenRequested(requireNotNull(config.accessToken))) }
                },
                context.getString(R.string.auth_profile_change_phone) to {
                    // The phone change also goes through a confirm sheet; AccessTokenRequested is
                    // the event the view model maps to a phone change.
                    phoneBottomSheet.value = PhoneSheetState { viewModel.accept(AccessTokenRequested(requireNotNull(config.accessToken))) }
                },
                context.getString(R.string.auth_profile_change_password) to { viewModel.accept(PasswordChangeRequested(requireNotNull(config.accessToken))) },
                context.getString(R.string.auth_nickname_title) to { onChangeName(effect.login) },
            )
        )
        // Support contacts are the config's phone and email formatted into one text.
        ShowSupport -> infoBottomSheet.value = InfoSheetState(context.getString(R.string.auth_support_contacts, config.supportPhone, config.supportEmail))
        ShowHelp -> infoBottomSheet.value = InfoSheetState(context.getString(R.string.auth_profile_help_text))
        ShowCancelDialog -> cancelAlertState.value = true
        ShowRetryDialog -> retryAlertState.value = true
        ShowDismissDialog -> dismissAlertState.value = true
        is ShowSocialBindDialog -> socialBindAlertState.value = effect.provider
        is ShowSocialUnbindDialog -> socialUnbindAlertState.value = effect.provider
        // Closing the profile is a back step in the auth flow.
        CloseProfile -> navigationActions.onBack()
        // VK ID starts its own activity; every other provider goes through socialSignInIntent on a
        // separate launcher.
        OpenVkId -> vkLauncher.launch(Intent(context, VkIdActivity::class.java))
        is OpenSocialSignIn -> socialLauncher.launch(socialSignInIntent(context, effect.provider))
    }
}

/** Hands a view model notification to the screen as a notice. */
internal suspend fun notificationsEffect(notification: Any, notifications: Channel<PassportProfileScreenEvent>, context: Context) {
    // The cast fails for anything but a ProfileMessage, the only notification the profile view
    // model sends.
    notification as ProfileMessage
    // Text is picked in order: the server's message, then a refused-link notice naming the
    // provider, then a text for the change type. A message with null text, no refused link and
    // CHANGE_PHONE gives the phone-changed text; with no process type it gives the generic updated
    // text.
    val text = notification.text ?: notification.refusedLink?.let { context.getString(R.string.auth_profile_link_refused, AuthUtils2(context).serviceName(it)) } ?: context.getString(
        when (notification.processType) {
            ProcessType.CHANGE_EMAIL -> R.string.auth_profile_email_changed
            ProcessType.CHANGE_PHONE -> R.string.auth_profile_phone_changed
            else -> R.string.auth_profile_updated
        }
    )
    notifications.send(ShowNotice(text))
}
