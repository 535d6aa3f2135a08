/*
 * Hosts a code-check screen. The subclass creates its presenter in onCreate and attaches it once
 * the view's listeners are set, and the arguments written by createBundle supply the phone mask,
 * session ids, presenter info and first code state. The code field enables "continue" while it
 * holds non-blank text and hides the error on each edit; "continue" sends the trimmed code, and
 * the resend link asks for a new one. The presenter drives the screen back through showCodeState,
 * showErrorMessage and showProgress, and hears saveState, detachView and onDestroy as the
 * fragment's lifecycle passes.
 */
package com.vk.auth.verification.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import com.vk.auth.common.R
import com.vk.auth.verification.base.states.CodeState

/**
 * The base of the code-check screens: where the code went, the code's input, "continue" and "send
 * again" (enabled from the moment that the [CodeState] allows), the error and the progress.
 */
abstract class BaseCheckFragment<P : BaseCheckContract<*>> : Fragment(), BaseCheckView {

    /**
     * Null before onCreate and never reset afterwards, so requirePresenter throws only when it is
     * used before onCreate.
     */
    private var presenter: P? = null

    /**
     * Posted on the resend link to enable it when the wait ends; it looks the view up again, so it
     * does nothing once the view is gone.
     */
    private val enableResend = Runnable { view?.findViewById<View>(R.id.check_resend)?.isEnabled = true }

    abstract fun createPresenter(savedInstanceState: Bundle?): P

    /** Attaches this screen to the presenter. */
    abstract fun bindPresenter()

    protected fun requirePresenter(): P = checkNotNull(presenter) { "No presenter before onCreate" }

    protected fun getInitialCodeState(): CodeState? =
        BundleCompat.getParcelable(requireArguments(), KEY_CODE_STATE, CodeState::class.java)

    /**
     * An absent session id becomes an empty string.
     */
    protected fun getSid(): String = requireArguments().getString(KEY_VALIDATION_SID).orEmpty()

    protected fun getPresenterInfo(): CheckPresenterInfo =
        checkNotNull(BundleCompat.getParcelable(requireArguments(), KEY_PRESENTER_INFO, CheckPresenterInfo::class.java))

    protected fun getSatToken(): String? = requireArguments().getString(KEY_AUTH_SID)

    protected fun getRequestAccessFactor(): Boolean = requireArguments().getBoolean(KEY_REQUEST_ACCESS)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.vk_auth_check_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.check_subtitle).text =
            getString(R.string.vk_auth_check_code_sent_to, requireArguments().getString(KEY_PHONE_MASK).orEmpty())
        val code = view.findViewById<EditText>(R.id.check_code)
        val continueButton = view.findViewById<View>(R.id.continue_btn)
        code.doAfterTextChanged {
            continueButton.isEnabled = !it.isNullOrBlank()
            view.findViewById<View>(R.id.error_text).visibility = View.GONE
        }
        continueButton.setOnClickListener { requirePresenter().useCode(code.text.toString().trim()) }
        view.findViewById<View>(R.id.check_resend).setOnClickListener { requirePresenter().requestCode(true) }
        // Called last, so the presenter finds the listeners already in place when it first pushes
        // state.
        bindPresenter()
    }

    override fun showCodeState(codeState: CodeState) {
        val resend = view?.findViewById<View>(R.id.check_resend) ?: return
        // Cancels any earlier pending enable, so a new code state replaces the old timer rather
        // than adding a second one.
        resend.removeCallbacks(enableResend)
        // resendAt is compared with wall-clock milliseconds. With resendAt 30 000 ms ahead, the
        // link is disabled and enabled again 30 s later; a resendAt in the past enables it at
        // once.
        val wait = codeState.resendAt - System.currentTimeMillis()
        resend.isEnabled = wait <= 0
        if (wait > 0) resend.postDelayed(enableResend, wait)
    }

    override fun showErrorMessage(message: String) {
        view?.findViewById<TextView>(R.id.error_text)?.apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    override fun showProgress(show: Boolean) {
        view?.findViewById<View>(R.id.progress)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter?.saveState(outState)
    }

    override fun onDestroyView() {
        // The pending enable is dropped along with the view, and the presenter is detached before
        // the view is torn down.
        view?.findViewById<View>(R.id.check_resend)?.removeCallbacks(enableResend)
        presenter?.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter?.onDestroy()
        super.onDestroy()
    }

    companion object {
        private const val KEY_PHONE_MASK = "check_phone_mask"
        private const val KEY_VALIDATION_SID = "check_validation_sid"
        private const val KEY_PRESENTER_INFO = "check_presenter_info"
        private const val KEY_CODE_STATE = "check_code_state"
        private const val KEY_AUTH_SID = "check_auth_sid"
        private const val KEY_REQUEST_ACCESS = "check_request_access"

        /** The arguments of a code check of [presenterInfo], the code sent to [phoneMask]. */
        fun createBundle(
            phoneMask: String,
            validationSid: String,
            presenterInfo: CheckPresenterInfo,
            initialCodeState: CodeState?,
            authSid: String? = null,
            checkAccessRequestAccess: Boolean = false
        ): Bundle = Bundle().apply {
            // The code state may be null, and getInitialCodeState then returns null.
            putString(KEY_PHONE_MASK, phoneMask)
            putString(KEY_VALIDATION_SID, validationSid)
            putParcelable(KEY_PRESENTER_INFO, presenterInfo)
            putParcelable(KEY_CODE_STATE, initialCodeState)
            putString(KEY_AUTH_SID, authSid)
            putBoolean(KEY_REQUEST_ACCESS, checkAccessRequestAccess)
        }
    }
}
