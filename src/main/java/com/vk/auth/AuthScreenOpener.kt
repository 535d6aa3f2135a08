/*
 * Names one method per step of the sign-in flow, each taking that step's data; an implementation
 * shows the matching screen, and DefaultAuthActivity exposes one as screenOpener for the flow to
 * call.
 */
package com.vk.auth

import com.vk.auth.restore.RestoreReason
import com.vk.auth.screendata.MultiAccountData
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.screendata.VkEmailRequiredData
import com.vk.auth.signup.VkAdditionalSignUpData
import com.vk.auth.validation.VkBanRouterInfo
import com.vk.auth.validation.VkPassportRouterInfo
import com.vk.auth.validation.VkValidateRouterInfo
import com.vk.auth.validation.fullscreen.helper.PhoneValidationPendingEvent
import com.vk.auth.validation.internal.PhoneValidationContract.ValidationDialogMetaInfo
import com.vk.auth.verification.checkaccess.VkCheckAccessRequiredData

/**
 * Opens the sign-in host's screen for each step of the sign-in flow.
 */
interface AuthScreenOpener {
    fun openAdditionalSignUp(additionalSignUpData: VkAdditionalSignUpData)
    fun openBanned(banData: VkBanRouterInfo)
    fun openCheckAccess(vkCheckAccessRequiredData: VkCheckAccessRequiredData)
    fun openEmailRequired(emailRequiredData: VkEmailRequiredData)
    /**
     * DefaultAuthActivity.onCreate calls this on a fresh start whose intent holds extend-token
     * data and names no screen.
     */
    fun openExtendToken(extendTokenData: VkExtendTokenData)
    fun openLoginConfirmation(mode: Int)
    fun openMultiAccount(multiAccountData: MultiAccountData)
    fun openPassport(passportData: VkPassportRouterInfo)
    fun openRestore(restoreReason: RestoreReason)
    fun openValidation(data: VkValidateRouterInfo)
    /**
     * ValidatePhoneHelper.goToNextStep opens this info's libverify screen data when it has some,
     * and its verification screen data otherwise.
     */
    fun openValidatePhone(validatePhoneData: VkValidatePhoneRouterInfo)
    fun openSuccessVerification(eventData: PhoneValidationPendingEvent)
    /**
     * When its intent has no screen, extend-token data or login, DefaultAuthActivity starts here
     * with showLanding false and withUsers true.
     */
    fun openUsersOrLanding(showLanding: Boolean, withUsers: Boolean)
    fun openPassportPage(passportData: VkPassportRouterInfo)
    fun openVerificationAskNumber(validationData: ValidationDialogMetaInfo)
    fun openValidateEmail(validateEmailData: VerificationScreenData.Email)
}
