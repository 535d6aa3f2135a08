/*
 * Shows the sign-up password screen and forwards what the user types to EnterPasswordPresenter,
 * which answers through the EnterPasswordView methods. onViewCreated wires both fields and the
 * continue button to the presenter, and only then attaches the view. The presenter's replies
 * toggle a single error line and the strength bar. View references are dropped in onDestroyView,
 * and every setter reaches them through safe calls, so a presenter call that arrives with no view
 * does nothing.
 */
package com.vk.auth.enterpassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.vk.core.extensions.observeText
import com.vk.auth.base.BaseAuthFragment2
import com.vk.auth.common.R
import com.vk.stat.sak.scheme.SchemeStatSak
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * The sign-up's password screen: the password and its confirmation, the strength bar that the
 * server's check fills, and the errors of the length and equality checks.
 */
open class EnterPasswordFragment : BaseAuthFragment2<EnterPasswordPresenter>(), EnterPasswordView {

    private var passwordView: EditText? = null
    private var confirmView: EditText? = null
    private var errorView: TextView? = null
    private var strengthView: VkEnterPasswordProgressBarView? = null
    private var continueButton: View? = null
    /**
     * Holds the latest password change and replays it to each new subscriber of textChanges. It
     * belongs to the fragment, not to its view, so it outlives onDestroyView.
     */
    private val passwordChanges = BehaviorSubject.create<EnterPasswordView.TextChange>()

    override fun createPresenter(savedInstanceState: Bundle?) = EnterPasswordPresenter()

    override fun getEventScreen() = SchemeStatSak.EventScreen.REGISTRATION_PASSWORD

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(inflater, container, R.layout.vk_auth_fragment_enter_password)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        errorView = view.findViewById(R.id.error_text)
        strengthView = view.findViewById(R.id.password_strength)
        passwordView = view.findViewById<EditText>(R.id.vk_password).apply {
            // Each password edit goes out twice: to the subject for textChanges subscribers and to
            // the presenter's setPassword.
            observeText {
                passwordChanges.onNext(EnterPasswordView.TextChange(it.toString()))
                presenter.setPassword(it.toString())
            }
        }
        confirmView = view.findViewById<EditText>(R.id.vk_confirm_password).apply {
            observeText { presenter.setConfirmPassword(it.toString()) }
        }
        continueButton = view.findViewById<View>(R.id.continue_btn).apply { setOnClickListener { presenter.submit() } }
        // Attached last, after every listener is in place, so anything the presenter does on
        // attach meets views that are already wired.
        presenter.attachView(this)
    }

    override fun onDestroyView() {
        passwordView = null
        confirmView = null
        errorView = null
        strengthView = null
        continueButton = null
        super.onDestroyView()
    }

    override fun restorePasswords(password: String, confirmPassword: String) {
        passwordView?.setText(password)
        confirmView?.setText(confirmPassword)
    }

    override fun textChanges(): Observable<EnterPasswordView.TextChange> = passwordChanges

    override fun setSubmitEnabled(enabled: Boolean) {
        continueButton?.isEnabled = enabled
    }

    /**
     * The resource's placeholder takes minLength, so a minLength of 8 yields the too-short text
     * with 8 in it.
     */
    override fun showMinLengthError(minLength: Int) = showErrorText(getString(R.string.vk_auth_password_too_short, minLength))

    override fun showPasswordMismatch() = showErrorText(getString(R.string.vk_auth_passwords_differ))

    override fun showError(message: String) = showErrorText(message)

    /**
     * Shows the error line but leaves the strength bar as it is. Only showStrength and
     * clearPasswordError hide the other view.
     */
    private fun showErrorText(message: String) {
        errorView?.text = message
        errorView?.visibility = View.VISIBLE
    }

    override fun clearPasswordError() {
        errorView?.visibility = View.GONE
        strengthView?.visibility = View.GONE
    }

    override fun showInvalidPassword(message: String) = showStrength(message, WEAK, R.color.vk_auth_password_invalid)

    override fun showWarning(message: String) = showStrength(message, MEDIUM, R.color.vk_auth_password_weak)

    override fun onPasswordAccepted() =
        showStrength(getString(R.string.vk_auth_password_strong), STRONG, R.color.vk_auth_password_strong)

    private fun showStrength(message: String, progress: Int, colorRes: Int) {
        errorView?.visibility = View.GONE
        strengthView?.visibility = View.VISIBLE
        // requireContext needs the fragment attached. For showWarning, the bar gets progress 60
        // (MEDIUM) in the weak colour. The error line is hidden first, so this path never shows
        // both at once.
        strengthView?.bind(message, progress, ContextCompat.getColor(requireContext(), colorRes))
    }

    private companion object {
        /**
         * These are the progress values handed to the bar's bind: 25 for a refused password, 60
         * for a weak one and 100 for a strong one.
         */
        const val WEAK = 25
        const val MEDIUM = 60
        const val STRONG = 100
    }
}
