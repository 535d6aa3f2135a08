/*
 * Shows the SMS-code screen of the access check and ties it to an SmsCheckAccessPresenter built
 * from the base fragment's getters. The fragment attaches itself as the presenter's view, so the
 * presenter can call onSuccess when the code is accepted. Leaving the view before success tells
 * AuthLib callbacks that the access flow was cancelled. The companion builds the argument bundle
 * that those getters read.
 */
package com.vk.auth.verification.checkaccess

import android.os.Bundle
import com.vk.auth.main.AuthLib
import com.vk.auth.verification.base.BaseCheckFragment
import com.vk.auth.verification.base.CheckPresenterInfo
import com.vk.auth.verification.base.states.CodeState

open class BaseSmsCheckAccessFragment : BaseCheckFragment<CheckAccessPresenter>(), CheckAccessView {
    /**
     * если уже пришел ответ об успешной проверке, обрабатываем его самостоятельно,
     * и не пытаемся отменить авторизацию
     */
    private var successReceived = false

    override fun bindPresenter() {
        // Without this attach, the presenter's view stays unset and onSuccess is never delivered.
        requirePresenter().attachView(this)
    }

    override fun createPresenter(savedInstanceState: Bundle?): CheckAccessPresenter {
        // Unlike SmsCheckAccessFragment, this passes the SAT token and the request-access flag, so
        // the code request can ask for an SMS factor.
        return SmsCheckAccessPresenter(
            initialCodeState = getInitialCodeState(),
            savedState = savedInstanceState,
            sid = getSid(),
            info = getPresenterInfo(),
            satToken = getSatToken(),
            requestAccessFactor = getRequestAccessFactor()
        )
    }

    override fun onDestroyView() {
        // Any view teardown before onSuccess counts as cancellation.
        if (!successReceived) {
            AuthLib.notifyCallbacks { it.onAccessFlowCancel() }
        }
        super.onDestroyView()
    }

    override fun onSuccess() {
        // The flag is set before finish() so the onDestroyView that follows does not report a
        // cancel after a successful check.
        successReceived = true
        activity?.finish()
    }

    companion object {
        fun createArguments(satToken: String?, phoneMask: String?, requestAccessFactor: Boolean): Bundle {
            // A null phoneMask becomes an empty string. The same satToken goes both into the
            // Validation info and into authSid. For example, satToken "t" with requestAccessFactor
            // true stores "t" twice and sets checkAccessRequestAccess to true.
            return BaseCheckFragment.createBundle(
                phoneMask ?: "",
                "",
                CheckPresenterInfo.Validation("", false, satToken),
                CodeState.CheckAccess(),
                authSid = satToken,
                checkAccessRequestAccess = requestAccessFactor
            )
        }
    }
}
