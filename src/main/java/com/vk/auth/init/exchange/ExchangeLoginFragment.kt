/*
 * Renders the exchange-login screen: a profile carousel from the base class plus buttons to use
 * another account, sign up, enter carousel settings and show verification info, with each click
 * forwarded to ExchangeLoginPresenter. The fragment attaches itself to the presenter in
 * setupCarousel. The legal text is driven by a TermsControllerNew that is created in onViewCreated
 * and destroyed in onDestroyView. Settings mode is handled here only: openSettings and
 * closeSettings switch the carousel's configuring flag and swap the disabled button group for the
 * done button under a fade.
 */
package com.vk.auth.init.exchange

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.transition.Fade
import com.vk.auth.common.R
import com.vk.auth.init.carousel.BaseProfileCarouselFragment
import com.vk.auth.terms.TermsControllerNew
import com.vk.core.extensions.onClick
import com.vk.core.extensions.setGone
import com.vk.core.extensions.setInvisible
import com.vk.core.extensions.setVisible
import com.vk.stat.sak.scheme.SchemeStatSak
import com.vk.superapp.api.dto.auth.UserItem

open class ExchangeLoginFragment : BaseProfileCarouselFragment<ExchangeLoginPresenter>(), ExchangeLoginView {
    private lateinit var useAnotherAccountButton: View
    /**
     * Unlike the other views this one is treated as optional, and every use goes through a safe
     * call, so a layout without the sign-up button still works.
     */
    private var signUpButton: View? = null
    private lateinit var settingsButton: View
    private lateinit var settingsDoneButton: View
    private lateinit var legalNotesView: TextView
    private lateinit var disabledSettingsButtons: Group
    private lateinit var termsController: TermsControllerNew

    override fun createPresenter(savedInstanceState: Bundle?): ExchangeLoginPresenter {
        return ExchangeLoginPresenter(savedInstanceState)
    }

    override fun getEventScreen(): SchemeStatSak.EventScreen {
        return SchemeStatSak.EventScreen.START_PROCEED_AS
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.vk_auth_fragment_exchange_login, container, false)
    }

    override fun onDestroyView() {
        // termsController is lateinit, so this assumes onViewCreated ran and created the
        // controller.
        termsController.destroy()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        useAnotherAccountButton = view.findViewById(R.id.use_another_account)
        useAnotherAccountButton.onClick { requirePresenter().onLoginClick() }
        signUpButton = view.findViewById(R.id.vk_auth_sign_up_button)
        signUpButton?.onClick { requirePresenter().onSignUpClick() }
        settingsButton = view.findViewById(R.id.settings)
        settingsButton.setOnClickListener {
            openSettings()
        }
        settingsDoneButton = view.findViewById(R.id.settings_done)
        settingsDoneButton.setOnClickListener {
            closeSettings()
        }
        disabledSettingsButtons = view.findViewById(R.id.disabled_settings_buttons)
        legalNotesView = view.findViewById(R.id.exchange_login_legal_notes)
        // The legal text is built with the login button's current label; if the button or its text
        // is null, an empty string is passed.
        termsController = TermsControllerNew(requirePresenter(), legalNotesView, loginButton?.text?.toString() ?: "")
        view.findViewById<View>(R.id.vk_auth_verification_info)?.onClick {
            requirePresenter().onInfoClick()
        }
    }

    override fun setupCarousel() {
        // Attaching here lets presenter callbacks such as updateUsers reach this fragment.
        requirePresenter().attachView(this)
    }

    override fun setCarouselLoading(loading: Boolean) {
        super.setCarouselLoading(loading)
        // While loading, all three action buttons are disabled, and they are enabled again once
        // loading is false.
        val value = !loading
        useAnotherAccountButton.isEnabled = value
        signUpButton?.isEnabled = value
        settingsButton.isEnabled = value
    }

    protected open fun openSettings() {
        // The carousel and its children are excluded from the fade, so only the surrounding
        // buttons animate while the carousel switches into configuring mode.
        val transition = TransitionSet().addTransition(Fade()).excludeTarget(userCarousel, true).excludeChildren(userCarousel, true)
        TransitionManager.beginDelayedTransition(view as ViewGroup, transition)
        userCarousel.setConfiguring(true)
        // The group is made invisible rather than gone, so it keeps its space. closeSettings
        // reverses each step and hides the done button with gone.
        disabledSettingsButtons.setInvisible()
        settingsDoneButton.setVisible()
    }

    protected open fun closeSettings() {
        val transition = TransitionSet().addTransition(Fade()).excludeTarget(userCarousel, true).excludeChildren(userCarousel, true)
        TransitionManager.beginDelayedTransition(view as ViewGroup, transition)
        userCarousel.setConfiguring(false)
        disabledSettingsButtons.setVisible()
        settingsDoneButton.setGone()
    }

    override fun updateButtonText(users: List<UserItem>, index: Int) {
        // With users [A, B] and index 1, the label uses B's first name. With a single user or
        // none, the generic text is used and index is not read.
        loginButton?.text = if (users.size > 1) {
            getString(R.string.vk_auth_carousel_button_text_with_name, users[index].firstName)
        } else {
            getString(R.string.vk_auth_carousel_default_button_text_without_dots)
        }
    }
}
