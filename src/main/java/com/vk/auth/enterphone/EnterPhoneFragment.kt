/*
 * Binds the phone-entry screen's views to an EnterPhonePresenter and carries the screen's flow
 * through the fragment arguments. createArgs writes an EnterPhonePresenterInfo into a Bundle, and
 * createPresenter reads it back through infoFrom. onViewCreated binds the views, wires the clicks
 * to the presenter and attaches it last. The presenter then drives the screen through the
 * EnterPhoneView methods. Number edits flow back through phoneInputEvents, and picks from the
 * country dialog go out on chooseCountryBus. onDestroyView nulls every view field, so the setters
 * here go through safe calls and do nothing once the view is gone.
 */
package com.vk.auth.enterphone

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.vk.auth.base.BaseAuthFragment2
import com.vk.auth.common.AuthIds
import com.vk.auth.common.AuthLayouts
import com.vk.auth.common.AuthStrings
import com.vk.auth.enterphone.choosecountry.Country
import com.vk.auth.enterphone.choosecountry.chooseCountryBus
import com.vk.auth.main.PhoneSelectorManager
import com.vk.rx.TextChangeEvent
import com.vk.stat.sak.scheme.SchemeStatSak
import io.reactivex.rxjava3.core.Observable

/**
 * The phone screen: the country (picked from the list), the number, then continue; also the terms
 * and privacy links. Its flow (sign-in, phone confirmation or sign-up) comes in the arguments.
 */
internal class EnterPhoneFragment : BaseAuthFragment2<EnterPhonePresenter>(), EnterPhoneView {

    private var countryButton: Button? = null
    private var phoneView: EditText? = null
    private var continueButton: View? = null
    private var errorView: TextView? = null

    /**
     * The presenter gets a PhoneSelectorManager only when the UI manager enables the phone
     * selector, and null otherwise; the flow comes from the arguments that createArgs wrote.
     */
    override fun createPresenter(savedInstanceState: Bundle?) = EnterPhonePresenter(
        infoFrom(requireArguments()),
        if (authUiManager.isPhoneSelectorEnabled) PhoneSelectorManager(this) else null,
        savedInstanceState
    )

    override fun getEventScreen() = SchemeStatSak.EventScreen.START_WITH_PHONE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createView(inflater, container, AuthLayouts.fragment_enter_phone)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        countryButton = view.findViewById(AuthIds.choose_country)
        phoneView = view.findViewById(AuthIds.phone)
        errorView = view.findViewById(AuthIds.error_text)
        continueButton = view.findViewById<View>(AuthIds.continue_btn).apply { setOnClickListener { presenter.onContinueClick() } }
        view.findViewById<View>(AuthIds.terms).setOnClickListener { presenter.onTermsClick() }
        view.findViewById<View>(AuthIds.privacy).setOnClickListener { presenter.onPrivacyClick() }
        // Attaching after every view and listener is set means any view call the presenter makes
        // on attach finds them bound.
        presenter.attachView(this)
    }

    override fun onDestroyView() {
        countryButton = null
        phoneView = null
        continueButton = null
        errorView = null
        super.onDestroyView()
    }

    override fun showErrorMessage(message: String) {
        errorView?.text = message
        errorView?.visibility = View.VISIBLE
    }

    override fun showRetryRequired() = showErrorMessage(getString(AuthStrings.enterPhoneRetry))

    override fun showRestoreError(
        errorTitle: String,
        errorMessage: String,
        restoreActionName: String,
        retryAction: (() -> Unit)?,
        retryActionName: String,
        onRestoreClickListener: () -> Unit,
        isCancelable: Boolean,
        logVkConnectCancelClick: () -> Unit
    ) {
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(errorTitle)
            .setMessage(errorMessage)
            .setPositiveButton(restoreActionName) { _, _ -> onRestoreClickListener() }
            .setCancelable(isCancelable)
            .setOnCancelListener { logVkConnectCancelClick() }
        // The neutral retry button is added only when a retry action is given. Button clicks
        // dismiss the dialog rather than cancel it, so the cancel log runs only on a back press or
        // outside touch, and only when isCancelable is true.
        if (retryAction != null) builder.setNeutralButton(retryActionName) { _, _ -> retryAction() }
        builder.show()
    }

    override fun setCountry(country: Country) {
        // With phoneCode "7" the button reads the flag followed by " +7"; with the default empty
        // flag the text starts with a space.
        countryButton?.text = "${country.flagEmoji} +${country.phoneCode}"
    }

    override fun setPhoneText(phone: String) {
        // Skips identical text, since setText would fire the input watcher and emit another change
        // event for the same number.
        if (phoneView?.text?.toString() != phone) phoneView?.setText(phone)
    }

    /** The list opens as a dialog; the pick goes to the screen that asked through the bus. */
    override fun setCountries(countries: List<Country>) {
        // Labels are built in the order of countries, so the clicked index picks the matching
        // Country to post.
        AlertDialog.Builder(requireContext())
            .setTitle(getString(AuthStrings.chooseCountry))
            .setItems(countries.map { "${it.flagEmoji} ${it.name} +${it.phoneCode}" as CharSequence }.toTypedArray()) { _, which ->
                chooseCountryBus.post(countries[which])
            }
            .show()
    }

    override fun setContinueEnabled(enabled: Boolean) {
        continueButton?.isEnabled = enabled
    }

    override fun setChooseCountryEnable(enabled: Boolean) {
        countryButton?.isEnabled = enabled
    }

    override fun phoneInputEvents(): Observable<TextChangeEvent> = Observable.create { emitter ->
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                // Any edit hides the last error before the new text reaches the presenter.
                errorView?.visibility = View.GONE
                emitter.onNext(TextChangeEvent(s.toString()))
            }
        }
        // Without a bound field the stream completes at once and emits nothing.
        val field = phoneView ?: return@create emitter.onComplete()
        field.addTextChangedListener(watcher)
        // Disposing the subscription removes this watcher, so each subscription adds and later
        // removes its own.
        emitter.setCancellable { field.removeTextChangedListener(watcher) }
    }

    /** This screen switches the country only through the country list, whose picks come by the bus. */
    override fun countryChanges(): Observable<Country> = Observable.never()

    override fun setupCountryPicker() {
        countryButton?.setOnClickListener { presenter.onChooseCountryClick() }
    }

    companion object {
        private const val KEY_FLOW = "flow"
        private const val KEY_SID = "sid"
        private const val KEY_SMS_ALLOWED = "sms_allowed"
        private const val KEY_COUNTRY = "country"
        private const val KEY_PHONE = "phone"

        /**
         * Stores the flow's values plus its simple class name under KEY_FLOW. For example,
         * Validate("s1", true) gives sid "s1", sms_allowed true and flow "Validate", which
         * infoFrom turns back into Validate("s1", true).
         */
        fun createArgs(info: EnterPhonePresenterInfo) = Bundle().apply {
            when (info) {
                is EnterPhonePresenterInfo.Auth -> putString(KEY_SID, info.authSid())
                is EnterPhonePresenterInfo.Validate -> {
                    putString(KEY_SID, info.libverifySid())
                    putBoolean(KEY_SMS_ALLOWED, info.isSmsAllowed())
                }
                is EnterPhonePresenterInfo.SignUp -> {
                    putParcelable(KEY_COUNTRY, info.country)
                    putString(KEY_PHONE, info.phone)
                }
            }
            putString(KEY_FLOW, info::class.java.simpleName)
        }

        /**
         * The untyped getParcelable is deprecated on newer Android, hence the suppression. Any
         * flow name other than Validate or SignUp, a missing one included, yields Auth with the
         * stored sid, possibly null. A Validate without a sid gets an empty one.
         */
        @Suppress("DEPRECATION")
        private fun infoFrom(args: Bundle): EnterPhonePresenterInfo = when (args.getString(KEY_FLOW)) {
            EnterPhonePresenterInfo.Validate::class.java.simpleName ->
                EnterPhonePresenterInfo.Validate(args.getString(KEY_SID).orEmpty(), args.getBoolean(KEY_SMS_ALLOWED))
            EnterPhonePresenterInfo.SignUp::class.java.simpleName ->
                EnterPhonePresenterInfo.SignUp(args.getParcelable(KEY_COUNTRY), args.getString(KEY_PHONE))
            else -> EnterPhonePresenterInfo.Auth(args.getString(KEY_SID))
        }
    }
}
