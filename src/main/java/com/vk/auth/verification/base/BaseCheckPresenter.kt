package com.vk.auth.verification.base

import android.os.Bundle
import androidx.core.os.BundleCompat
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.commonerror.handler.CommonErrorHandler
import com.vk.auth.main.AuthStatSender
import com.vk.auth.verification.base.states.CodeState
import com.vk.superapp.api.dto.auth.VkAuthConfirmResponse
import com.vk.superapp.core.errors.CommonError
import com.vk.superapp.core.utils.VKCLogger

/**
 * The base of the code-check presenters: the screen's [CodeState] (kept across a re-creation) and
 * the first code, asked for once when the screen first attaches.
 */
abstract class BaseCheckPresenter<V : BaseCheckView>(
    initialCodeState: CodeState?,
    savedState: Bundle?,
    private val info: CheckPresenterInfo
) : BaseAuthPresenter<V>(), BaseCheckContract<V> {

    protected var codeState: CodeState? =
        savedState?.let { BundleCompat.getParcelable(it, KEY_CODE_STATE, CodeState::class.java) } ?: initialCodeState
        private set

    private var codeRequested = savedState?.getBoolean(KEY_CODE_REQUESTED) ?: false

    override fun screen(): AuthStatSender.Screen = AuthStatSender.Screen.UNKNOWN

    fun getInfo(): CheckPresenterInfo = info

    fun getErrorHandler(): CommonErrorHandler = commonErrorHandler

    override fun attachView(view: V) {
        super.attachView(view)
        codeState?.let { view.showCodeState(it) }
        if (!codeRequested) {
            codeRequested = true
            requestCode(false)
        }
    }

    override fun requestCode(isCodeResent: Boolean) {
        VKCLogger.debug("requestCode, resent=$isCodeResent")
        if (codeState is CodeState.EmailWait) resendEmailCode(isCodeResent)
    }

    override fun useCode(code: String) {
        VKCLogger.debug("useCode, length=${code.length}")
        if (codeState is CodeState.EmailWait) checkEmailCode(code)
    }

    /** The screen shows [state] from now on. */
    fun updateCodeState(state: CodeState) {
        codeState = state
        view?.showCodeState(state)
    }

    override fun saveState(outState: Bundle) {
        outState.putParcelable(KEY_CODE_STATE, codeState)
        outState.putBoolean(KEY_CODE_REQUESTED, codeRequested)
    }

    private companion object {
        const val KEY_CODE_STATE = "check_code_state"
        const val KEY_CODE_REQUESTED = "check_code_requested"
    }

    // The e-mail's code check (the e-mail's presenter sends and checks it), and what a confirmed code leads to
    protected val presenterInfo: CheckPresenterInfo get() = info

    /** The screen shows [state] from now on; the state remembers the one before it. */
    protected fun applyCodeState(state: CodeState) {
        if (state !== codeState) state.previousState = codeState
        updateCodeState(state)
    }

    /** The wait for the new code starts again: the screen counts down to the next resend from now. */
    protected fun restartCodeWait() {
        codeState?.let { view?.showCodeState(it) }
    }

    protected open fun onResendFinished() {
        VKCLogger.debug("resend finished, state=${codeState?.method}")
    }

    /** A failed check of session [sid]: the screen's own handler shows it. */
    protected fun handleSidError(sid: String, error: CommonError) {
        VKCLogger.debug("check of session $sid failed: ${error.throwable}")
    }

    open fun resendEmailCode(resend: Boolean) {
        VKCLogger.debug("resendEmailCode, resent=$resend")
    }

    open fun checkEmailCode(code: String) {
        VKCLogger.debug("checkEmailCode, length=${code.length}")
    }

    /**
     * The code is confirmed: a check that signs in signs the user in by the confirmed session, a
     * sign-up's check goes on to the sign-up.
     */
    open fun handleConfirmResponse(vkAuthConfirmResponse: VkAuthConfirmResponse) =
        loginByCheckedCode((info as? CheckPresenterInfo.SignUp)?.verificationScreenData, vkAuthConfirmResponse.sid)
}
