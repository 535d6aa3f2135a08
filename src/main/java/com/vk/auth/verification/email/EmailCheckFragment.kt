package com.vk.auth.verification.email

import android.os.Bundle
import android.widget.EditText
import com.vk.auth.common.R
import com.vk.auth.screendata.VerificationScreenData
import com.vk.auth.verification.base.BaseCheckFragment
import com.vk.auth.verification.base.CheckPresenterInfo
import com.vk.auth.verification.base.states.CodeState

/** The check of the code sent to an e-mail; a wrong code is cleared for the next one. */
class EmailCheckFragment : BaseCheckFragment<EmailCheckContract>(), EmailCheckView {

    override fun createPresenter(savedInstanceState: Bundle?): EmailCheckContract =
        EmailCheckPresenter(requireContext(), getInitialCodeState(), savedInstanceState, getSid(), getPresenterInfo())

    override fun bindPresenter() {
        requirePresenter().attachView(this)
    }

    override fun showErrorMessage(message: String?, isCodeError: Boolean) {
        if (isCodeError) view?.findViewById<EditText>(R.id.check_code)?.text?.clear()
        showErrorMessage(message ?: getString(R.string.vk_auth_default_error))
    }

    companion object {
        /** The check of [data]'s e-mail in its session; the code goes there as the screen opens. */
        fun createArguments(data: VerificationScreenData.Email): Bundle =
            createBundle(data.maskedEmail, data.sid, CheckPresenterInfo.SignUp(data), CodeState.EmailWait())
    }
}
