package com.vk.auth.main

import com.vk.auth.fullscreenpassword.FullscreenPasswordData
import com.vk.auth.screendata.LibverifyScreenData

/**
 * Opens the sign-in screens.
 */
interface AuthRouter : SignUpRouter {
    /** The password of a known login. */
    fun openFullscreenPassword(passwordData: FullscreenPasswordData)

    /** The password as the verification method that the server chose. */
    fun openPasswordVerification(passwordData: FullscreenPasswordData)

    /** The phone's check through libverify. */
    fun openLibverify(libverifyScreenData: LibverifyScreenData)

    // What the screens that this router opens learned so far.
    fun signUpDataHolder(): SignUpDataHolder = VkClientAuthLib.signUpDataHolder

    // What the auth observer opens after a sign-in request
    /** Finishes the sign-in with [accessToken] that another step gave. */
    fun authWithAccessToken(accessToken: String, credentials: com.vk.superapp.api.dto.auth.VkAuthCredentials?)

    /** The sign-up that must make an e-mail first. */
    fun showEmailSignUp(data: com.vk.auth.screendata.VkEmailRequiredData)

    /** The activity that shows the sign-in screens. */
    fun getActivity(): androidx.fragment.app.FragmentActivity

    /** Asks whether the phone is still the user's. */
    fun showValidationDialog(metaInfo: com.vk.auth.validation.internal.PhoneValidationContract.ValidationDialogMetaInfo)

    /** The account's owner cancelled it: its restore. */
    fun showCancelByOwner(reason: com.vk.auth.restore.RestoreReason.CancelByOwner)

    /** The account is blocked. */
    fun showBanned(banInfo: com.vk.superapp.core.api.models.BanInfo)

    // The phone screen's steps
    /** The confirmation of the phone that [navigation] names. */
    fun openPhoneValidation(navigation: AuthNavigation.ValidatePhone)
}
