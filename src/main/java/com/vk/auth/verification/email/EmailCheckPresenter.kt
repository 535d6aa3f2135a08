/*
 * Runs e-mail code verification: it asks the API to send a code for the current session id,
 * confirms the code the user enters, and on success stores the e-mail and new session id for
 * sign-up. The mutable sid links the two calls: a resend replaces it with the id the send call
 * returns, and a later check confirms against that newer id. Both requests show progress while
 * running and are disposed when the presenter is destroyed.
 */
package com.vk.auth.verification.email

import android.content.Context
import android.os.Bundle
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.commonerror.delegate.CommonErrorDelegate
import com.vk.auth.commonerror.utils.subscribeObservableWithCommonError
import com.vk.auth.main.VkClientAuthLib
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.utils.AuthErrorUtils
import com.vk.auth.verification.base.BaseCheckPresenter
import com.vk.auth.verification.base.CheckPresenterInfo
import com.vk.auth.verification.base.states.CodeState
import com.vk.superapp.api.dto.auth.VkAuthConfirmResponse
import com.vk.superapp.bridges.SuperappBridges
import io.reactivex.rxjava3.core.Observable

class EmailCheckPresenter(
    context: Context,
    initialCodeState: CodeState?,
    savedState: Bundle?,
    private var sid: String,
    info: CheckPresenterInfo
) : BaseCheckPresenter<EmailCheckView>(initialCodeState, savedState, info), EmailCheckContract {

    override fun handleConfirmResponse(vkAuthConfirmResponse: VkAuthConfirmResponse) {
        super.handleConfirmResponse(vkAuthConfirmResponse)
        val signUpInfo = presenterInfo as? CheckPresenterInfo.SignUp
        val dataHolder = VkClientAuthLib.signUpDataHolder
        val data = signUpInfo?.verificationScreenData
        // The e-mail is set only when the presenter info is SignUp with Email screen data; in any
        // other case the holder's e-mail is set to null.
        dataHolder.email = (data as? VerificationScreenData.Email)?.email
        dataHolder.sid = vkAuthConfirmResponse.sid
    }

    override fun resendEmailCode(resend: Boolean) {
        super.resendEmailCode(resend)
        // The sid is updated before the result is mapped, so a later checkEmailCode uses the new
        // session id.
        SuperappBridges.superappApi.auth.sendEmailCode(sid).doOnNext { sid = it }
                .flatMap { Observable.just(CodeState.EmailWait()) }
                .onErrorResumeNext({ throwable ->
                    // Keeps the e-mail wait state when this API error comes while already waiting
                    if (throwable is VKApiExecutionException && AuthErrorUtils.isFloodError(throwable) && codeState?.previousState is CodeState.EmailWait) {
                        // Because the error becomes a normal value, it reaches the success
                        // callback below, so the wait timer restarts just as it does after a real
                        // send.
                        Observable.just(CodeState.EmailWait())
                    } else {
                        Observable.error(throwable)
                    }
                })
                .withProgress()
                .subscribeObservableWithCommonError(commonErrorHandler, {
                    applyCodeState(CodeState.EmailWait())
                    restartCodeWait()
                    onResendFinished()
                }, { it.handleDefault() })
                .disposeOnDestroy()
    }

    override fun checkEmailCode(code: String) {
        super.checkEmailCode(code)
        // Failures go to handleSidError with the sid in use, and the delegate shows the error
        // message marked as a code error.
        SuperappBridges.superappApi.auth.confirmEmailCode(sid, code)
                .withProgress()
                .subscribeObservableWithCommonError(
                    commonErrorHandler,
                    { handleConfirmResponse(it) },
                    { handleSidError(sid, it) },
                    CommonErrorDelegate(showError = {
                        view?.showErrorMessage(it.throwable.message, isCodeError = true)
                    })
                )
                .disposeOnDestroy()
    }
}
