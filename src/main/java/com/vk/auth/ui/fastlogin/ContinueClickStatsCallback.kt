/*
 * An auth callback that ignores success and, on failure, records an incorrect-phone funnel event
 * unless the error is a network error.
 */
package com.vk.auth.ui.fastlogin

import com.vk.auth.api.models.AuthResult
import com.vk.auth.delegates.AuthCallback
import com.vk.auth.utils.ErrorHelper
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.registration.funnels.TrackingElement
import com.vk.registration.funnels.toRegistrationFieldItems

class ContinueClickStatsCallback internal constructor(private val state: VkFastLoginState) : AuthCallback {
    override fun onSuccess(token: AuthResult) {}

    override fun onError(t: Throwable?) {
        // The phone is known only while the captured state is EnterLogin, so any other state
        // yields null and skips tracking.
        val phone = (state as? VkFastLoginState.EnterLogin)?.phone
        // A network error says nothing about the number itself, so it is not counted.
        if (!ErrorHelper.isNetworkError(t) && phone != null) {
            RegistrationFunnel.trackIncorrectPhoneNumber(listOf(
                TrackingElement.Registration.PHONE_NUMBER to PhoneNumberProvider(phone),
                TrackingElement.Registration.SELECT_COUNTRY_NAME to CountryNameProvider(phone)
            ).toRegistrationFieldItems())
        }
    }
}
