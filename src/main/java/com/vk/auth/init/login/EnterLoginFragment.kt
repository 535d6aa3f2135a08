/*
 * Binds the login screen's widgets to EnterLoginPresenter in both directions: each edit of the
 * field goes to the presenter through setLogin, and button clicks call its actions. The presenter
 * answers through the EnterLoginView methods, which update the button, the field, the single error
 * line and the dialogs. Widget references exist only between onViewCreated and onDestroyView. The
 * presenter is attached only after every widget is found.
 */
package com.vk.auth.init.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.vk.auth.base.BaseAuthFragment2
import com.vk.auth.common.AuthIds
import com.vk.auth.common.AuthLayouts
import com.vk.auth.common.AuthStrings
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.oauth.VkOAuthService
import com.vk.auth.ui.VkOAuthContainerView
import com.vk.core.dialogs.alert.base.VkBaseAlertDialog
import com.vk.stat.sak.scheme.SchemeStatSak

/**
 * The login screen: a phone or an e-mail, then continue; also restore, help and other services'
 * sign-in.
 */
open class EnterLoginFragment : BaseAuthFragment2<EnterLoginPresenter>(), EnterLoginView {

    /**
     * Each widget is null outside the view's lifetime, so every use goes through a safe call.
     */
    private var loginView: EditText? = null
    private var continueButton: View? = null
    private var errorView: TextView? = null
    private var oauthContainer: VkOAuthContainerView? = null

    /**
     * With no credentials manager in AuthLibBridge, the presenter gets null as its loader.
     */
    override fun createPresenter(savedInstanceState: Bundle?) =
        EnterLoginPresenter(AuthLibBridge.credentialsManager?.createLoader(this), isMultiAccountLogin = false)

    override fun getEventScreen() = SchemeStatSak.EventScreen.START_WITH_PHONE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(inflater, container, AuthLayouts.fragment_enter_login)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each edit hides the shown error and passes the whole text to the presenter. setLogin
        // below triggers this watcher too, since setText fires afterTextChanged.
        loginView = view.findViewById<EditText>(AuthIds.email_or_phone).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable) {
                    errorView?.visibility = View.GONE
                    presenter.setLogin(s.toString())
                }
            })
        }
        errorView = view.findViewById(AuthIds.error_text)
        continueButton = view.findViewById<View>(AuthIds.continue_btn).apply { setOnClickListener { presenter.onContinue() } }
        view.findViewById<View>(AuthIds.restore).setOnClickListener { presenter.onRestoreClick() }
        view.findViewById<View>(AuthIds.help).setOnClickListener { presenter.onHelpRequested() }
        oauthContainer = view.findViewById<VkOAuthContainerView>(AuthIds.oauth_container).apply {
            setOAuthServiceClickListener { presenter.onOAuthServiceSelected(it) }
        }
        // Attached last, so any view call the presenter makes on attach finds all widgets set.
        presenter.attachView(this)
    }

    /**
     * The widget fields are cleared before the base teardown, so the fragment keeps no reference
     * to the destroyed view hierarchy.
     */
    override fun onDestroyView() {
        loginView = null
        continueButton = null
        errorView = null
        oauthContainer = null
        super.onDestroyView()
    }

    override fun setOAuthServices(services: List<VkOAuthService>) {
        oauthContainer?.setOAuthServices(services)
    }

    override fun updateLoginState() {
        // A blank login keeps continue off. For example, "   " disables it and "a" enables it.
        continueButton?.isEnabled = presenter.getLogin().isNotBlank()
    }

    override fun setLogin(login: String) {
        loginView?.setText(login)
    }

    override fun focusLoginInput() {
        loginView?.requestFocus()
    }

    override fun showEmptyLoginError() = showError(getString(AuthStrings.emptyLoginError))

    override fun showUserNotFoundError() = showError(getString(AuthStrings.userNotFoundError))

    override fun showRestoreError() = showError(getString(AuthStrings.restoreError))

    override fun showErrorMessage(message: String) = showError(message)

    /**
     * All errors share one text view, so it shows only the latest message. That message stays
     * until the next edit hides it.
     */
    override fun showError(message: String) {
        errorView?.text = message
        errorView?.visibility = View.VISIBLE
    }

    override fun showProgress(show: Boolean) {
        super.showProgress(show)
        // While progress shows, the button stays off. When progress ends, the button comes back on
        // only for a non-blank login, the same rule as updateLoginState.
        continueButton?.isEnabled = !show && presenter.getLogin().isNotBlank()
    }

    /**
     * Cancelling the dialog counts as declining, so either the deny button or the cancel runs
     * onDecline.
     */
    override fun showCredentialsPrompt(onUse: () -> Unit, onDecline: () -> Unit) {
        VkBaseAlertDialog.Builder(requireContext())
            .setMessage(AuthStrings.useSavedCredentials)
            .setPositiveButton(AuthStrings.confirm_dialog_confirm) { _, _ -> onUse() }
            .setNegativeButton(AuthStrings.confirm_dialog_deny) { _, _ -> onDecline() }
            .setOnCancelListener { onDecline() }
            .show()
    }

    override fun showAlertDialog(
        title: String,
        message: String,
        negativeText: String,
        onNegative: () -> Unit,
        positiveText: String,
        onPositive: () -> Unit,
        cancelable: Boolean
    ) {
        // No cancel listener is set here. When cancelable is true, a dismissal by cancel runs
        // neither callback.
        VkBaseAlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(negativeText) { _, _ -> onNegative() }
            .setPositiveButton(positiveText) { _, _ -> onPositive() }
            .setCancelable(cancelable)
            .show()
    }
}
