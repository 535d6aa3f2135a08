/*
 * Runs the phone-entry step of an auth flow, keeping the chosen country and the digits typed
 * without country code in two fields that are rebuilt from a saved Bundle in init and written back
 * in onSaveState. attachView connects the view's text and country streams, the country-chooser bus
 * and an optional phone selector, and hands every subscription to the base class. onContinueClick
 * checks the length, then validatePhone builds "+code+digits" and sends it through
 * ValidatePhoneHelper.validatePhone. A result goes to onValidatePhoneResult, which picks the next
 * screen by the kind of presenterInfo (Auth, Validate or SignUp); an error goes to
 * reportSignUpError, which records statistics and shows a restore dialog, a retry prompt or a
 * generic error.
 */
package com.vk.auth.enterphone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.auth.ValidatePhoneHelper
import com.vk.auth.base.BaseAuthPresenter
import com.vk.auth.common.AuthStrings
import com.vk.auth.commonerror.delegate.CommonErrorDelegate
import com.vk.auth.commonerror.uierrors.UiErrors
import com.vk.auth.commonerror.utils.subscribeObservableWithCommonError
import com.vk.auth.commonerror.utils.subscribeWithCommonError
import com.vk.auth.enterphone.choosecountry.Country
import com.vk.auth.enterphone.choosecountry.chooseCountryBus
import com.vk.auth.main.AuthNavigation
import com.vk.auth.main.AuthStatSender
import com.vk.auth.main.PhoneSelectorManager
import com.vk.auth.restore.RestoreReason
import com.vk.auth.screendata.LibverifyScreenData
import com.vk.auth.terms.TermsCallbacks
import com.vk.auth.utils.ErrorHelper
import com.vk.auth.utils.ValidateResultUtils
import com.vk.auth.utils.VkPhoneFormatUtils
import com.vk.auth.utils.isSmsValidationError
import com.vk.auth.verification.base.states.CodeState
import com.vk.core.extensions.toUri
import com.vk.registration.funnels.RegistrationFunnel
import com.vk.registration.funnels.TrackingElement
import com.vk.registration.funnels.toTrackingFields
import com.vk.rx.TextChangeEvent
import com.vk.superapp.api.dto.auth.VkAuthValidatePhoneResult
import com.vk.superapp.bridges.SuperappBridges
import com.vk.superapp.core.errors.CommonError
import com.vk.superapp.core.utils.VKCLogger
import io.reactivex.rxjava3.core.Observable

/**
 * presenterInfo decides which of the three flows runs; phoneSelectorManager is nullable, and every
 * use goes through ?. so the selector feature simply does nothing when it is absent; savedState is
 * null on a first creation.
 */
internal class EnterPhonePresenter(
    private val presenterInfo: EnterPhonePresenterInfo,
    private val phoneSelectorManager: PhoneSelectorManager?,
    savedState: Bundle?
) : BaseAuthPresenter<EnterPhoneView>(), EnterPhoneContract, TermsCallbacks {

    companion object {
        /**
         * The same request code is passed to phoneSelectorManager.register and matched in
         * onActivityResult, so the two must stay equal.
         */
        private const val PHONE_SELECTOR_CONTEXT_CODE = 18375
        /**
         * Bundle keys written in onSaveState and read in init; renaming one side loses the
         * restored country or number.
         */
        private const val KEY_CHOSEN_COUNTRY = "VkAuthLib_chosenCountry"
        private const val KEY_PHONE_WITHOUT_CODE = "VkAuthLib_phoneWithoutCode"
    }

    /**
     * Keeps the phone selector from being registered again when attachView runs more than once on
     * the same presenter.
     */
    private var phoneSelectorRegistered = false
    private var isFirstLaunch = true

    /**
     * Shared by onRetryPhone and the existing-number branch of reportSignUpError: the Validate
     * flow reopens phone validation with its SMS permission, every other flow opens account
     * restore; the number may be null.
     */
    private val restoreHandler: (restoredPhoneNumber: String?) -> Unit = { phoneNumber ->
        val info = this.presenterInfo
        if (info is EnterPhonePresenterInfo.Validate) {
            authRouter.openPhoneValidation(AuthNavigation.ValidatePhone(info.isSmsAllowed(), phoneNumber))
        } else {
            authRouter.openRestore(RestoreReason.AlreadyUsedPhone(phoneNumber = phoneNumber))
        }
    }

    private var country: Country
    private var phoneWithoutCode: String

    /**
     * Precedence is saved state, then SignUp info, then the configured default, so after
     * recreation the user's last choice wins over the flow's prefilled values; with none of these
     * the phone starts as "" and Continue stays disabled until enough digits are typed.
     */
    init {
        val signUpInfo = presenterInfo as? EnterPhonePresenterInfo.SignUp
        country = savedState?.getParcelable(KEY_CHOSEN_COUNTRY) ?: signUpInfo?.country ?: authConfig.defaultCountry()
        phoneWithoutCode = savedState?.getString(KEY_PHONE_WITHOUT_CODE) ?: signUpInfo?.phone ?: ""
    }

    /**
     * Used for the reload-meta-info retry: only shows the message, with no restore option.
     */
    private fun onRetryWithError(it: UiErrors.UiError) {
        view?.showErrorMessage(it.message)
    }

    /**
     * Used for the plain retry: shows the restore dialog with no retry action, which makes it
     * cancelable in showErrorWithRestore.
     */
    private fun onRetryPhone(phone: String, it: UiErrors.UiError) {
        this.showErrorWithRestore(
            requestedPhoneNumber = phone,
            action = null,
            onRestoreClick = this.restoreHandler,
            message = it.message
        )
    }

    /**
     * Flood-control retry ignores the error text and only asks the view to show that a retry is
     * required.
     */
    private fun onRetryNoAction(it: UiErrors.UiError) {
        view?.showRetryRequired()
    }

    /**
     * The dialog is cancelable only when there is no retry action; in the Validate flow the
     * busy-number funnel event is logged on showing and again when the cancel click is reported.
     */
    override fun showErrorWithRestore(
        requestedPhoneNumber: String?,
        action: (() -> Unit)?,
        onRestoreClick: (String?) -> Unit,
        message: String
    ) {
        val info = this.presenterInfo
        val isValidatePhoneInfo = info is EnterPhonePresenterInfo.Validate
        if (isValidatePhoneInfo) {
            RegistrationFunnel.showVerificationBusyNumber()
        }
        view?.showRestoreError(
            errorTitle = getString(AuthStrings.restoreErrorTitle),
            errorMessage = message,
            restoreActionName = getString(AuthStrings.restoreErrorAction),
            retryAction = action,
            retryActionName = getString(AuthStrings.restoreErrorRetryAction),
            onRestoreClickListener = { onRestoreClick(requestedPhoneNumber) },
            isCancelable = action == null,
            logVkConnectCancelClick = {
                if (isValidatePhoneInfo) {
                    RegistrationFunnel.logBusyNumberWithNowhereDialog()
                }
            }
        )
    }

    /**
     * Called from the country-chooser bus and from onPhoneSelected; unlike countryChanges in
     * attachView it also records a funnel event and pushes the country to the view.
     */
    private fun onCountryChosen(country: Country) {
        this.country = country

        RegistrationFunnel.trackSelectCountryDone(countryId = country.id.toString())

        view?.setCountry(country)
    }

    /**
     * Loads the country list without a loading indicator and splits the picked number against it;
     * a recognized country replaces the current one, the national part is stored and shown even
     * without a country, and validation starts right away only when both parts are present,
     * skipping the Continue tap.
     */
    internal fun onPhoneSelected(phone: String) {
        subscribeWithCommonError(wrapLoading(authConfig.countries(), showLoading = false), commonErrorHandler, {
            val result = VkPhoneFormatUtils.splitCountryAndNumber(it, phone)
            val resultCountry = result.first
            val number = result.second

            if (resultCountry != null) {
                onCountryChosen(resultCountry)
            }

            phoneWithoutCode = number
            view?.setPhoneText(number)

            if (resultCountry != null && number.isNotEmpty()) {
                validatePhone(resultCountry, number)
            }
        }, {
            // Failures are only logged and consumed, so the user keeps the form without any error
            // shown.
            VKCLogger.errorThrowable(throwable = it.throwable)

            it.consume()
        })
            .also { addDisposable(it) }
    }

    /**
     * Receives the full "+code+digits" phone from validatePhone; the other-country funnel event
     * fires only when the country differs from the configured default.
     */
    fun onValidatePhoneResult(
        country: Country,
        phone: String,
        result: VkAuthValidatePhoneResult
    ) {
        if (country != authConfig.defaultCountry()) {
            RegistrationFunnel.trackProceedOtherCountryCode(countryId = country.id.toString())
        }

        // Send statistic signal about success validation
        statSender.onPhoneValidated()
        statSender.onScreenSuccess(screen)

        // The formatted mask is computed once and passed to whichever validation screen is opened
        // below.
        val phoneMask = VkPhoneFormatUtils.formatPhone(context, phone)

        // Dispatch result
        when (val info = presenterInfo) {
            is EnterPhonePresenterInfo.Auth -> {
                // Both Auth branches carry info.authSid(); the libverify flag in the result
                // chooses between libverify screen data and plain auth params built from the
                // result's code state.
                if (result.isLibverify) {
                    ValidatePhoneHelper.openValidation(
                        authRouter = authRouter,
                        libverifyParams = LibverifyScreenData.Auth(
                            phoneNumber = phone,
                            state = result.sid,
                            commonInfo = result.libverifyInfo,
                            authLibverifySid = info.authSid(),
                            phoneMask = phoneMask
                        )
                    )
                } else {
                    ValidatePhoneHelper.openValidation(
                        authRouter = authRouter,
                        authParams = ValidatePhoneHelper.AuthParams(
                            info.authSid(),
                            phoneMask,
                            result.sid,
                            ValidateResultUtils.codeState(result),
                            false
                        )
                    )
                }
            }
            is EnterPhonePresenterInfo.Validate -> {
                ValidatePhoneHelper.openValidation(
                    authRouter = authRouter,
                    validateParams = ValidatePhoneHelper.ValidateParams(
                        phone,
                        phoneMask,
                        result.sid,
                        info.isSmsAllowed(),
                        ValidateResultUtils.codeState(result)
                    )
                )
            }
            is EnterPhonePresenterInfo.SignUp -> {
                // SignUp hands the country, phone and raw result to the validate host instead of
                // the auth router.
                ValidatePhoneHelper.openSignUpValidation(validateHost, ValidatePhoneHelper.SignUpParams(country, phone, result))
            }
        }
    }

    /**
     * The phoneWithoutCode parameter shadows the field and carries the value captured when
     * validation started. Statistics are sent for every error, funnel events only in the SignUp
     * flow, and the UI reaction depends on the API error code.
     */
    fun reportSignUpError(country: Country, phone: String, phoneWithoutCode: String, commonError: CommonError) {

        val throwable = commonError.throwable

        statSender.onError(throwable)

        statSender.onScreenError(screen, throwable)

        val isVkApiExecutionException = throwable is VKApiExecutionException
        val apiExecutionError: VKApiExecutionException? = throwable as? VKApiExecutionException
        val errorCode: Int? = apiExecutionError?.code
        if (presenterInfo is EnterPhonePresenterInfo.SignUp) {
            RegistrationFunnel.trackSendSmsCodeFailed()

            if (isVkApiExecutionException) {
                // Code 1000 records an incorrect-number event with the typed digits and country
                // id, 1004 an existing-number event, any other API code a common server error;
                // errors that are not API errors count as unknown.
                when (errorCode) {
                    1000 -> {

                        RegistrationFunnel.trackIncorrectPhoneNumber(
                            listOf(
                                TrackingElement.Registration.PHONE_NUMBER to { phoneWithoutCode },
                                TrackingElement.Registration.SELECT_COUNTRY_NAME to { country.id.toString() }
                            ).toTrackingFields()
                        )
                    }

                    1004 -> {

                        RegistrationFunnel.trackExistingPhoneNumber()
                    }

                    else -> {
                        RegistrationFunnel.trackCommonServerError()
                    }
                }
            } else {
                RegistrationFunnel.trackUnknownError()
            }
        }

        // The dialog choice mirrors the codes above: 1004 opens the restore dialog for the full
        // phone, 1000 only asks for a retry, anything else shows the generic error info.
        commonError.handleUi {
            val errorInfo = ErrorHelper.createInfo(context, throwable, true)
            when {
                throwable is VKApiExecutionException && throwable.code == 1004 ->
                    showErrorWithRestore(
                        requestedPhoneNumber = phone,
                        action = null,
                        onRestoreClick = restoreHandler,
                        message = errorInfo.message
                    )
                throwable is VKApiExecutionException && throwable.code == 1000 ->
                    view?.showRetryRequired()
                else -> {
                    view?.showError(errorInfo)
                }
            }
        }
    }

    /**
     * Fetched on each choose-country click; unlike onPhoneSelected, a failure here is shown to the
     * user.
     */
    private fun loadCountryList() {
        subscribeWithCommonError(wrapLoading(authConfig.countries(), showLoading = false), commonErrorHandler, {
            view?.setCountries(it)
        }, {
            val throwable = it.throwable
            VKCLogger.errorThrowable(throwable)

            it.handleUi { view?.showError(ErrorHelper.createInfo(context, throwable, true)) }
        })
            .also { addDisposable(it) }
    }

    /**
     * Updates the Continue button as a side effect and returns the digits only when long enough;
     * for example, with phoneLength() 10, "12345" disables the button and returns null.
     */
    private fun getPhoneIfValid(): String? {
        val phone = phoneWithoutCode

        val minPhoneLength = authConfig.phoneLength()
        val isContinueEnabled: Boolean = phone.length >= minPhoneLength

        view?.setContinueEnabled(isContinueEnabled)
        return if (isContinueEnabled) phone else null
    }

    /**
     * The selector's request code is reported as handled even when the result is cancelled or
     * empty, so the base class never sees it; every other code goes to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return when (requestCode) {
            PHONE_SELECTOR_CONTEXT_CODE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    phoneSelectorManager?.parsePhone(data)?.let(::onPhoneSelected)
                }
                true
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The progress indicator is shown before any work starts; the full phone is "+" plus the
     * country code plus the digits, for example code 44 and "2071234567" give "+442071234567".
     */
    fun validatePhone(chosenCountry: Country, phoneWithoutCode: String) {

        view?.showProgress()

        // <Phone-formatting>
        val fullPhone = "+${chosenCountry.phoneCode}${phoneWithoutCode}"
        // </Phone-formatting>

        val isSmsValidation = when (presenterInfo) {
            // The Validate flow never asks for SMS validation here; other flows take it from the
            // validation config.
            !is EnterPhonePresenterInfo.Validate -> authConfig.validationConfig().isSmsValidation()
            else -> false
        }

        // libverifySid may be null, and the SMS fallback below only applies when it is not.
        val libverifySid = presenterInfo.libverifySid()

        val startValidation = ValidatePhoneHelper.validatePhone(
            params = ValidatePhoneHelper.ValidatePhoneParams(
                libverifySid = libverifySid,
                fullPhoneWithCode = fullPhone,
                isSmsValidation = isSmsValidation,
                isSmsRequestAllowed = when (presenterInfo) {
                    is EnterPhonePresenterInfo.Validate -> presenterInfo.isSmsAllowed()
                    else -> true
                },
                autoCallType = verificationConfig.autoCallType()
            )
        )
            .onErrorResumeNext { error ->
                // Falls back to SMS validation when the API rejects the request with an SMS validation error
                if (error is VKApiExecutionException
                    && error.isSmsValidationError()
                    && libverifySid != null
                ) {
                    // The fallback result is built locally with SMS as both validation types and
                    // the default code delay, so onValidatePhoneResult treats it like a server
                    // answer.
                    val type = VkAuthValidatePhoneResult.ValidationType.VALIDATION_TYPE_SMS
                    Observable.just(
                        VkAuthValidatePhoneResult(
                            libverifySid,
                            isSmsValidation,
                            type,
                            type,
                            CodeState.defaultDelay,
                            null,
                            0,
                            null,
                            null,
                            null
                        )
                    )
                } else {
                    Observable.error(error)
                }
            }
            .let { applyAuthRequest(it) }


        // Success and failure both receive the full phone; the delegate maps the three retry kinds
        // of common errors to the three onRetry handlers.
        val disposable = subscribeObservableWithCommonError(startValidation, commonErrorHandler, {
            onValidatePhoneResult(chosenCountry, fullPhone, it)
        }, {
            reportSignUpError(chosenCountry, phone = fullPhone, phoneWithoutCode = phoneWithoutCode, commonError = it)
        }, CommonErrorDelegate(
            onRetryClick = { onRetryPhone(fullPhone, it) },
            onRetryFloodControlClick = { onRetryNoAction(it) },
            onRetryReloadMetaInfoClick = { onRetryWithError(it) }
        ))

        addDisposable(disposable)
    }

    /**
     * The picker is enabled only when more than one country is available, so a one-country list
     * disables it; if loading fails it is enabled anyway and the error is only logged.
     */
    private fun observeCountriesAvailability() {
        subscribeWithCommonError(authConfig.countries(), commonErrorHandler, {
            view?.setChooseCountryEnable(it.size > 1)
        }, {
            VKCLogger.errorThrowable(it.throwable)

            view?.setChooseCountryEnable(true)

            it.consume()
        }).also { addDisposable(it) }
    }

    override fun onTermsClick() {
        // Terms and privacy links are chosen by the current country's ISO code.
        SuperappBridges.get().openLink(context, authConfig.termsUrl(country.isoCode).toUri())

        statSender.onElementClick(
            screen,
            status = AuthStatSender.Status.DEFAULT,
            element = AuthStatSender.Element.TERMS_LINK
        )
    }

    override fun onPrivacyClick() {
        SuperappBridges.get().openLink(context, authConfig.privacyUrl(country.isoCode).toUri())

        statSender.onElementClick(
            screen,
            status = AuthStatSender.Status.DEFAULT,
            element = AuthStatSender.Element.PRIVACY_LINK
        )
    }

    /**
     * Writes exactly what init reads back, under the same keys.
     */
    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        with(outState) {
            putParcelable(KEY_CHOSEN_COUNTRY, country)
            putString(KEY_PHONE_WITHOUT_CODE, phoneWithoutCode)
        }
    }

    /**
     * The view gets the current country and number before the listeners are attached; the selector
     * is offered only while the number is empty, so a restored or prefilled number does not
     * trigger it.
     */
    override fun attachView(view: EnterPhoneView) {
        super.attachView(view)

        view.setCountry(country)

        if (!phoneSelectorRegistered && phoneWithoutCode.isEmpty()) {
            phoneSelectorManager?.register(PHONE_SELECTOR_CONTEXT_CODE, ::onPhoneSelected)
            phoneSelectorRegistered = true
        }
        view.setPhoneText(phoneWithoutCode)

        chooseCountryBus.events
            .subscribe { onCountryChosen(it as Country) }
            .also { addSubscription(it) }

        // Every text change overwrites the stored digits and refreshes the Continue button.
        view.phoneInputEvents().subscribe {
            phoneWithoutCode = (it as TextChangeEvent).text.toString()
            getPhoneIfValid()
        }.also { addSubscription(it) }

        // Country changes coming from the view update only the field, without funnel tracking or
        // pushing the country back to the view.
        view.countryChanges().subscribe { changedCountry -> country = changedCountry as Country }.also { addSubscription(it) }

        view.setupCountryPicker()

        observeCountriesAvailability()
    }

    /**
     * The funnel and statistics events are recorded before the list is requested; the list reaches
     * the view through setCountries.
     */
    fun onChooseCountryClick() {
        RegistrationFunnel.trackSelectCountry()
        statSender.onElementClick(
            screen,
            status = AuthStatSender.Status.DEFAULT,
            element = AuthStatSender.Element.CHOOSE_COUNTRY_BUTTON
        )
        loadCountryList()
    }

    /**
     * Too-short input does nothing here beyond disabling the button again in getPhoneIfValid.
     */
    override fun onContinueClick() {
        getPhoneIfValid()?.let {
            validatePhone(country, it)
        }
    }
}
