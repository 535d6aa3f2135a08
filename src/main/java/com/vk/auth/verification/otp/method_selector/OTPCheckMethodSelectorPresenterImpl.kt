/*
 * Drives a session's code check by one verification method at a time. On the first attach it asks
 * for a code, and on every attach it loads the session's methods to list the alternatives.
 * requestCode either opens the password or passkey screen or calls a repository request whose
 * result, in onCodeSent, replaces the method, the check session and the code state. Choosing an
 * alternative sets the method, asks again and rebuilds the list. The method and the requested flag
 * are saved, so a re-created screen keeps its method and asks for no second code.
 */
package com.vk.auth.verification.otp.method_selector

import android.content.Intent
import android.os.Bundle
import androidx.core.os.BundleCompat
import com.vk.auth.common.R
import com.vk.auth.verification.method_selection.impl.titleOf
import com.vk.auth.commonerror.utils.subscribeObservableWithCommonError
import com.vk.auth.fullscreenpassword.FullscreenPasswordData
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.passkey.PasskeyAlternative
import com.vk.auth.passkey.PasskeyCheckInfo
import com.vk.auth.passkey.web.PasskeyWebAuthScreen
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.verification.base.CheckPresenterInfo
import com.vk.auth.verification.base.states.CodeState
import com.vk.auth.verification.base.states.MethodSelectorCodeState
import com.vk.auth.verification.method_selection.api.VerificationMethodApi
import com.vk.auth.verification.otp.method_selector.base.BaseCheckMethodSelectorPresenter
import com.vk.auth.verification.otp.method_selector.base.BaseCheckMethodSelectorView
import com.vk.auth.verification.otp.method_selector.data.MethodSelectorRepositoryImpl
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodState
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes
import com.vk.auth.verification.otp.method_selector.data.models.VerificationMethod
import com.vk.auth.verification.otp.method_selector.data.models.send.otp.SendOtpResult
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Asks for the code of the session that [presenterInfo] ([CheckPresenterInfo.MethodSelectorAuth]) checks by the
 * method of [model], then by the one that the user chooses among the session's methods; the password and the
 * passkey open their own screens.
 */
class OTPCheckMethodSelectorPresenterImpl(
    presenterInfo: CheckPresenterInfo,
    savedState: Bundle?,
    model: VerificationMethodState,
    override val metaInfo: VkAuthMetaInfo,
    activityStarter: (Intent, Int) -> Unit
) : BaseCheckMethodSelectorPresenter<BaseCheckMethodSelectorView>(
    model, savedState, (presenterInfo as CheckPresenterInfo.MethodSelectorAuth).verificationScreenData.sid, presenterInfo, activityStarter
), OTPCheckMethodSelectorPresenter {

    /**
     * Any other info would already have thrown a ClassCastException at the same cast in the
     * superclass call.
     */
    private val screenData = (presenterInfo as CheckPresenterInfo.MethodSelectorAuth).verificationScreenData

    /**
     * The e-mail of an Email screen, otherwise the phone, or an empty string where the phone is
     * null; it feeds the password and passkey screens.
     */
    private val login = (screenData as? VerificationScreenData.Email)?.email ?: screenData.phone.orEmpty()

    /** The method whose code is asked for; a state that names none asks for the SMS. */
    private var method: VerificationMethodTypes =
        savedState?.let { BundleCompat.getParcelable(it, KEY_METHOD, VerificationMethodTypes::class.java) }
            ?: model as? VerificationMethodTypes ?: VerificationMethodTypes.SMS

    /**
     * Set before the first request in attachView, so a re-attach, or a screen restored from a
     * saved true, asks for no code.
     */
    private var codeRequested = savedState?.getBoolean(KEY_CODE_REQUESTED) ?: false

    override fun attachView(view: BaseCheckMethodSelectorView) {
        super.attachView(view)
        // Loaded on the io scheduler and shown on the main thread; a failure goes to the default
        // handling, and the subscription ends with the screen.
        MethodSelectorRepositoryImpl.getVerificationMethodsCached(validationSid).onScreen()
            .subscribeObservableWithCommonError(commonErrorHandler, { showMethods(it.methods) }, { it.handleDefault() })
            .disposeOnDestroy()
        if (!codeRequested) {
            codeRequested = true
            requestCode(false)
        }
    }

    /** Asks for the code by the current method; the password and the passkey open their screens instead. */
    override fun requestCode(isCodeResent: Boolean) {
        super.requestCode(isCodeResent)
        // The request depends on method alone, not on isCodeResent. For example, PUSH, CODEGEN and
        // RESERVE_CODE all fall to requestOtpAlt.
        val request = when (method) {
            VerificationMethodTypes.SMS -> MethodSelectorRepositoryImpl::requestSendOtp
            VerificationMethodTypes.CALLRESET -> MethodSelectorRepositoryImpl::requestOtpResend
            VerificationMethodTypes.EMAIL -> MethodSelectorRepositoryImpl::requestOtpEmail
            // The password and passkey branches return early, so no request, progress or code
            // state follows them.
            VerificationMethodTypes.PASSWORD ->
                return authRouter.openFullscreenPassword(FullscreenPasswordData(login, screenData is VerificationScreenData.Phone, validationSid, false))
            VerificationMethodTypes.PASSKEY -> return authRouter.openPasskeyCheck(
                PasskeyCheckInfo(login, validationSid, PasskeyAlternative.METHOD_SELECTOR, PasskeyWebAuthScreen.AUTH, screenData is VerificationScreenData.Phone)
            )
            else -> MethodSelectorRepositoryImpl::requestOtpAlt
        }
        // Asked for in the validation session; onCodeSent gets the result.
        request(validationSid).onScreen().withProgress()
            .subscribeObservableWithCommonError(commonErrorHandler, ::onCodeSent, { it.handleDefault() })
            .disposeOnDestroy()
    }

    /** The code went by [result]'s method: its check takes it in [result]'s session; a new one may be asked for after its timeout. */
    private fun onCodeSent(result: SendOtpResult) {
        // From here the entered code is checked in the session that the send returned, not in the
        // validation session.
        checkSid = result.sid
        // A null type keeps the method that was asked for.
        result.type?.let { method = it }
        val info = result.info.orEmpty()
        // A null or unlisted type falls to the SMS state, with the result's code length and info.
        updateCodeState(
            when (result.type) {
                VerificationMethodTypes.EMAIL -> MethodSelectorCodeState.Email(result.codeLength, info)
                VerificationMethodTypes.CALLRESET -> MethodSelectorCodeState.CallReset(result.codeLength, info)
                VerificationMethodTypes.PUSH -> MethodSelectorCodeState.Push(result.codeLength)
                VerificationMethodTypes.CODEGEN -> MethodSelectorCodeState.AppGenerator()
                VerificationMethodTypes.RESERVE_CODE -> MethodSelectorCodeState.Reserve()
                else -> MethodSelectorCodeState.Sms(result.codeLength, info)
            }
        )
        // The resend countdown always uses an SmsWait, whatever the method. For example,
        // timeoutSeconds 30 gives a delay of 30000 ms, so resendAt is now plus 30000. It goes
        // straight to the view and does not replace the stored code state.
        view?.showCodeState(CodeState.SmsWait(System.currentTimeMillis(), result.timeoutSeconds * 1000L))
    }

    /** The session's methods but the current one, listed under "another way"; the one chosen is asked for. */
    private fun showMethods(methods: List<VerificationMethod>) {
        // Rebuilt from the full list after each choice, so the method just chosen drops out and
        // the one before it returns.
        val others = methods.filter { it.type != method }
        view?.showVerificationMethods(others.map { it.toType() }) { type ->
            method = type
            requestCode(false)
            showMethods(methods)
        }
    }

    override fun onCodeEntered(code: String) {
        super.onCodeEntered(code)
        submitCode(code)
    }

    /**
     * SMS and call get the phone icon and the rest get the info icon; the server's timeoutSeconds
     * becomes the wait before the method may be chosen.
     */
    private fun VerificationMethod.toType() = VerificationMethodApi.VerificationType(
        type,
        if (type == VerificationMethodTypes.SMS || type == VerificationMethodTypes.CALLRESET) R.drawable.vk_icon_phone else R.drawable.vk_icon_info,
        getString(titleOf(type)),
        info.orEmpty(),
        null,
        timeoutSeconds.toLong()
    )

    private fun <T : Any> Observable<T>.onScreen() = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    override fun saveState(outState: Bundle) {
        super.saveState(outState)
        // Read back by the method and codeRequested initializers when the screen is re-created.
        outState.putParcelable(KEY_METHOD, method)
        outState.putBoolean(KEY_CODE_REQUESTED, codeRequested)
    }

    private companion object {
        const val KEY_METHOD = "otp_selector_method"
        const val KEY_CODE_REQUESTED = "otp_selector_code_requested"
    }
}
