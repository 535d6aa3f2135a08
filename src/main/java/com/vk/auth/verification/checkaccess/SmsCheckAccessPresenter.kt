/*
 * Drives the access check through the superapp account API in two steps. requestCode starts a
 * password check and, on success, restarts the code-state timer. useCode submits the entered code.
 * When the code is accepted, AuthLib callbacks receive the result and then the attached view is
 * told to finish. Each request is registered with addDisposable, so its subscription is tied to
 * the presenter's lifetime. A failed code request goes through CommonErrorRetry, while a failed
 * code check gets only default error handling.
 */
package com.vk.auth.verification.checkaccess

import android.os.Bundle
import com.vk.auth.commonerror.utils.subscribeObservableWithCommonError
import com.vk.auth.main.AuthLib
import com.vk.auth.verification.base.BaseCheckPresenter
import com.vk.auth.verification.base.CheckPresenterInfo
import com.vk.auth.verification.base.states.CodeState
import com.vk.superapp.api.dto.auth.InitPasswordCheckAccessFactor
import com.vk.superapp.bridges.superappApi
import com.vk.superapp.core.errors.CommonError
import com.vk.superapp.core.utils.VKCLogger

class SmsCheckAccessPresenter(
    initialCodeState: CodeState?,
    savedState: Bundle?,
    private val sid: String,
    info: CheckPresenterInfo,
    private val satToken: String? = null,
    private val requestAccessFactor: Boolean = false
) : BaseCheckPresenter<CheckAccessView>(initialCodeState, savedState, info), CheckAccessPresenter {

    override fun requestCode(isCodeResent: Boolean) {
        // The base class runs its own handling before the network request starts.
        super.requestCode(isCodeResent)
        addDisposable(
            superappApi.account.initPasswordCheck(satToken, if (requestAccessFactor) InitPasswordCheckAccessFactor.SMS_CODE else null)
                .subscribeObservableWithCommonError(
                    getErrorHandler(),
                    {
                        // The current time and the default delay mark the start of a new resend
                        // countdown.
                        updateCodeState(CodeState.CheckAccess(System.currentTimeMillis(), CodeState.defaultDelay))
                    },
                    { commonError: CommonError ->
                        val throwable = commonError.throwable
                        // The failure is wrapped with this presenter, so the request can be
                        // retried.
                        commonError.handle(CommonErrorRetry(this, throwable))
                    }
                )
        )
    }

    override fun useCode(code: String) {
        super.useCode(code)
        VKCLogger.debug("useCode, info=${getInfo()}")
        addDisposable(
            superappApi.account.checkAccess(
                code,
                authToken = (getInfo() as? CheckPresenterInfo.Validation)?.satToken
            ).subscribeObservableWithCommonError(
                getErrorHandler(),
                {
                    // Callbacks get the result before the view finishes its activity.
                    AuthLib.notifyCallbacks(AccessCheckResult(it))
                    view?.onSuccess()
                },
                ErrorHandler
            )
        )
    }

    /**
     * It is stateless, so a single instance serves every useCode call.
     */
    private object ErrorHandler : (CommonError) -> Unit {
        override fun invoke(error: CommonError) {
            error.handleDefault()
        }
    }
}
