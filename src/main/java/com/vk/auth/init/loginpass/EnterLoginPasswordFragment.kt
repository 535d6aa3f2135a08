/*
 * Shows a sign-in screen with login and password fields and passes edits and taps to
 * EnterLoginPasswordPresenter, which updates the screen through the EnterLoginPasswordView
 * methods. Arguments from createArgs carry a starting login and a close-button flag. onCreate
 * reads the flag, and onViewCreated binds views, wires listeners, fills the fields and attaches
 * the presenter last. Text watchers push each field change into the presenter, and tracker
 * watchers report input; all four are removed in onDestroyView. AuthTransitions callbacks switch
 * between a large-logo and a small-logo layout, moving the input block and telling the presenter.
 */
package com.vk.auth.init.loginpass

import android.animation.LayoutTransition
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import com.vk.auth.base.BaseAuthFragment2
import com.vk.auth.common.AuthIds
import com.vk.auth.common.AuthLayouts
import com.vk.auth.common.AuthStrings
import com.vk.auth.common.DimenRes
import com.vk.auth.internal.AuthLibBridge
import com.vk.auth.oauth.VkOAuthService
import com.vk.auth.AuthTransitions
import com.vk.auth.ui.VkAuthIncorrectLoginView
import com.vk.auth.ui.VkAuthPasswordView
import com.vk.auth.ui.VkOAuthContainerView
import com.vk.auth.utils.AuthUtils
import com.vk.core.dialogs.alert.base.VkBaseAlertDialog
import com.vk.core.extensions.gone
import com.vk.core.extensions.visible
import com.vk.registration.funnels.RegistrationElementsTracker
import com.vk.registration.funnels.TrackedTextField
import com.vk.registration.funnels.TrackingElement
import com.vk.registration.funnels.inspect
import com.vk.stat.sak.scheme.SchemeStatSak

open class EnterLoginPasswordFragment : BaseAuthFragment2<EnterLoginPasswordPresenter>(), EnterLoginPasswordView {

    companion object {

        private val LOGIN = "LOGIN"

        private val WITH_CLOSE_BUTTON = "WITH_CLOSE_BUTTON"

        /**
         * Extension on a nullable Bundle: when the receiver is null, both puts are skipped without
         * error, so nothing is stored.
         */
        private fun Bundle?.putLoginArguments(withCloseButton: Boolean, login: String) {
            this?.putBoolean(WITH_CLOSE_BUTTON, withCloseButton)
            this?.putString(LOGIN, login)
        }

        /**
         * Bundle(2) is sized for the two keys. The result is meant as fragment arguments, read
         * back in onCreate for the flag and in onViewCreated for the login.
         */
        fun createArgs(withCloseButton: Boolean, login: String): Bundle {
            return Bundle(2).apply {
                putLoginArguments(withCloseButton, login)
            }
        }
    }

    /**
     * Cached from arguments in onCreate and false when there are none; updateLogin reuses it when
     * rewriting the arguments.
     */
    private var withCloseButton = false

    private lateinit var screenContainer: ConstraintLayout
    private lateinit var titleView: TextView
    private lateinit var loginPasswordContainer: ViewGroup
    private lateinit var loginEditText: EditText
    private lateinit var passEditText: EditText
    private lateinit var loginButton: View
    private lateinit var passwordContainer: VkAuthPasswordView
    private lateinit var incorrectLoginView: VkAuthIncorrectLoginView
    private lateinit var oauthContainer: VkOAuthContainerView

    /**
     * Registered as extra TextWatchers next to the presenter watchers; the login field is reported
     * under the PHONE_NUMBER element.
     */
    private val loginTracker = TrackedTextField(TrackingElement.Registration.PHONE_NUMBER, RegistrationElementsTracker, SchemeStatSak.TypeRegistrationItem.EventType.LOGIN_TAP)
    private val passwordTracker = TrackedTextField(TrackingElement.Registration.PASSWORD, RegistrationElementsTracker, SchemeStatSak.TypeRegistrationItem.EventType.PASSW_TAP)

    /**
     * Only afterTextChanged acts, sending the whole current text, so the presenter also sees
     * programmatic changes such as setText in setLoginAndPassword.
     */
    private val loginWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable) {
            presenter.setLogin(s.toString())
        }
    }

    private val passwordWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable) {
            presenter.setPassword(s.toString())
        }
    }

    /**
     * Lazy because resources need an attached context; both sizes are first read inside the
     * animate methods.
     */
    private val smallLogoSizePx by lazy { resources.getDimensionPixelSize(DimenRes.small_logo_size) }
    private val logoSizePx by lazy { resources.getDimensionPixelSize(DimenRes.logo_size) }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Requires the fragment's view to be a ViewGroup at this point, since the cast fails
        // otherwise.
        AuthTransitions.onConfigurationChanged(view as ViewGroup)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the flag is already set for anything the base class runs
        // during creation.
        withCloseButton = arguments?.getBoolean(WITH_CLOSE_BUTTON) ?: false
        super.onCreate(savedInstanceState)
    }

    override fun createPresenter(savedInstanceState: Bundle?): EnterLoginPasswordPresenter {
        // credentialsManager is nullable, and without it the presenter receives a null loader.
        return EnterLoginPasswordPresenter(AuthLibBridge.credentialsManager?.createLoader(this@EnterLoginPasswordFragment))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createView(inflater, container, AuthLayouts.fragment_enter_login_password)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // scrollView belongs to the base class; it is also used in animateLogoLarge to scroll
        // after the layout changes.
        scrollView = view.findViewById<NestedScrollView>(AuthIds.scroll_view)
        screenContainer = view.findViewById(AuthIds.constraint_layout)
        titleView = view.findViewById(AuthIds.title)
        loginPasswordContainer = view.findViewById(AuthIds.login_password_container)
        loginEditText = view.findViewById(AuthIds.email_or_phone)
        passEditText = view.findViewById(AuthIds.vk_password)
        loginButton = view.findViewById(AuthIds.continue_btn)
        passwordContainer = view.findViewById(AuthIds.password_container)
        incorrectLoginView = view.findViewById(AuthIds.incorrect_login_view)
        oauthContainer = view.findViewById(AuthIds.login_password_oauth_container)

        // The reset action here and the restore link below both lead to presenter.forgotPassword.
        incorrectLoginView.setResetClickListener {
            presenter.forgotPassword()
        }

        // The autofill properties exist only from API 26, so older devices skip the hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            passEditText.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_AUTO
            passEditText.setAutofillHints("password")
        }

        // The title is looked up by the screen's event name; a null result hides the title view
        // instead of showing empty text.
        val parameters = AuthLibBridge.screenTitleProvider
        val textFromSub = parameters.getTitle(getEventScreen().name)
        if (textFromSub != null) {
            titleView.text = textFromSub
            titleView.visible()
        } else {
            titleView.gone()
        }

        loginEditText.addTextChangedListener(loginWatcher)
        passEditText.addTextChangedListener(passwordWatcher)

        // IME Go logs in only while the login button is enabled, so it follows the same state that
        // setFieldsEmpty and setProgress put on the button; returning false leaves the action to
        // default handling.
        passEditText.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_GO -> {
                    if (loginButton.isEnabled) {
                        presenter.login()
                        true
                    } else {
                        false
                    }
                }
                else -> false
            }
        }

        loginEditText.addTextChangedListener(loginTracker)
        passEditText.addTextChangedListener(passwordTracker)

        loginButton.setOnClickListener {
            presenter.login()
        }

        passwordContainer.setRestoreClickListener({
            presenter.forgotPassword()
        }, true)
        oauthContainer.setOAuthServiceClickListener {
            presenter.loginWithService(it)
        }

        // Local copy of the property read in onCreate.
        val withCloseButton = withCloseButton
        val login = arguments?.getString(LOGIN) ?: ""

        toolbar?.setNavigationIconVisible(withCloseButton)
        // The watchers are already registered, so filling the fields here also reports the login
        // and an empty password to the presenter; a missing login argument becomes an empty
        // string.
        setLoginAndPassword(login, "")

        (view as? ViewGroup)?.layoutTransition?.enableTransitionType(LayoutTransition.CHANGING)
        // AuthTransitions calls the first lambda to enlarge the logo and the second to shrink it;
        // it is detached again in onDestroyView.
        AuthTransitions.attach(view as ViewGroup, {
            animateLogoLarge()
        }, {
            animateLogoSmall()
        })

        if (authUiManager.shouldHideToolbarPicture(requireContext())) {
            toolbar?.setPicture(null)
        }

        // Attached last so presenter calls to the view find every lateinit field bound and every
        // listener set.
        presenter.attachView(this)
    }

    /**
     * Listeners are removed and transitions detached before super.onDestroyView, while the view
     * and its fields are still reachable.
     */
    override fun onDestroyView() {
        loginEditText.removeTextChangedListener(loginWatcher)
        passEditText.removeTextChangedListener(passwordWatcher)

        loginEditText.removeTextChangedListener(loginTracker)
        passEditText.removeTextChangedListener(passwordTracker)

        AuthTransitions.detach(view as ViewGroup)
        super.onDestroyView()
    }

    /**
     * The login is tracked as raw text, while the password goes through inspect() instead of its
     * text.
     */
    override fun getTrackingFields() = listOf(
            Pair(TrackingElement.Registration.PHONE_NUMBER, { loginEditText.text.toString() }),
            Pair(TrackingElement.Registration.PASSWORD, { passEditText.inspect() })
    )

    override fun getEventScreen() = SchemeStatSak.EventScreen.HAVE_ACCOUNT_CREDENTIALS

    /**
     * Cancelling the dialog by back or an outside tap runs the same action as the deny button.
     */
    override fun showConfirmDialog(onConfirmAction: () -> Unit, onDenyOrCancelAction: () -> Unit) {
        VkBaseAlertDialog.Builder(requireContext())
                .setMessage(AuthStrings.confirm_dialog_message)
                .setNegativeButton(AuthStrings.confirm_dialog_confirm) { _, _ ->
                    onConfirmAction()
                }
                .setPositiveButton(AuthStrings.confirm_dialog_deny) { _, _ ->
                    onDenyOrCancelAction()
                }
                .setOnCancelListener {
                    onDenyOrCancelAction()
                }
                .setCancelable(true)
                .create()
                .show()
    }

    /**
     * The cursor is moved to the end of each value, for example login "abc" gives selection 3. A
     * null password clears the field without setting a selection.
     */
    override fun setLoginAndPassword(login: String, password: String?) {
        loginEditText.setText(login)
        loginEditText.setSelection(login.length)

        if (password != null) {
            passEditText.setText(password)
            passEditText.setSelection(password.length)
        } else {
            passEditText.setText("")
        }
    }

    override fun hideKeyboard() = AuthUtils.hideKeyboard(loginEditText)

    override fun showIncorrectLoginView() = incorrectLoginView.visible()

    override fun setOAuthServices(services: List<VkOAuthService>) {
        oauthContainer.setOAuthServices(services)
    }

    override fun setOAuthContainerVisible(visible: Boolean) {
        if (visible) {
            oauthContainer.visible()
        } else {
            oauthContainer.gone()
        }
    }

    /**
     * Disables the OAuth block and both fields but not the login button; setProgress also covers
     * the button.
     */
    override fun setInputsBusy(isbusy: Boolean) {
        oauthContainer.isEnabled = !isbusy
        loginEditText.isEnabled = !isbusy
        passEditText.isEnabled = !isbusy
    }

    /**
     * Here busy only means the button is disabled; the fields keep their state.
     */
    override fun setLoginButtonBusy(busy: Boolean) {
        loginButton.isEnabled = !busy
    }

    override fun showPasswordForm() {
        passEditText.requestFocus()
    }

    /**
     * Empty fields reuse the busy path: true disables the login button, false enables it.
     */
    override fun setFieldsEmpty(isFieldsEmpty: Boolean) = setLoginButtonBusy(isFieldsEmpty)

    /**
     * Has effect only when the login field is an AutoCompleteTextView; otherwise the list is
     * ignored.
     */
    override fun setSavedLogins(logins: List<String>) {
        (loginEditText as? AutoCompleteTextView)?.setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, logins))
    }

    override fun setProgress(inProgress: Boolean) {
        setInputsBusy(inProgress)
        loginButton.isEnabled = !inProgress
    }

    override fun clearPassword() = passEditText.setText("")

    /**
     * Writes the new login into the existing arguments so a recreated view starts with it, then
     * refills the fields with an empty password.
     */
    fun updateLogin(login: String) {
        arguments.putLoginArguments(withCloseButton, login)
        toolbar?.setNavigationIconVisible(withCloseButton)
        setLoginAndPassword(login, "")
    }

    /**
     * Vertical bias 1.0 pushes the input block to the bottom of its constraints, and the logo gets
     * the full logo_size. The scroll is posted so it runs after the new layout, when the
     * container's bottom has its new value. The presenter is told once the layout is set.
     */
    protected open fun animateLogoLarge() {
        ConstraintSet().apply {
            clone(screenContainer)
            setVerticalBias(AuthIds.login_password_container, 1.0f)
            applyTo(screenContainer)
        }
        screenContainer.requestLayout()

        val logoSize = logoSizePx
        getLogo()?.layoutParams?.apply {
            width = logoSize
            height = logoSize
        }

        getLogo()?.requestLayout()

        // Scroll down to the bottom of the login/password block
        scrollView?.post { scrollView?.scrollTo(0, loginPasswordContainer.bottom) }
        presenter.onLogoEnlarged()
    }

    /**
     * Tells the presenter first, then centres the input block with bias 0.5 and shrinks the logo
     * to small_logo_size.
     */
    protected open fun animateLogoSmall() {
        presenter.onLogoReduced()

        ConstraintSet().apply {
            clone(screenContainer)
            setVerticalBias(AuthIds.login_password_container, 0.5f)
            applyTo(screenContainer)
        }
        screenContainer.requestLayout()

        val logoSize = smallLogoSizePx
        getLogo()?.layoutParams?.apply {
            width = logoSize
            height = logoSize
        }
        getLogo()?.requestLayout()
    }
}
