package com.vk.auth

import com.vk.auth.validation.PhoneValidationRouter
import com.vk.auth.validation.VkValidateRouterInfo
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult
import com.vk.superapp.bridges.SuperappBridges
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import com.vk.auth.enterphone.choosecountry.Country
import com.vk.auth.main.SignUpStrategy
import io.reactivex.rxjava3.schedulers.Schedulers
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.verification.base.states.CodeState
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes
import com.vk.superapp.api.states.VkAuthState

/**
 * The steps of a phone confirmation: the code request and the screens that follow it.
 */
object ValidatePhoneHelper {

    /**
     * The code request of session [sid] ([vkPhone]: the phone that it goes to, where the login was
     * one; the public-search and direct-auth flags say how the server may look the phone up).
     */
    class ValidatePhoneParams(
        val sid: String? = null,
        val isAuth: Boolean = true,
        val canSkip: Boolean = false,
        val vkPhone: String? = null,
        val showPublicPhoneSearch: Boolean = false,
        val isPublicPhoneSearchEnabled: Boolean = false,
        val canUseDirectAuth: Boolean = false,
        // The device asking, whether [sid] is a sign-in's session, and whether it can check a passkey
        val deviceId: String? = null,
        val isCheckSid: Boolean = false,
        val passkeyAvailability: Boolean = false,
        // A number typed on the phone screen ([fullPhoneWithCode]), the code sent to it in session [libverifySid] where there is one
        val libverifySid: String? = null,
        val fullPhoneWithCode: String? = null,
        val isSmsValidation: Boolean = false,
        val isSmsRequestAllowed: Boolean = true,
        val autoCallType: String? = null
    )

    /** Runs [onPreExecute] when the request starts, [onError] if it fails and [onPostExecute] when it ends. */
    class ValidationCallback(
        val onPreExecute: (Disposable) -> Unit = {},
        val onPostExecute: () -> Unit = {},
        val onError: (Throwable) -> Unit = {},
        // The code request went through
        val onSuccess: (VkAuthValidatePhoneResult) -> Unit = {}
    )

    /** A phone that a code went to (in [country], where known), with the server's [result]. */
    class ValidatedPhone(val country: Country?, val phone: String, val result: VkAuthValidatePhoneResult)

    /** Asks the server to send a code to the phone of the params' session. */
    fun validatePhone(params: ValidatePhoneParams, callback: ValidationCallback? = null): Observable<VkAuthValidatePhoneResult> =
        Single.defer {
            val api = SuperappBridges.auth().phoneValidation()
            if (params.fullPhoneWithCode != null) api.validatePhoneNumber(params.fullPhoneWithCode, params.libverifySid ?: params.sid)
            else api.validatePhone(requireNotNull(params.sid) { "No session" }, params.isAuth)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .toObservable()
            .doOnSubscribe { callback?.onPreExecute?.invoke(it) }
            .doOnNext { callback?.onSuccess?.invoke(it) }
            .doOnError { callback?.onError?.invoke(it) }
            .doFinally { callback?.onPostExecute?.invoke() }

    /** The validated phone's next step, as [strategy] orders it. */
    fun handleValidatedPhone(strategy: SignUpStrategy, validatedPhone: ValidatedPhone) = strategy.onPhoneValidated(validatedPhone)

    /** Opens the entry of the code that [response] says went to [phone]. */
    fun openCodeConfirmation(router: PhoneValidationRouter, response: VkAuthValidatePhoneResult, phone: String, canSkip: Boolean, fromContinue: Boolean) =
        router.openValidation(VkValidateRouterInfo.ConfirmPhone(response.sid, phone, response.codeLength, canSkip, fromContinue))

    fun startValidation(router: PhoneValidationRouter, info: VkValidateRouterInfo) = router.openValidation(info)

    // The check that a sign-in's second factor opens once its code was sent
    /** The code check of session [sid]: the code ([codeState]) goes to [phoneMask] or the app on [deviceName]. */
    class ValidatePhoneInfo(
        val authState: com.vk.superapp.api.states.VkAuthState,
        val phoneMask: String,
        val sid: String,
        val codeState: com.vk.auth.verification.base.states.CodeState,
        val isSignUp: Boolean,
        val deviceName: String
    )

    /** Opens the passkey check where the server chose one, else the code check. */
    fun openValidationScreen(router: com.vk.auth.main.SignUpRouter, passkeyCheckInfo: com.vk.auth.passkey.PasskeyCheckInfo?, info: ValidatePhoneInfo?) {
        when {
            passkeyCheckInfo != null -> router.openPasskeyCheck(passkeyCheckInfo)
            info != null -> router.openValidation(info.authState, info.phoneMask, info.sid, info.codeState, info.isSignUp)
        }
    }

    // The code checks that the phone screen opens once the code was sent
    /** The sign-in by the code sent to [phoneMask] in session [validationSid] (continuing [authSid]). */
    class AuthParams(val authSid: String?, val phoneMask: String, val validationSid: String, val codeState: CodeState, val isSignUp: Boolean)

    /** The confirmation of [phone] by the code sent in session [sid] ([isSmsAllowed]: the code may come again by SMS). */
    class ValidateParams(val phone: String, val phoneMask: String, val sid: String, val isSmsAllowed: Boolean, val codeState: CodeState)

    /** The sign-up's [phone] in [country], with the server's answer to its code request. */
    class SignUpParams(val country: Country, val phone: String, val result: VkAuthValidatePhoneResult)

    fun openValidation(
        authRouter: com.vk.auth.main.AuthRouter,
        libverifyParams: com.vk.auth.screendata.LibverifyScreenData? = null,
        authParams: AuthParams? = null,
        validateParams: ValidateParams? = null
    ) {
        when {
            libverifyParams != null -> authRouter.openLibverify(libverifyParams)
            authParams != null -> with(authParams) {
                authRouter.openValidation(VkAuthState.create("", "", validationSid, isPhoneSid = true), phoneMask, validationSid, codeState, isSignUp)
            }
            validateParams != null -> with(validateParams) {
                authRouter.openVerification(VerificationScreenData.Phone(phone, phoneMask, sid, false, false), VerificationMethodTypes.SMS)
            }
        }
    }

    /** The sign-up's phone got its code: [host] orders the next step. */
    fun openSignUpValidation(host: SignUpStrategy, params: SignUpParams) =
        handleValidatedPhone(host, ValidatedPhone(params.country, params.phone, params.result))

    // The validate-phone delegate's next step
    /** The libverify check of [phone] where [result] goes through libverify; else none, and the code check follows. */
    fun createLibverifyScreenData(context: android.content.Context, phone: String, result: VkAuthValidatePhoneResult): com.vk.auth.screendata.LibverifyScreenData? =
        if (!result.isLibverify) null
        else com.vk.auth.screendata.LibverifyScreenData.Auth(phone, result.sid, result.libverifyInfo, null, com.vk.auth.utils.VkPhoneFormatUtils.formatPhone(context, phone))

    /** Opens the libverify check where [info] has one, else the code check of its screen data. */
    fun goToNextStep(router: com.vk.auth.validation.ValidatePhoneRouter, info: com.vk.auth.VkValidatePhoneRouterInfo) {
        val libverify = info.libverifyScreenData
        if (libverify != null) router.openLibverifyScreen(libverify) else router.openVerificationScreen(info.verificationScreenData)
    }

    // The code check of the phone that [data] holds, once its code went out
    fun openVerification(router: com.vk.auth.main.SignUpRouter, data: com.vk.auth.screendata.VerificationScreenData) =
        router.openVerificationScreen(data)
}
