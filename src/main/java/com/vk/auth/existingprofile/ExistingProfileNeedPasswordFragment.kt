/*
 * Asks for the password of an account that already exists. setupViews binds the views and wires
 * the forgot-password button to the presenter. A text watcher sends every edit of the password
 * field to the presenter, and the presenter in turn calls fillPassword, showError and clearError
 * to fill the field and show or hide the inline error. Two keyboard observers are registered in
 * setupViews and removed in unregisterObservers, and the root one is also removed in
 * onDestroyView.
 */
package com.vk.auth.existingprofile

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.vk.auth.common.AuthAttrs
import com.vk.auth.common.AuthIds
import com.vk.auth.common.AuthLayouts
import com.vk.auth.common.AuthStrings
import com.vk.auth.ui.VkAuthPasswordView
import com.vk.auth.utils.AuthUtils
import com.vk.auth.utils.KeyboardObserver
import com.vk.auth.utils.KeyboardObserverHolder
import com.vk.auth.utils.ScrollingKeyboardObserver
import com.vk.core.extensions.hide
import com.vk.core.extensions.onClick
import com.vk.core.extensions.show
import com.vk.stat.sak.scheme.SchemeStatSak.EventScreen
import com.vk.auth.utils.AuthImages

open class ExistingProfileNeedPasswordFragment : RationaleRequest() {
    /**
     * afterTextChanged sends the whole current text on each edit, so presenter.setPassword always
     * gets the field's latest value; the other two callbacks do nothing.
     */
    private val passwordWatcher = object: TextWatcher {
        override fun afterTextChanged(s: Editable) {
            presenter.setPassword(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    private lateinit var rootContainer: View
    private lateinit var passwordView: EditText
    private lateinit var errorView: TextView

    private lateinit var scrollingKeyboardObserver: ScrollingKeyboardObserver
    /**
     * Nullable, so the cleanup calls skip removal through ?.let when no listener was created.
     */
    private var rootLayoutListener: KeyboardObserver? = null

    private val needPassword = true

    override fun getEventScreen(): EventScreen = EventScreen.REGISTRATION_EXISTENT_ACCOUNT
    override val layoutId = AuthLayouts.existing_profile_need_password

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        rootContainer = view.findViewById(AuthIds.need_password_container)
        // scrollContainer is declared outside this class; the keyboard callback below reads it
        // again at call time, which is why it uses ?.
        scrollContainer = view.findViewById<NestedScrollView>(AuthIds.scroll_container)

        val passwordContainer = view.findViewById<VkAuthPasswordView>(AuthIds.password_container)
        val forgetPasswordButton = view.findViewById<View>(AuthIds.forget_password)
        forgetPasswordButton.onClick { presenter.onForgotPassword() }
        passwordView = view.findViewById(AuthIds.vk_password)
        // The watcher fires on programmatic changes too, so the setText calls in fillPassword also
        // reach presenter.setPassword.
        passwordView.addTextChangedListener(passwordWatcher)
        errorView = view.findViewById(AuthIds.existing_profile_error)

        // The callback scrolls to y = titleView.bottom; for example, a title ending at 240 px
        // moves the content up 240 px, so the password area stays visible above the keyboard.
        scrollingKeyboardObserver = ScrollingKeyboardObserver(scrollContainer) {
            scrollContainer?.scrollTo(0, titleView.bottom)
        }
        KeyboardObserverHolder.addObserver(scrollingKeyboardObserver)
        rootLayoutListener = KeyboardObserver(rootContainer).also { KeyboardObserverHolder.addObserver(it) }
        // post defers the keyboard request until the view has been attached; asking for it
        // straight away in setupViews may have no effect.
        view.post { AuthUtils.showKeyboard(passwordView) }
    }

    override fun onDestroyView() {
        // Only the root listener is removed here; the scrolling observer and the text watcher are
        // removed in unregisterObservers.
        rootLayoutListener?.let { KeyboardObserverHolder.removeObserver(it) }
        super.onDestroyView()
    }

    /**
     * Only the password field is toggled; the forgot-password button stays clickable.
     */
    override fun setFormEnabled(enabled: Boolean) {
        passwordView.isEnabled = enabled
    }

    override fun unregisterObservers() {
        KeyboardObserverHolder.removeObserver(scrollingKeyboardObserver)
        rootLayoutListener?.let { KeyboardObserverHolder.removeObserver(it) }
        passwordView.removeTextChangedListener(passwordWatcher)
    }

    override fun fillUserInfo() {
        // The avatar, name and title all come from screenData.profileInfo, and the title embeds
        // the full name.
        avatarView.load(screenData.profileInfo.getAvatar(), AuthImages.loadImage(requireContext()))
        nameView.text = screenData.profileInfo.getFullName()
        titleView.text = getString(AuthStrings.existing_profile_need_password_title, screenData.profileInfo.getFullName())
    }

    /**
     * A non-null password moves the caret to its end, so "abc" gives a selection at 3; null
     * empties the field.
     */
    override fun fillPassword(login: String, password: String?) {
        if (password != null) {
            passwordView.setText(password)
            passwordView.setSelection(password.length)
        } else {
            passwordView.setText("")
        }
    }

    /**
     * showError and clearError are paired: one sets background AuthAttrs.e and shows the message,
     * the other sets AuthAttrs.g and hides it.
     */
    override fun showError(error: String) {
        passwordView.setBackgroundResource(AuthAttrs.e)
        errorView.show()
        errorView.text = error
    }

    override fun clearError() {
        passwordView.setBackgroundResource(AuthAttrs.g)
        errorView.hide()
    }
}
