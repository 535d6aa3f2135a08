package com.vk.auth.verification.otp.method_selector.base

import android.content.Intent
import android.os.Bundle
import androidx.core.os.BundleCompat
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.commonerror.utils.subscribeObservableWithCommonError
import com.vk.auth.main.VkAuthMetaInfo
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.validation.VkPhoneValidationCompleteResult
import com.vk.auth.validation.fullscreen.helper.PhoneValidationPendingEvent
import com.vk.auth.verification.otp.method_selector.data.MethodSelectorRepositoryImpl
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes
import com.vk.auth.verification.otp.method_selector.data.models.check.otp.CheckOtpParams
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.main.LibverifyController
import com.vk.auth.verification.base.CheckPresenterInfo
import com.vk.auth.verification.base.states.BaseCodeState
import com.vk.auth.verification.base.states.MethodSelectorCodeState
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodState
import com.vk.superapp.core.utils.VKCLogger

/**
 * The base of the method selectors' presenters: the check of session [validationSid] by the method of [state]
 * ([authCheckInfo]: what the check confirms), the code state that the screen shows (kept across a re-creation)
 * and the code typed. [activityStarter] starts an activity whose result comes back to the screen.
 */
abstract class BaseCheckMethodSelectorPresenter<V : BaseCheckMethodSelectorView>(
    protected val state: VerificationMethodState,
    savedState: Bundle?,
    protected val validationSid: String,
    protected val authCheckInfo: CheckPresenterInfo,
    protected val activityStarter: (Intent, Int) -> Unit
) : BaseAuthPresenter<V>(), BaseCheckMethodSelectorContract<V> {

    /** The code awaited now; [MethodSelectorCodeState.Loading] until a method's code is asked for. */
    protected var codeState: BaseCodeState =
        savedState?.let { BundleCompat.getParcelable(it, KEY_CODE_STATE, BaseCodeState::class.java) } ?: MethodSelectorCodeState.Loading
        private set

    /** The code that the user entered last. */
    protected var enteredCode: String = savedState?.getString(KEY_ENTERED_CODE).orEmpty()
        private set

    /** The libverify service that the client set up, if any. */
    protected val libverifyController: LibverifyController? get() = AuthLibBridge.libverifyController

    override fun attachView(view: V) {
        super.attachView(view)
        view.onCodeStateChanged(codeState)
    }

    /** The screen shows [state] from now on. */
    protected fun updateCodeState(state: BaseCodeState) {
        codeState = state
        view?.onCodeStateChanged(state)
    }

    /** The user entered [code]. */
    open fun onCodeEntered(code: String) {
        enteredCode = code
    }

    /** The session whose check takes the code now (a sent code may name another). */
    protected var checkSid: String = savedState?.getString(KEY_CHECK_SID) ?: validationSid

    /** The sign-in's start that a signed-in check reports. */
    protected open val metaInfo: VkAuthMetaInfo get() = signUpDataHolder.authMetaInfo

    /** Checks [code] in the session, by the method of the code awaited; a right code signs in (or goes on to the sign-up). */
    open fun submitCode(code: String) {
        VKCLogger.debug("submitCode, length=${code.length}")
        MethodSelectorRepositoryImpl.checkOtpCode(CheckOtpParams(checkSid, code, methodOf(codeState)))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .withProgress()
            .subscribeObservableWithCommonError(commonErrorHandler, { onCodeChecked(it.sid) }, { it.handleDefault() })
            .disposeOnDestroy()
    }

    /**
     * The code of session [sid] is right: a sign-in's check signs in by it, a sign-up's goes on to the sign-up, and a
     * phone's check that signs nobody in (a phone validation's) ends on the validation's outcome screen.
     */
    protected open fun onCodeChecked(sid: String) {
        val data = (authCheckInfo as? CheckPresenterInfo.MethodSelectorAuth)?.verificationScreenData
            ?: (authCheckInfo as? CheckPresenterInfo.SignUp)?.verificationScreenData
        signUpDataHolder.sid = sid
        if (authCheckInfo is CheckPresenterInfo.MethodSelectorAuth && data is VerificationScreenData.Phone && !data.isAuth) {
            authRouter.openSuccessVerification(PhoneValidationPendingEvent.Success(VkPhoneValidationCompleteResult.Confirmed(data.phone)))
        } else {
            loginByCheckedCode(data, sid, metaInfo)
        }
    }

    /** The server's name of the method whose code [state] awaits. */
    private fun methodOf(state: BaseCodeState): String = when (state) {
        is MethodSelectorCodeState.Email -> VerificationMethodTypes.EMAIL
        is MethodSelectorCodeState.CallReset, is MethodSelectorCodeState.LibverifyCallReset -> VerificationMethodTypes.CALLRESET
        is MethodSelectorCodeState.Push -> VerificationMethodTypes.PUSH
        is MethodSelectorCodeState.AppGenerator -> VerificationMethodTypes.CODEGEN
        is MethodSelectorCodeState.Reserve -> VerificationMethodTypes.RESERVE_CODE
        else -> VerificationMethodTypes.SMS
    }.value

    /** The length of the code awaited; 0 where none is typed. */
    open fun getCodeLength(): Int = codeState.digitsCount

    open fun isCodeComplete(): Boolean = enteredCode.isNotEmpty() && enteredCode.length == getCodeLength()

    override fun useCode(code: String) = onCodeEntered(code)

    override fun requestCode(isCodeResent: Boolean) {
        VKCLogger.debug("requestCode, resent=$isCodeResent")
    }

    override fun onPause() = Unit

    override fun onResume() = Unit

    override fun saveState(outState: Bundle) {
        outState.putParcelable(KEY_CODE_STATE, codeState)
        outState.putString(KEY_ENTERED_CODE, enteredCode)
        outState.putString(KEY_CHECK_SID, checkSid)
    }

    private companion object {
        const val KEY_CODE_STATE = "method_selector_code_state"
        const val KEY_ENTERED_CODE = "method_selector_entered_code"
        const val KEY_CHECK_SID = "method_selector_check_sid"
    }
}
