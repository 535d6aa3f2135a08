/*
 * Declares the events the passport profile's view model accepts and the states it exposes. Events
 * carry what each action needs: access tokens that start a change, the provider chosen for linking
 * or unlinking, the code of a finished social sign-in, or the VK ID answer. Objects stand for
 * plain clicks with no data. The states go from initial through loading to a loaded profile or a
 * failure.
 */
package ru.evtatia.sdk.auth.passport

import android.net.Uri
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.passport.impl.UserProfile

/** What the user did on the passport profile, or what a launched activity answered. */
sealed interface PassportProfileEvent

data class AccessTokenRequested(val accessToken: String) : PassportProfileEvent
data class EmailAccessTokenRequested(val accessToken: String) : PassportProfileEvent
data class PasswordChangeRequested(val accessToken: String) : PassportProfileEvent
data object ActivityCanceled : PassportProfileEvent
data object AuxClicked : PassportProfileEvent
data object BackPressed : PassportProfileEvent
data object CancelClicked : PassportProfileEvent
data object DismissClicked : PassportProfileEvent
data object HelpClicked : PassportProfileEvent
data object RetryClicked : PassportProfileEvent
data object SignOutClicked : PassportProfileEvent
data object SupportClicked : PassportProfileEvent
data class FileChosen(val uri: Uri, val name: String?) : PassportProfileEvent
data class ImagePicked(val uri: Uri) : PassportProfileEvent
data class SocialAccountSelected(val provider: OauthServiceProvider) : PassportProfileEvent
data class SocialLinkRequested(val provider: OauthServiceProvider) : PassportProfileEvent
data class SocialUnlinkRequested(val provider: OauthServiceProvider) : PassportProfileEvent
data class SocialUnbindRequested(val provider: OauthServiceProvider) : PassportProfileEvent
data class SocialSignedIn(val provider: OauthServiceProvider, val code: String) : PassportProfileEvent
/**
 * Only silentToken is used to link VK; when it is null the profile view model does nothing with
 * the result.
 */
data class VkIdResult(val silentToken: String?, val verifyingUserId: String?, val javaScriptCode: String) : PassportProfileEvent

/** The passport profile's state: nothing yet, loading, the loaded profile, or why loading failed. */
sealed interface ProfileState
/**
 * The profile view model's starting state, before its first load begins.
 */
data object ProfileInitialState : ProfileState
data object ProfileEmptyState : ProfileState
data object ProfileLoadingState : ProfileState
data class ProfileLoadedState(val profile: UserProfile) : ProfileState
data class ProfileErrorState(val error: Failure) : ProfileState
