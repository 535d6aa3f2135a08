package com.vk.auth

import com.vk.auth.validation.PhoneValidationRouter
import com.vk.auth.validation.VkValidateRouterInfo
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult
import com.vk.superapp.bridges.SuperappBridges
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The steps of a phone confirmation: the code request and the screens that follow it.
 */
object ValidatePhoneHelper {

    class ValidatePhoneParams(val sid: String, val isAuth: Boolean, val canSkip: Boolean)

    /** Asks the server to send a code to the phone of the params' session. */
    fun validatePhone(params: ValidatePhoneParams): Observable<VkAuthValidatePhoneResult> =
        SuperappBridges.auth().phoneValidation().validatePhone(params.sid, params.isAuth)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .toObservable()

    /** Opens the entry of the code that [response] says went to [phone]. */
    fun openCodeConfirmation(router: PhoneValidationRouter, response: VkAuthValidatePhoneResult, phone: String, canSkip: Boolean, fromContinue: Boolean) =
        router.openValidation(VkValidateRouterInfo.ConfirmPhone(response.sid, phone, response.codeLength, canSkip, fromContinue))

    fun startValidation(router: PhoneValidationRouter, info: VkValidateRouterInfo) = router.openValidation(info)
}
