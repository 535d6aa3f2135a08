/*
 * Runs the password sign-in screen, with links to password restore and to choosing another
 * verification method. The fragment connects the password field, the continue button, the forget
 * link and the verify-by-phone view to a presenter. That presenter is built from the
 * FullscreenPasswordData stored in the arguments under a fixed key. Each edit goes to the
 * presenter through a text watcher, and the presenter calls back through the view interface to set
 * the subtitle, show or hide the error and enable or disable actions. The method-selection sheet
 * returns its result to the presenter through callbacks, and onDestroyView removes the listeners
 * and observer added in onViewCreated.
 */
package com.vk.auth.fullscreenpassword.method_selector

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.vk.auth.base.BaseAuthFragment2
import com.vk.auth.common.R
import com.vk.auth.fullscreenpassword.FullscreenPasswordData
import com.vk.auth.ui.VkAuthPasswordView
import com.vk.auth.utils.AuthUtils
import com.vk.auth.utils.KeyboardObserver
import com.vk.auth.utils.KeyboardObserverHolder
import com.vk.auth.verification.method_selection.api.MethodSelectionArgs
import com.vk.auth.verification.method_selection.api.MethodSelectionCallbacks
import com.vk.auth.verification.method_selection.impl.MethodSelectionDelegate
import com.vk.auth.verification.otp.method_selector.data.VerificationMethodTypes
import com.vk.core.extensions.hide
import com.vk.core.extensions.show
import com.vk.palette.PaletteHelper
import com.vk.stat.sak.scheme.SchemeStatSak

open class PasswordMethodSelectorFragment : BaseAuthFragment2<PasswordMethodSelectorPresenter>(),
    PasswordMethodSelectorView {

    companion object {
        /**
         * Returns only the arguments Bundle, not a fragment; the key must match the one read back
         * in createPresenter and showMethodSelector.
         */
        fun newInstance(data: FullscreenPasswordData): Bundle {
            return Bundle(1).apply {
                putParcelable("PASSWORD_METHOD_SELECTOR_DATA", data)
            }
        }
    }

    private lateinit var rootContainer: View
    private lateinit var subtitle: TextView
    private lateinit var passwordContainer: VkAuthPasswordView
    private lateinit var verifyByPhone: View
    private lateinit var passwordView: EditText
    private lateinit var errorView: TextView
    /**
     * Keeps the same instance that was registered with KeyboardObserverHolder, so onDestroyView
     * can remove exactly that observer.
     */
    private var keyboardObserver: KeyboardObserver? = null
    private val methodSelectionRouter = MethodSelectionDelegate()
    /**
     * Both callbacks forward to the presenter, so the selection sheet never handles navigation
     * itself.
     */
    private val methodSelectionCallbacks: MethodSelectionCallbacks = MethodSelectionCallbacks(
        onMethodSelected = { type ->
            presenter.onMethodSelected(type)
        },
        onPrimaryFactorRestore = {
            presenter.onPrimaryFactorRestore()
        }
    )
    /**
     * Sends the whole text after every change, so the presenter's copy always matches the field;
     * text set by the presenter through setPassword also passes through here.
     */
    private val passwordWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            presenter.setPassword(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
    }

    override fun getEventScreen(): SchemeStatSak.EventScreen = SchemeStatSak.EventScreen.AUTH_PASSWORD

    /**
     * If the key is missing, the presenter gets null and sends the user back when the view
     * attaches.
     */
    override fun createPresenter(savedInstanceState: Bundle?): PasswordMethodSelectorPresenter {
        return PasswordMethodSelectorPresenter(
            requireArguments().getParcelable<FullscreenPasswordData>("PASSWORD_METHOD_SELECTOR_DATA")
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createView(inflater, null, R.layout.password_method_selector_fragment)
    }

    /**
     * Undoes the registrations from onViewCreated so the watcher and keyboard observer do not
     * outlive the view.
     */
    override fun onDestroyView() {
        keyboardObserver?.let { KeyboardObserverHolder.removeObserver(it) }
        passwordView.removeTextChangedListener(passwordWatcher)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootContainer = view.findViewById(R.id.password_root_container)
        subtitle = view.findViewById(R.id.sub_title)
        passwordContainer = view.findViewById(R.id.password_container)

        val forgetPassword = view.findViewById<TextView>(R.id.forget_password)
        forgetPassword.setOnClickListener(::onForgetPasswordClicked)
        passwordView = view.findViewById(R.id.vk_password)
        passwordView.addTextChangedListener(passwordWatcher)
        errorView = view.findViewById(R.id.error_message)

        verifyByPhone = view.findViewById(R.id.verify_by_phone)
        verifyByPhone.setOnClickListener(::onChooseMethodClicked)

        // The button may be absent, hence the safe call; its enabled state is then driven by
        // setActionDisabled and setLoadingState.
        getContinueButton()?.setOnClickListener(::onContinueClicked)
        val keyboardObserver = KeyboardObserver(rootContainer)
        KeyboardObserverHolder.addObserver(keyboardObserver)
        this.keyboardObserver = keyboardObserver
        AuthUtils.showKeyboard(passwordView)

        // Attaching last ensures that the presenter's first calls (subtitle, saved password,
        // button state) find every view already bound.
        presenter.attachView(this)
    }

    private fun onForgetPasswordClicked(view: View) {
        presenter.onForgetPassword()
    }

    private fun onChooseMethodClicked(view: View) {
        presenter.onChooseMethod()
    }

    private fun onContinueClicked(view: View) {
        presenter.signInWithPassword()
    }

    override fun showSubtitle(publicLogin: String, isLoginPhone: Boolean) {
        val result = if (isLoginPhone) {
            getString(R.string.password_subtitle_suffix_phone)
        } else {
            getString(R.string.password_subtitle_suffix_email)
        }
        // The login is inserted into the format string and its first occurrence is located in the
        // result; if it starts at index 25 and is 12 characters long, the span covers 25 until 37.
        val text = getString(R.string.password_subtitle_prefix, result, publicLogin)

        // The login inside the subtitle is drawn in the accent color
        val loginRange = text.indexOf(publicLogin).let { start ->
            Pair(start, start + publicLogin.length)
        }
        val spannableString = SpannableStringBuilder(text)
        val accentColor = PaletteHelper.resolveColor(requireContext(), R.attr.accent_color)

        // The exclusive bounds mean that text inserted right at either edge of the login does not
        // take the accent color.
        spannableString.setSpan(
            ForegroundColorSpan(accentColor),
            loginRange.first,
            loginRange.second,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        subtitle.text = spannableString
    }

    override fun goBack() {
        activity?.onBackPressed()
    }

    override fun setPassword(password: String) {
        passwordView.setText(password)
    }

    /**
     * During loading both actions are locked; once loading ends, continue is enabled only if the
     * presenter reports a non-blank password.
     */
    override fun setLoadingState(isLoading: Boolean) {
        getContinueButton()?.isEnabled = !isLoading && presenter.isNextEnabled()
        verifyByPhone.isEnabled = !isLoading
    }

    override fun hidePasswordError() {
        // The background and the message change together so the field and the error text stay in
        // sync.
        passwordContainer.setPasswordBackgroundId(R.drawable.password_background)
        errorView.hide()
    }

    override fun showPasswordError() {
        passwordContainer.setPasswordBackgroundId(R.drawable.password_background_error)
        errorView.show()
    }

    override fun showVerifyByPhone() {
        verifyByPhone.show()
    }

    /**
     * The arguments are read again here; a missing sid or login becomes an empty string, and
     * PASSWORD is passed as the method type.
     */
    override fun showMethodSelector() {
        val data: FullscreenPasswordData? = requireArguments().getParcelable("PASSWORD_METHOD_SELECTOR_DATA")
        methodSelectionRouter.show(
            fragmentManager = requireActivity().supportFragmentManager,
            callbacks = methodSelectionCallbacks,
            args = MethodSelectionArgs(data?.sid.orEmpty(), data?.login.orEmpty(), VerificationMethodTypes.PASSWORD)
        )
    }

    /**
     * Unlike setLoadingState, this sets the button straight from the flag without consulting the
     * presenter.
     */
    override fun setActionDisabled(isDisabled: Boolean) {
        getContinueButton()?.isEnabled = !isDisabled
    }
}
