/*
 * Binds the password screen to a FullscreenPasswordPresenter built from the FullscreenPasswordData
 * in the arguments. Every password edit goes to the presenter. The presenter's isContinueEnabled
 * decides whether the continue button is enabled, both on edits and on progress changes.
 * onDestroyView nulls the view fields, so presenter calls made after that do nothing.
 */
package com.vk.auth.fullscreenpassword

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.BundleCompat
import com.vk.auth.base.BaseAuthFragment2
import com.vk.auth.common.AuthIds
import com.vk.auth.common.AuthLayouts
import com.vk.auth.common.AuthStrings
import com.vk.stat.sak.scheme.SchemeStatSak

/**
 * The password screen of a known login: the password, "confirm another way" and restore.
 */
open class FullscreenPasswordFragment : BaseAuthFragment2<FullscreenPasswordPresenter>(), FullscreenPasswordView {

    private var loginView: TextView? = null
    private var passwordView: EditText? = null
    private var errorView: TextView? = null
    private var continueButton: View? = null
    private var anotherWayButton: View? = null

    /**
     * The presenter gets null when there are no arguments or no data under KEY_DATA.
     */
    override fun createPresenter(savedInstanceState: Bundle?) = FullscreenPasswordPresenter(
        arguments?.let { BundleCompat.getParcelable(it, KEY_DATA, FullscreenPasswordData::class.java) }
    )

    override fun getEventScreen() = SchemeStatSak.EventScreen.AUTH_PASSWORD

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(inflater, container, AuthLayouts.fragment_fullscreen_password)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loginView = view.findViewById(AuthIds.title)
        errorView = view.findViewById(AuthIds.error_text)
        passwordView = view.findViewById<EditText>(AuthIds.vk_password).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
                // This also fires for setPassword and clearPassword, so text the presenter sets
                // comes back to it through onPasswordChanged.
                override fun afterTextChanged(s: Editable) = presenter.onPasswordChanged(s.toString())
            })
        }
        continueButton = view.findViewById<View>(AuthIds.continue_btn).apply { setOnClickListener { presenter.onLoginClick() } }
        anotherWayButton = view.findViewById<View>(AuthIds.another_way).apply { setOnClickListener { presenter.onConfirmAnotherWayClick() } }
        view.findViewById<View>(AuthIds.restore).setOnClickListener { presenter.onForgotPasswordClick() }
        // Attached only after every view is bound and wired.
        presenter.attachView(this)
    }

    override fun onDestroyView() {
        loginView = null
        passwordView = null
        errorView = null
        continueButton = null
        anotherWayButton = null
        super.onDestroyView()
    }

    override fun showLogin(login: String, isPhone: Boolean) {
        // The login fills the phone or the email template, according to isPhone.
        loginView?.text = getString(if (isPhone) AuthStrings.passwordForPhone else AuthStrings.passwordForEmail, login)
        loginView?.visibility = View.VISIBLE
    }

    override fun hideLogin() {
        loginView?.visibility = View.GONE
    }

    override fun showConfirmAnotherWay() {
        anotherWayButton?.visibility = View.VISIBLE
    }

    override fun setPassword(password: String) {
        passwordView?.setText(password)
    }

    override fun clearPassword() {
        // Setting empty text runs the watcher, so the presenter sees an empty password.
        passwordView?.setText("")
    }

    override fun hideError() {
        errorView?.visibility = View.GONE
    }

    override fun showErrorMessage(message: String) {
        errorView?.text = message
        errorView?.visibility = View.VISIBLE
    }

    override fun setPasswordEmpty(isEmpty: Boolean) {
        // The enabled state comes from the presenter's isContinueEnabled.
        continueButton?.isEnabled = presenter.isContinueEnabled()
    }

    override fun showProgress(show: Boolean) {
        super.showProgress(show)
        // Progress always disables the button. Once it hides, the presenter's rule decides again:
        // show false with a continue-enabled presenter gives an enabled button.
        continueButton?.isEnabled = !show && presenter.isContinueEnabled()
    }

    companion object {
        private const val KEY_DATA = "PASSWORD_DATA"

        /**
         * The data goes under KEY_DATA, the key that createPresenter reads.
         */
        fun createArgs(data: FullscreenPasswordData) = Bundle(1).apply { putParcelable(KEY_DATA, data) }
    }
}
