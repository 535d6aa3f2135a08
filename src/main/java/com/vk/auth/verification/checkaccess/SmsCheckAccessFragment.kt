/*
 * Shows the SMS-code access-check screen, with the same cancel-on-teardown and finish-on-success
 * handling as BaseSmsCheckAccessFragment. The presenter here gets only four arguments, so the SAT
 * token and request-access flag keep their defaults.
 */
package com.vk.auth.verification.checkaccess

import android.os.Bundle
import com.vk.auth.main.AuthLib
import com.vk.auth.verification.base.BaseCheckFragment

class SmsCheckAccessFragment : BaseCheckFragment<CheckAccessPresenter>(), CheckAccessView {
    /**
     * если уже пришел ответ об успешной проверке, обрабатываем его самостоятельно,
     * и не пытаемся отменить авторизацию
     */
    private var successReceived = false

    override fun bindPresenter() {
        requirePresenter().attachView(this)
    }

    override fun createPresenter(savedInstanceState: Bundle?): CheckAccessPresenter {
        // satToken stays null and requestAccessFactor stays false, so no SMS access factor is
        // requested.
        return SmsCheckAccessPresenter(getInitialCodeState(), savedInstanceState, getSid(), getPresenterInfo())
    }

    override fun onDestroyView() {
        if (!successReceived) {
            AuthLib.notifyCallbacks { it.onAccessFlowCancel() }
        }
        super.onDestroyView()
    }

    override fun onSuccess() {
        // Set before finishing, so the later onDestroyView skips the cancel callback.
        successReceived = true
        activity?.finish()
    }
}
